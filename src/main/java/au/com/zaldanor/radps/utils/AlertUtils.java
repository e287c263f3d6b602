package au.com.zaldanor.radps.utils;

import android.app.AlertDialog;

import au.com.zaldanor.radps.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds alert dialogs on the activity in front. Only one instance is kept per object graph.
 */
@Singleton
public class AlertUtils
{
	@Inject
	public AlertUtils()
	{
	}

	/**
	 * The builder is made on MainApplication.getCurrentActivity(), so a dialog can only be built while
	 * an activity is showing.
	 */
	public AlertDialog.Builder createAlertBuilder()
	{
		return new AlertDialog.Builder(MainApplication.getCurrentActivity());
	}
}
