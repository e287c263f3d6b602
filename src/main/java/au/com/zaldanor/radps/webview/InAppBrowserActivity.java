package au.com.zaldanor.radps.webview;

import android.os.Bundle;

import au.com.zaldanor.radps.utils.DpsActivity;

/**
 * The in-app browser: hosts InAppBrowserFragment, which reads this activity's intent extras
 * {@link #EXTRA_URL} and, for a link of an article, {@link #EXTRA_ARTICLE_ID}.
 */
public class InAppBrowserActivity extends DpsActivity
{
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_ARTICLE_ID = "articleId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InAppBrowserFragment()).commit();
	}
}
