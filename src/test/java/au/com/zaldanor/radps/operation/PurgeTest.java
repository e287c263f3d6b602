package au.com.zaldanor.radps.operation;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.collectionview.ScreenSupport;
import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;
import au.com.zaldanor.radps.content.HtmlAssetView;
import au.com.zaldanor.radps.content.ScrollView2D;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.persistence.ModelObjectCache;
import au.com.zaldanor.radps.utils.DatabaseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static au.com.zaldanor.radps.collectionview.ScreenSupport.all;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.card;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.pages;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.start;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.swipe;
import static au.com.zaldanor.radps.model.Article.DownloadPart.NOTHING;
import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The purge job (PurgeManager) through the app's graph. The size limit is a shipped setting (default 512 MB), so the
 * manager is put over it the way it finds itself after a restart: its stored sizes name a pinned (blocked)
 * collection larger than the limit. An article that a screen's download manager then downloads is purged as soon as
 * the download no longer blocks it. Through the collection screen, with the limit lowered by the test: what was read
 * longest ago goes first, and an article stays while its page is in view or near.
 */
@RunWith(RobolectricTestRunner.class)
public class PurgeTest
{
	private static final String PINNED = "Collection/urn:sample:collection:top;version=1";

	@After
	public void awaitTheAppsOperations() throws Exception
	{
		ScreenSupport.awaitOperations();
	}

	@Test
	public void theArticleReadLongestAgoIsPurgedFirst() throws Exception
	{
		CollectionActivity activity = start();
		ScrollView2D top = pages(activity);
		card(activity, "City news").performClick();
		assertTrue(waitFor(() -> top.getPage() == 2 && showsArticle(top)));
		ScreenSupport.awaitOperations();
		long read = System.currentTimeMillis();
		activity.onBackPressed();
		card(activity, "Features").performClick();
		assertTrue(waitFor(() -> card(activity, "Weather") != null));
		ScrollView2D features = pages(activity);
		card(activity, "Weather").performClick();
		assertTrue(waitFor(() -> features.getPage() == 2 && showsArticle(features)));
		// reading it records the access, after its download
		assertTrue(waitFor(() -> get(DatabaseUtils.class).getLatestArticleByName("weather").getLastAccessedTime() >= read));
		activity.onBackPressed();
		ScreenSupport.awaitOperations();
		setLimit(totalSize() - 1);

		// closing Features lifts the block of its City news page, which is beside its browse page
		activity.onBackPressed();

		assertTrue(waitFor(() -> !hasFiles("city-news")));
		ScreenSupport.awaitOperations();
		assertTrue(hasFiles("weather"));
		assertTrue(hasFiles("welcome"));
	}

	@Test
	public void underALimitBelowOneArticleAPageNearOrInViewShowsItsFilesWhichArePurgedOnceItIsFarther() throws Exception
	{
		setLimit(1);
		CollectionActivity activity = start();
		ScrollView2D top = pages(activity);
		// the pages beside the browse page have downloaded their articles, and City news, two away, is purged
		ScreenSupport.awaitOperations();

		card(activity, "Welcome").performClick();

		assertTrue(waitFor(() -> showsArticle(top)));
		ScreenSupport.awaitOperations();
		assertTrue(hasFiles("welcome"));

		swipe(top, true);

		assertTrue(waitFor(() -> top.getPage() == 2 && showsArticle(top)));
		ScreenSupport.awaitOperations();
		assertTrue(hasFiles("city-news"));
		assertTrue(hasFiles("welcome"));

		// back on the browse page, City news is two away and Welcome beside it
		activity.onBackPressed();

		assertTrue(waitFor(() -> !hasFiles("city-news")));
		assertTrue(hasFiles("welcome"));
	}

	private static boolean showsArticle(ScrollView2D pages)
	{
		return !all(pages.getChildAt(pages.getPage()), HtmlAssetView.class).isEmpty();
	}

	private static boolean hasFiles(String article)
	{
		return new File(get(DatabaseUtils.class).getLatestArticleByName(article).getRoot(), "index.html").isFile();
	}

	/** What the purge manager counts: the sizes it stores. */
	private static long totalSize()
	{
		long total = 0;
		for (Map.Entry<String, ?> entry : MainApplication.getAppContext().getSharedPreferences("PurgeManager",
				Context.MODE_PRIVATE).getAll().entrySet())
			if (entry.getKey().startsWith("size:"))
				total += (Long) entry.getValue();
		return total;
	}

	/** Lowers the purge manager's limit, which it reads from the shipped settings. */
	private static void setLimit(long bytes) throws Exception
	{
		Field limit = PurgeManager.class.getDeclaredField("_maxDownloadedBytes");
		limit.setAccessible(true);
		limit.setLong(get(PurgeManager.class), bytes);
	}

	@Test
	public void aDownloadedArticleIsPurgedOnceUnblockedWhileTheTotalIsOverTheLimit() throws Exception
	{
		StandIn.server();
		// the purge manager's stored state of an earlier run, read when it is built
		SharedPreferences stored = MainApplication.getAppContext().getSharedPreferences("PurgeManager",
				Context.MODE_PRIVATE);
		stored.edit().putLong("size:" + PINNED, 1L << 40).putStringSet("blockers:" + PINNED,
				Collections.singleton(PINNED)).commit();
		OperationFactory operations = get(OperationFactory.class);
		FilteredCollection features = load("/publication/sample/collection/features");
		CollectionElement root = loadElements(load(TOP), null).getElements().get(2);
		CollectionElement element = loadElements(features, null).getElements().get(1);
		Article weather = (Article) element.getContentElement();
		assertEquals("weather", weather.getName());
		// as the screen's view controller factory builds it
		CollectionDownloadManager screen = new CollectionDownloadManager(root, true, new CollectionScrollPositionManager(
				root, features, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING,
				operations._signalFactory, false), operations._signalFactory);

		Operation<?> download = screen.requestArticleDownload(features, element, weather, 1, true);

		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		waitFor(() -> download.isDone() && weather.isDownloaded(NOTHING));
		assertEquals(String.valueOf(download.getThrowable()), OperationState.COMPLETED, download.getState());
		assertTrue(weather.isDownloaded(NOTHING));
		assertFalse(weather.isParsed());
		assertFalse(weather.getRoot().exists());
		// the purge stores NOTHING just after it sets it
		boolean storedNothing = false;
		while (!storedNothing && System.nanoTime() < end)
		{
			get(ModelObjectCache.class).clearAll();
			storedNothing = Article.getDao().queryForId(weather.getId()).isDownloaded(NOTHING);
			Thread.sleep(10);
		}
		assertTrue(storedNothing);
		// the blocked collection is kept
		assertEquals(1L << 40, stored.getLong("size:" + PINNED, 0));
	}
}
