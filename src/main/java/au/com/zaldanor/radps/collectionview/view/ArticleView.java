package au.com.zaldanor.radps.collectionview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The page of one article: holds the view of its content once the article is installed, centred, at the
 * size its layout params ask for (match_parent fills the page).
 */
public class ArticleView extends ViewGroup
{
	public ArticleView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(spec(params.width, width), spec(params.height, height));
		}
	}

	private static int spec(int size, int max)
	{
		return MeasureSpec.makeMeasureSpec(size >= 0 ? Math.min(size, max) : max, MeasureSpec.EXACTLY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int left = (r - l - child.getMeasuredWidth()) / 2;
			int top = (b - t - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
