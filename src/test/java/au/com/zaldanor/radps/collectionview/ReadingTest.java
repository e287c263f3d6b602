package au.com.zaldanor.radps.collectionview;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import android.content.Intent;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.content.HtmlAssetView;
import au.com.zaldanor.radps.content.ScrollView2D;
import au.com.zaldanor.radps.webview.InAppBrowserActivity;

import com.adobe.mobile.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import static au.com.zaldanor.radps.collectionview.ScreenSupport.all;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.card;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.pages;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.start;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading jobs, each through the collection screen as a user does it, against the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest
{
	/** The web view of the page shown once it has loaded its local page, named by its file; null until then. */
	private static HtmlAssetView loadedPage(ScrollView2D pages, String file)
	{
		List<HtmlAssetView> views = all(pages.getChildAt(pages.getPage()), HtmlAssetView.class);
		String url = views.isEmpty() ? null : shadowOf(views.get(0)).getLastLoadedUrl();
		return url != null && url.startsWith("file:") && url.endsWith("/" + file) && new File(Uri.parse(url).getPath()).isFile()
				? views.get(0) : null;
	}

	@Test
	public void theNavtoLinkOpensTheOtherArticle() throws Exception
	{
		CollectionActivity activity = start();
		ScrollView2D pages = pages(activity);
		WebView cityNews = openCityNews(activity);
		int page = pages.getPage();

		assertTrue(shadowOf(cityNews).getWebViewClient().shouldOverrideUrlLoading(cityNews, "navto://weather"));

		assertTrue(waitFor(() -> pages.getPage() > page && loadedPage(pages, "index.html") != null));
		assertTrue(loadedPage(pages, "index.html") != cityNews);
	}

	/** City news, open and loaded; its web view. */
	private static WebView openCityNews(CollectionActivity activity) throws Exception
	{
		ScrollView2D pages = pages(activity);
		card(activity, "City news").performClick();
		assertTrue(waitFor(() -> loadedPage(pages, "index.html") != null));
		return loadedPage(pages, "index.html");
	}

	/** A web view whose page has fully loaded; Robolectric's answers progress 0 for ever. */
	@Implements(WebView.class)
	public static class LoadedWebView extends ShadowWebView
	{
		@Implementation
		protected int getProgress()
		{
			return 100;
		}
	}

	@Test
	@Config(shadows = LoadedWebView.class)
	public void theHttpLinkOpensTheInAppBrowserWhoseButtonsWork() throws Exception
	{
		CollectionActivity activity = start();
		WebView cityNews = openCityNews(activity);
		String link = "http://localhost:" + StandIn.PORT + "/pages/city-hall.html";

		assertTrue(shadowOf(cityNews).getWebViewClient().shouldOverrideUrlLoading(cityNews, link));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
		InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.browserWebView);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// Robolectric's web view loads nothing: its history and progress are played as the pages would go
		String next = "http://localhost:" + StandIn.PORT + "/pages/next.html";
		shadowOf(web).pushEntryToHistory(link);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		shadowOf(web).pushEntryToHistory(next);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		View back = browser.findViewById(R.id.actionBarBackBtn);
		View forward = browser.findViewById(R.id.actionBarForwardBtn);
		assertTrue(back.isEnabled() && !forward.isEnabled());

		back.performClick();
		assertEquals(link, web.getUrl());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(next, web.getUrl());

		View refresh = browser.findViewById(R.id.actionBarRefreshBtn);
		assertEquals(browser.getString(R.string.access_refresh), refresh.getContentDescription());
		refresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		browser.findViewById(R.id.actionBarExternalBtn).performClick();
		Intent outside = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(next, outside.getDataString());
	}

	@Test
	public void theMailtoLinkGoesOutAsAnIntent() throws Exception
	{
		CollectionActivity activity = start();
		WebView cityNews = openCityNews(activity);

		assertTrue(shadowOf(cityNews).getWebViewClient().shouldOverrideUrlLoading(cityNews, "mailto:desk@example.com"));

		Intent out = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("mailto:desk@example.com", out.getDataString());
	}

	/** The first ArticleView state tracked after the first states given; null when there is none. */
	private static Analytics.Tracked articleView(int after)
	{
		List<Analytics.Tracked> states = Analytics.getTrackedStates();
		for (Analytics.Tracked state : states.subList(after, states.size()))
			if ("ArticleView".equals(state.contextData.get("dps.event")))
				return state;
		return null;
	}

	@Test
	public void readingAnArticleSendsItsStateWithTheArticleMetrics() throws Exception
	{
		CollectionActivity activity = start();
		int before = Analytics.getTrackedStates().size();

		openCityNews(activity);

		assertTrue(waitFor(() -> articleView(before) != null));
		assertEquals("city-news", articleView(before).contextData.get("dps.article.name"));
	}
}
