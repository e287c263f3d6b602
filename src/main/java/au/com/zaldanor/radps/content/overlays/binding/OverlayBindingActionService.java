package au.com.zaldanor.radps.content.overlays.binding;

import au.com.zaldanor.radps.collectionview.CollectionFragment;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

/**
 * Runs the actions that overlays bind to one another, for one collection screen.
 */
public class OverlayBindingActionService
{
	private final BackgroundExecutor _executor;
	private final CollectionFragment _fragment;

	public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment)
	{
		_executor = executor;
		_fragment = fragment;
	}
}
