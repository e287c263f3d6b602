package au.com.zaldanor.radps.webview;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's web view of HTML content: tells its scroll listeners the direction of each vertical scroll.
 */
public abstract class DpsAbstractWebView extends WebView
{
	public enum Direction
	{
		UP, DOWN
	}

	public interface ScrollListener
	{
		void onScrollEnd(Direction yDirection);
	}

	private final List<ScrollListener> _scrollListeners = new CopyOnWriteArrayList<>();

	public DpsAbstractWebView(Context context)
	{
		super(context);
	}

	public void addScrollListener(ScrollListener listener)
	{
		_scrollListeners.add(listener);
	}

	public void removeScrollListener(ScrollListener listener)
	{
		_scrollListeners.remove(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (t != oldt)
			for (ScrollListener listener : _scrollListeners)
				listener.onScrollEnd(t > oldt ? Direction.DOWN : Direction.UP);
	}
}
