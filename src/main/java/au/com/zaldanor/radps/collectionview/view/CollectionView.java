package au.com.zaldanor.radps.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The collection fragment's view: the open collections, one above the other, the last opened on top.
 */
public class CollectionView extends FrameLayout
{
	public CollectionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
