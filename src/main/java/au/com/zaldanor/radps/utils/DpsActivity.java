package au.com.zaldanor.radps.utils;

import android.support.v7.app.AppCompatActivity;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.analytics.AnalyticsTracker;

/**
 * The base of the app's activities; purchases are made on behalf of one. Hands its resume and pause to the
 * analytics tracker.
 */
public class DpsActivity extends AppCompatActivity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).onActivityResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).onActivityPause();
	}
}
