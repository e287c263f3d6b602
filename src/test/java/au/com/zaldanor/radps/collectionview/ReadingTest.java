/*
 * Opens articles from CollectionActivity through ScreenSupport and checks what reading does.
 * Article web views load local pages, and links go through each web view client's
 * shouldOverrideUrlLoading. Swipes move the ScrollView2D pages, fixed-layout and PDF articles show
 * bitmap tiles, and the article view is tracked. loadedPage and tiles look only at the page in
 * view and return null until it is ready, so tests poll them with waitFor. After each test,
 * awaitOperations waits for the app's operation threads to go quiet, so none writes into the next
 * test's app.
 */
package au.com.zaldanor.radps.collectionview;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.content.HtmlAssetView;
import au.com.zaldanor.radps.content.ScrollView2D;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.webview.InAppBrowserActivity;

import com.adobe.mobile.Analytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static au.com.zaldanor.radps.collectionview.ScreenSupport.all;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.card;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.pages;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.start;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.swipe;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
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
	@After
	public void awaitTheAppsOperations() throws Exception
	{
		// Runs after every test, including one that fails, so no operation thread outlives its
		// test.
		ScreenSupport.awaitOperations();
	}

	/** The web view of the page shown once it has loaded its local page, named by its file; null until then. */
	private static HtmlAssetView loadedPage(ScrollView2D pages, String file)
	{
		// Only the first HtmlAssetView of the current page is looked at.
		List<HtmlAssetView> views = all(pages.getChildAt(pages.getPage()), HtmlAssetView.class);
		// Robolectric's web view loads nothing, so the shadow's last loaded URL shows what the app
		// asked for.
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
		// The page index before the link, used to see a move to a later page.
		int page = pages.getPage();

		// Calls the client the app set on the web view, as a tap on the link would. A true result
		// means the app handled the link itself.
		assertTrue(shadowOf(cityNews).getWebViewClient().shouldOverrideUrlLoading(cityNews, "navto://weather#forecast"));

		// weather's web view loads its page at the link's anchor
		assertTrue(waitFor(() -> pages.getPage() > page && loadedPage(pages, "index.html#forecast") != null));
		// Weather must load in a web view other than City news's.
		assertTrue(loadedPage(pages, "index.html#forecast") != cityNews);
	}

	/** City news, open and loaded; its web view. */
	private static WebView openCityNews(CollectionActivity activity) throws Exception
	{
		ScrollView2D pages = pages(activity);
		card(activity, "City news").performClick();
		// Polls until City news's local page has loaded, then returns that page's web view.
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

	/**
	 * Only this test swaps in the LoadedWebView shadow.
	 */
	@Test
	@Config(shadows = LoadedWebView.class)
	public void theHttpLinkOpensTheInAppBrowserWhoseButtonsWork() throws Exception
	{
		CollectionActivity activity = start();
		WebView cityNews = openCityNews(activity);
		String link = "http://localhost:" + StandIn.PORT + "/pages/city-hall.html";

		// An http link in an article is not loaded there; the app starts InAppBrowserActivity
		// instead.
		assertTrue(shadowOf(cityNews).getWebViewClient().shouldOverrideUrlLoading(cityNews, link));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
		// The browser is built from the started intent, so it receives the link.
		InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.browserWebView);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// Robolectric's web view loads nothing: its history and progress are played as the pages would go
		String next = "http://localhost:" + StandIn.PORT + "/pages/next.html";
		// Robolectric keeps no history of its own, so the pages are pushed by hand: the link, then
		// next.
		shadowOf(web).pushEntryToHistory(link);
		// Inside the browser, the client returns false, so the web view loads the link itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		shadowOf(web).pushEntryToHistory(next);
		// Reporting progress 100 through the chrome client updates the buttons. With history
		// [link, next] and next current, back is enabled and forward is not.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		View back = browser.findViewById(R.id.actionBarBackBtn);
		View forward = browser.findViewById(R.id.actionBarForwardBtn);
		assertTrue(back.isEnabled() && !forward.isEnabled());

		// Back moves the history to link, which enables forward.
		back.performClick();
		assertEquals(link, web.getUrl());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(next, web.getUrl());

		View refresh = browser.findViewById(R.id.actionBarRefreshBtn);
		assertEquals(browser.getString(R.string.access_refresh), refresh.getContentDescription());
		refresh.performClick();
		// The reload counter shows that refresh called reload exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// The external button sends the current page, next, out as an ACTION_VIEW intent.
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

		// The mailto intent is read from the application's shadow rather than the activity's.
		Intent out = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("mailto:desk@example.com", out.getDataString());
	}

	/** The first ArticleView state tracked after the first states given; null when there is none. */
	private static Analytics.Tracked articleView(int after)
	{
		List<Analytics.Tracked> states = Analytics.getTrackedStates();
		// subList(after, size) skips the states tracked before the count; after must not exceed
		// the list's size.
		for (Analytics.Tracked state : states.subList(after, states.size()))
			if ("ArticleView".equals(state.contextData.get("dps.event")))
				return state;
		return null;
	}

	@Test
	public void readingAnArticleSendsItsStateWithTheArticleMetrics() throws Exception
	{
		CollectionActivity activity = start();
		// Counted before the article opens, so states tracked during start cannot match.
		int before = Analytics.getTrackedStates().size();

		openCityNews(activity);

		assertTrue(waitFor(() -> articleView(before) != null));
		assertEquals("city-news", articleView(before).contextData.get("dps.article.name"));
	}

	/** The bitmaps that the tiles of the page shown show, once each shows one; null until then. */
	private static List<Bitmap> tiles(ScrollView2D pages)
	{
		List<Bitmap> bitmaps = new ArrayList<>();
		// Returns null as soon as any image view lacks a BitmapDrawable, so a partly drawn page
		// reads as not ready.
		for (ImageView tile : all(pages.getChildAt(pages.getPage()), ImageView.class))
			if (tile.getDrawable() instanceof BitmapDrawable)
				bitmaps.add(((BitmapDrawable) tile.getDrawable()).getBitmap());
			else
				return null;
		// A page with no image views also gives null.
		return bitmaps.isEmpty() ? null : bitmaps;
	}

	@Test
	public void aTapOnTheWelcomeCardOpensTheArticle() throws Exception
	{
		CollectionActivity activity = start();
		ScrollView2D pages = pages(activity);

		card(activity, "Welcome").performClick();

		// The tap moves the pages to index 1 at once; only the page load is polled.
		assertEquals(1, pages.getPage());
		// an HTML article: its web view loads its local page, downloaded with its files
		assertTrue(waitFor(() -> loadedPage(pages, "index.html") != null));
		Article welcome = get(DatabaseUtils.class).getLatestArticleByName("welcome");
		assertTrue(welcome.isInstalled(true));
		// style.css under the article's root shows the article's files were downloaded.
		assertTrue(new File(welcome.getRoot(), "style.css").isFile());
		// the page's link to its shared resource's file is served from disk
		HtmlAssetView page = loadedPage(pages, "index.html");
		// The shared resource's file URL is intercepted. The response is served from disk as
		// text/css with this exact content.
		WebResourceResponse fonts = shadowOf(page).getWebViewClient().shouldInterceptRequest(page,
				"file:///publication/sample/sharedResource/common/fonts.css");
		assertEquals("text/css", fonts.getMimeType());
		assertEquals("h1 { font-weight: bold; }\n", new String(fonts.getData().readAllBytes(), "UTF-8"));
	}

	@Test
	public void swipingMovesToTheNextAndBackToThePreviousArticle() throws Exception
	{
		CollectionActivity activity = start();
		ScrollView2D pages = pages(activity);
		card(activity, "Welcome").performClick();
		assertTrue(waitFor(() -> loadedPage(pages, "index.html") != null));

		// swipe sends down, two moves and up across half the width. The page index changes at
		// once, and the load is polled.
		swipe(pages, true);

		assertEquals(2, pages.getPage());
		assertTrue(waitFor(() -> loadedPage(pages, "index.html") != null));

		swipe(pages, false);

		assertEquals(1, pages.getPage());
		// Returning to page 1 finds its page already loaded, so nothing is polled.
		assertTrue(loadedPage(pages, "index.html") != null);
	}

	/** The screen, its browse page scrolled to its end, which shows the collection's next cards. */
	private static CollectionActivity startWithAllCards() throws Exception
	{
		CollectionActivity activity = start();
		((View) card(activity, "Welcome").getParent().getParent()).scrollTo(0, 100000);
		assertTrue(waitFor(() -> card(activity, "Bus timetable") != null));
		return activity;
	}

	@Test
	public void theFixedLayoutArticleShowsItsTilesAndThePdfArticleItsPage() throws Exception
	{
		CollectionActivity activity = startWithAllCards();
		ScrollView2D pages = pages(activity);

		card(activity, "City guide").performClick();

		// City guide is fixed-layout: two tiles, each a 384x512 bitmap.
		assertTrue(waitFor(() -> tiles(pages) != null && tiles(pages).size() == 2));
		for (Bitmap tile : tiles(pages))
			assertEquals(384 + "x" + 512, tile.getWidth() + "x" + tile.getHeight());

		// Back returns to the browse page so the next card can be tapped.
		activity.onBackPressed();
		card(activity, "Bus timetable").performClick();

		// the PDF page, at its size in points
		assertTrue(waitFor(() -> tiles(pages) != null));
		assertEquals(1, tiles(pages).size());
		// The PDF page shows one tile, sized 300x400 as its points.
		assertEquals(300 + "x" + 400, tiles(pages).get(0).getWidth() + "x" + tiles(pages).get(0).getHeight());
	}

	@Test
	public void theLinkOfTheFixedLayoutArticlesHyperlinkOverlayOpensTheArticleItNames() throws Exception
	{
		CollectionActivity activity = startWithAllCards();
		ScrollView2D pages = pages(activity);
		card(activity, "City guide").performClick();
		assertTrue(waitFor(() -> tiles(pages) != null));
		int page = pages.getPage();
		ArrayList<View> links = new ArrayList<>();
		// The overlay's link views carry their link as content description, which this search flag
		// matches.
		pages.getChildAt(page).findViewsWithText(links, "navto://city-news", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		links.get(0).performClick();

		// The link opens City news as page 2.
		assertTrue(waitFor(() -> pages.getPage() == 2 && loadedPage(pages, "index.html") != null));
	}
}
