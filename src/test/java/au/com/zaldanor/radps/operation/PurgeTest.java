package au.com.zaldanor.radps.operation;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;
import au.com.zaldanor.radps.persistence.ModelObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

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
 * the download no longer blocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurgeTest
{
	private static final String PINNED = "Collection/urn:sample:collection:top;version=1";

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
