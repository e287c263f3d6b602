package au.com.zaldanor.radps.collectionview.pinning;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.article.ApplicationDownloadManager;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;
import au.com.zaldanor.radps.operation.pinning.PinCollectionOperationList;
import au.com.zaldanor.radps.persistence.ModelObjectCache;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static au.com.zaldanor.radps.model.FilteredCollection.PinState.NONE;
import static au.com.zaldanor.radps.model.FilteredCollection.PinState.PINNED;
import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.graph;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The pin job (PinManager, as the pin dialog uses it) through the app's graph against the servers' stand-in: the
 * sub-collection "features" is pinned, with its card thumbnails and both its articles, then unpinned.
 */
@RunWith(RobolectricTestRunner.class)
public class PinCollectionTest
{
	@Test
	public void aPinnedCollectionHasItsBrowsePageAndArticlesAndAnUnpinClearsIt() throws Exception
	{
		StandIn.server();
		// opened before, as a pin dialog's collection is: its layout is known
		FilteredCollection features = load("/publication/sample/collection/features");
		FilteredCollection top = load(TOP);
		// its card on the top-level collection
		ISignalingPagedChunk page = loadElements(top, null);
		CollectionElement element = page.getElements().get(2);
		assertSame(features, element.getContentElement());
		// the pin manager that the app's pin dialog gets
		PinCollectionDialogFragment dialog = new PinCollectionDialogFragment();
		graph().inject(dialog);
		PinManager pins = dialog._pinManager;
		// the last screen closes, as the collection screen closes it, while its download of an article is held back
		SignalFactory signals = get(SignalFactory.class);
		CollectionDownloadManager screen = new CollectionDownloadManager(element, true, new CollectionScrollPositionManager(element, top,
				CollectionScrollPositionManager.ScrollPositionManagerMode.VIEWING, signals, false), signals);
		screen.addDownloadBlocker(this, false);
		CollectionElement welcome = page.getElements().get(0);
		screen.requestArticleDownload(top, welcome, (Article) welcome.getContentElement(), 0, true);
		ApplicationDownloadManager downloads = get(ApplicationDownloadManager.class);
		downloads.addFragmentDownloadManager(screen);
		downloads.removeFragmentDownloadManager(screen);
		screen.purgeAndDestroy();

		pins.pinCollection(element, features);
		PinCollectionOperationList pin = pins.getPinOperation(features);
		waitFor(pin::isDone);

		assertEquals(String.valueOf(pin.getThrowable()), OperationState.COMPLETED, pin.getState());
		assertTrue(features.isPinStateSet(PINNED));
		assertTrue(features.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE));
		// one thumbnail file a card, and the background image
		assertEquals(3, features.getRoot().listFiles().length);
		int articles = 0;
		for (ISignalingPagedChunk chunk : features.getChunks().getChunks())
			for (CollectionElement e : chunk.getElements())
			{
				Article article = (Article) e.getContentElement();
				assertTrue(article.getName(), article.isInstalled(true));
				assertTrue(article.getName(), new File(article.getRoot(), "index.html").isFile());
				articles++;
			}
		assertEquals(2, articles);

		pins.unpinCollection(features);

		assertTrue(features.isPinStateSet(NONE));
		get(ModelObjectCache.class).clearAll();
		assertTrue(Collection.getDao().queryForId(features.getId()).isPinStateSet(NONE));
	}
}
