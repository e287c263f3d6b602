package au.com.zaldanor.radps.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tells that a newer version of the collection is there; a tap shows it.
 */
public class UpdatePill extends TextView
{
	public UpdatePill(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
