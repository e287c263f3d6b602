package au.com.zaldanor.radps.collectionview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The root of the collection screen: the collection under the app bar, and the drawer menu of the top-level
 * collection.
 */
public class CollectionDrawerLayout extends DrawerLayout
{
	public CollectionDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
