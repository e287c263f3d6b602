/*
 * Lays its children side by side, each one view-width apart, and scrolls horizontally among them.
 * onInterceptTouchEvent takes a gesture from the children once it moves sideways past the touch
 * slop; onTouchEvent then drags the pages and, on release, calls setPage, which animates with the
 * OverScroller through computeScroll and dispatches the page-changed signal.
 */
package au.com.zaldanor.radps.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.factories.ScrollerFactory;

/**
 * The pages of a collection side by side, each as wide as the view; a horizontal swipe moves to the next or
 * the previous page.
 */
public class ScrollView2D extends ViewGroup
{
	private final OverScroller _scroller;
	private final int _touchSlop;
	private final SignalFactory.SignalImpl<Integer> _pageChangedSignal;
	private int _page = 0;
	private float _downX;
	private boolean _isDragging = false;

	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_scroller = MainApplication.getApplication().getApplicationGraph().get(ScrollerFactory.class).createOverScroller(context);
		_pageChangedSignal = MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class).createSignal();
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Dispatched with the page's index when another page comes into view.
	 */
	public Signal<Integer> getPageChangedSignal()
	{
		return _pageChangedSignal;
	}

	public int getPage()
	{
		return _page;
	}

	public void setPage(int page)
	{
		// Clamps to the children: with three, setPage(5) gives 2 and setPage(-1) gives 0; with
		// none, the result is 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		_scroller.forceFinished(true);
		// Animates from wherever the view is now: at width 1000, scrollX 1300 and page 2, it
		// scrolls 700 pixels right.
		_scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		invalidate();
		// A swipe that snaps back to the same page dispatches nothing.
		if (page != _page)
		{
			_page = page;
			_pageChangedSignal.dispatch(page);
		}
	}

	@Override
	public void computeScroll()
	{
		// Called while drawing; each step asks for another frame until the scroller finishes.
		if (_scroller.computeScrollOffset())
		{
			scrollTo(_scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		// With no animation running, re-snaps to the current page so a new width, as after
		// rotation, leaves the scroll offset on a page boundary.
		if (_scroller.isFinished())
			scrollTo(_page * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// ACTION_DOWN only records the start point; returning false lets the children still handle
		// taps.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			_downX = event.getX();
			_isDragging = false;
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - _downX) > _touchSlop)
		{
			_isDragging = true;
		}
		return _isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Measured from the point saved in onInterceptTouchEvent, so a drag needs that method to
		// have seen the ACTION_DOWN.
		float dx = event.getX() - _downX;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				// Follows the finger: width 1000, page 1 and dx -200 give scrollX 1200; only the
				// left edge is clamped, at 0.
				scrollTo(Math.max(0, (int) (_page * getWidth() - dx)), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With width 1000 the threshold is 250: dx -300 goes to the next page, dx 200
				// snaps back.
				_isDragging = false;
				// A swipe over a quarter of the width turns the page.
				setPage(Math.abs(dx) > getWidth() / 4 ? _page + (dx < 0 ? 1 : -1) : _page);
				return true;
			default:
				return true;
		}
	}
}
