package au.com.zaldanor.radps.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The browse page of a collection: its cards, with the update pill and the pin button above them.
 */
public class EntityView extends FrameLayout
{
	public EntityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
