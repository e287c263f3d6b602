package au.com.zaldanor.radps.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import au.com.zaldanor.radps.R;

/**
 * Shown while the publication loads, and with the reason when it cannot.
 */
public class SplashScreenView extends TextView
{
	public SplashScreenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct()
	{
		setText(R.string.collection_loading);
	}
}
