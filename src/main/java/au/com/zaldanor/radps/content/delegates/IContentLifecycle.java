package au.com.zaldanor.radps.content.delegates;

import au.com.zaldanor.radps.collectionview.controller.WindowLocation;
import au.com.zaldanor.radps.content.IContent;
import au.com.zaldanor.radps.signal.Signal;

/**
 * The lifecycle of a piece of content as its page moves towards or away from the view.
 */
public interface IContentLifecycle
{
	enum LifecycleState
	{
		IN_VIEW, NEAR, FAR, OUTSIDE, EXIT_FAR
	}

	/**
	 * How far the content is loaded: NONE, then PARTIAL while it loads, FULL once it can be shown.
	 */
	enum ReadyState
	{
		NONE, PARTIAL, FULL
	}

	void onInView();

	void onNear(int distance, WindowLocation location);

	void onFar(int distance, WindowLocation location);

	void onOutside();

	void onExitFar();

	void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

	ReadyState getReadyState();
}
