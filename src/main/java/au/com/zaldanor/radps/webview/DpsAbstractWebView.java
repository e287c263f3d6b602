package au.com.zaldanor.radps.webview;

import android.webkit.WebView;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.ContentElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's web view of HTML content: tells its scroll listeners the direction of each vertical scroll, and
 * gives its page the app's JavaScript interface under {@link #JAVASCRIPT_INTERFACE_NAME}.
 */
public abstract class DpsAbstractWebView extends WebView implements JavascriptEventHandler
{
	public static final String JAVASCRIPT_INTERFACE_NAME = "DpsBridge";

	public enum Direction
	{
		UP, DOWN
	}

	public interface ScrollListener
	{
		void onScrollEnd(Direction yDirection);
	}

	private final List<ScrollListener> _scrollListeners = new CopyOnWriteArrayList<>();
	protected final DpsWebViewJavascriptInterface _javascriptInterface;

	public DpsAbstractWebView(CollectionContext context, ContentElement contentElement)
	{
		super(context.getActivity());
		_javascriptInterface = new DpsWebViewJavascriptInterface(context, contentElement, this, null);
		addJavascriptInterface(_javascriptInterface, JAVASCRIPT_INTERFACE_NAME);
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

	/**
	 * A touch the page consumed stays with the page: the pages around it do not take it as a swipe.
	 */
	@Override
	public void onJSEvent(String eventType, int contentX, int contentY, int viewportWidth, int viewportHeight, final boolean consumed)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(consumed);
			}
		});
	}

	@Override
	public boolean canScroll(int contentX, int contentY, int viewportWidth, int viewportHeight)
	{
		return canScrollHorizontally(-1) || canScrollHorizontally(1) || canScrollVertically(-1) || canScrollVertically(1);
	}
}
