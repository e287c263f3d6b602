/*
 * Runs the article download operations through the app's graph against the StandIn server. setUp
 * stores the publication, the top collection and its first page, and element looks articles up in
 * that chunk, which a NEXT load extends with the second page. Each test runs an operation list to
 * its end and checks files on disk, then usually clears the object cache and rereads the article
 * from the database, so that the stored columns are checked as well as the in-memory object.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.articlemodel.parser.ArticleReaderException;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.operation.collection.CollectionLoadMoreElementsOperation;
import au.com.zaldanor.radps.persistence.ModelObjectCache;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static au.com.zaldanor.radps.model.Article.DownloadPart.DOWNLOAD_INITIATED;
import static au.com.zaldanor.radps.model.Article.DownloadPart.MANIFEST_XML;
import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.loadPublication;
import static au.com.zaldanor.radps.model.SampleDelivery.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The article download job (update, manifest.xml, article files and parse, manifest.json, shared resources) through
 * the app's graph against the servers' stand-in, for articles of the top-level collection.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDownloadTest
{
	private OperationFactory _operations;
	private FilteredCollection _top;
	/**
	 * The chunk that element searches; a NEXT load adds the second page's elements to it.
	 */
	private ISignalingPagedChunk _chunk;

	@Before
	public void setUp() throws Exception
	{
		StandIn.server();
		_operations = get(OperationFactory.class);
		// the shared-resource link takes the article's publication from the database
		loadPublication();
		_top = load(TOP);
		// Only the first page is loaded here, so tests of second-page articles must load the next
		// page first.
		_chunk = loadElements(_top, null);
	}

	private CollectionElement element(String name)
	{
		for (CollectionElement e : _chunk.getElements())
			if (name.equals(e.getContentElement().getName()))
				return e;
		// fail throws, so the return after it is never reached.
		fail(name + " not loaded");
		return null;
	}

	@Test
	public void anArticleIsInstalledParsedAndLinkedToItsSharedResource() throws Exception
	{
		CollectionElement element = element("welcome");
		Article article = (Article) element.getContentElement();
		// The article starts uninstalled, so the checks after the download show what the download
		// itself did.
		assertFalse(article.isInstalled(false));

		// The last argument false makes this a reader's own request, not a prefetch.
		Operation<?> download = run(_operations.createArticleUpdateAndDownloadOperationList(_top, element, article, false));

		assertEquals(String.valueOf(download.getThrowable()), OperationState.COMPLETED, download.getState());
		assertTrue(article.isInstalled(true));
		assertTrue(article.isParsed());
		for (String file : new String[] {"manifest.xml", "index.html", "page1.png", "style.css", "manifest.json"})
			assertTrue(file, new File(article.getRoot(), file).isFile());

		// the flags, the manifest and the links are stored
		get(ModelObjectCache.class).clearAll();
		// Rereading from the database after clearing the cache checks what was persisted, not what
		// the operation left in memory.
		Article stored = Article.getDao().queryForId(article.getId());
		assertTrue(stored.isDownloaded(DOWNLOAD_INITIATED));
		assertTrue(stored.isInstalled(true));
		assertTrue(stored.isParsed());
		assertEquals("index.html", stored.getManifest().indexHRef);
		List<ArticleSharedResource> links = stored.getArticleSharedResources();
		// The article's manifest names one shared resource, and the link to it must be stored.
		assertEquals(1, links.size());
		assertEquals("/publication/sample/sharedResource/common", links.get(0).getResource().href);
		SharedResource shared = links.get(0).getSharedResource();
		// The stored id carries the version and a trailing slash, unlike the href on the link.
		assertEquals("/publication/sample/sharedResource/common;version=1/", shared.getId());
		assertTrue(shared.isInstalled());
		assertTrue(new File(shared.getRoot(), "manifest.json").isFile());
		// The exact file content shows that the shared resource's files were installed, not just
		// its manifest.
		assertEquals("h1 { font-weight: bold; }\n",
				new String(Files.readAllBytes(new File(shared.getRoot(), "fonts.css").toPath()), "UTF-8"));
	}

	/** A zero-byte manifest.json, as a broken download leaves it, fails its parse instead of reading on forever. */
	@Test
	public void anEmptyManifestJsonFailsItsParse() throws Exception
	{
		Article article = (Article) element("welcome").getContentElement();
		// mkdirs must succeed, so the article's folder did not exist before; the zero-byte file is
		// the only thing the parse finds.
		assertTrue(article.getRoot().mkdirs());
		assertTrue(new File(article.getRoot(), "manifest.json").createNewFile());

		Operation<?> parse = run(_operations.createManifestJsonParseOperation(article));

		// The run must end FAILED within its wait; a parse that never ended would fail the run's
		// own 30 s check instead.
		assertEquals(OperationState.FAILED, parse.getState());
		assertTrue(String.valueOf(parse.getThrowable()), parse.getThrowable() instanceof ArticleReaderException);
	}

	/**
	 * The columns that pick how a non-HTML article's pages are shown come from its manifest.xml: city-guide is
	 * fitted to the screen, the PDF article timetable to its width.
	 */
	@Test
	public void aFixedLayoutAndAPdfArticleStoreTheirPageSizeAndFit() throws Exception
	{
		// city-guide and timetable are on the second page, so the next page is loaded into the
		// chunk first.
		CollectionLoadMoreElementsOperation next = run(_operations.createCollectionLoadMoreElementsOperation(_chunk,
				ISignalingPagedChunk.LoadMoreOption.NEXT));
		assertEquals(String.valueOf(next.getThrowable()), OperationState.COMPLETED, next.getState());
		// The ids are kept so both articles can be reread from the database after the cache is
		// cleared.
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++)
		{
			CollectionElement element = element(i == 0 ? "city-guide" : "timetable");
			Article article = (Article) element.getContentElement();
			Operation<?> download = run(_operations.createArticleUpdateAndDownloadOperationList(_top, element, article, false));
			assertEquals(String.valueOf(download.getThrowable()), OperationState.COMPLETED, download.getState());
			assertTrue(article.isParsed());
			ids[i] = article.getId();
		}
		// the parse set apart the manifest resources that no tile or overlay uses
		String unused = "";
		for (Resource resource : ((Article) element("city-guide").getContentElement()).getManifest().sharedResources)
			unused += " " + resource.href;
		// index.xml must be among the unused resources and page1.png must not, since a page uses
		// it.
		assertTrue(unused, unused.contains(" index.xml") && !unused.contains("page1.png"));

		get(ModelObjectCache.class).clearAll();
		Article guide = Article.getDao().queryForId(ids[0]);
		Article timetable = Article.getDao().queryForId(ids[1]);
		assertTrue(guide.isFitToScreen());
		// The stored width and height come from each article's manifest.xml: 384 by 512 for
		// city-guide and 300 by 400 for timetable.
		assertEquals(384, guide.getDimensions().width);
		assertEquals(512, guide.getDimensions().height);
		assertFalse(timetable.isFitToScreen());
		assertEquals(300, timetable.getDimensions().width);
		assertEquals(400, timetable.getDimensions().height);
		// Neither article is marked migrated after a fresh download.
		assertFalse(guide.isMigrated() || timetable.isMigrated());
	}

	/**
	 * The entitlement stand-in grants nothing, so the protected article is not entitled: a prefetch leaves it alone
	 * (ArticleUpdateAndDownloadOperationList), and only a reader's own request downloads it.
	 */
	@Test
	public void aPrefetchSkipsAProtectedArticleThatIsNotEntitled() throws Exception
	{
		// premium-report is on the second page, so the next page is loaded first.
		CollectionLoadMoreElementsOperation next = run(_operations.createCollectionLoadMoreElementsOperation(_chunk,
				ISignalingPagedChunk.LoadMoreOption.NEXT));
		assertEquals(String.valueOf(next.getThrowable()), OperationState.COMPLETED, next.getState());
		CollectionElement element = element("premium-report");
		Article article = (Article) element.getContentElement();
		// The entitlement answer grants nothing, which is the precondition for the skip.
		assertFalse(article.isEntitled());

		// The last argument true makes this a prefetch, which leaves an article alone when it is
		// not entitled.
		Operation<?> prefetch = run(_operations.createArticleUpdateAndDownloadOperationList(_top, element, article, true));

		// The skip still ends COMPLETED, not FAILED.
		assertEquals(String.valueOf(prefetch.getThrowable()), OperationState.COMPLETED, prefetch.getState());
		// No download step ran: no initiated flag, no manifest flag, no parsed manifest and no
		// manifest.xml on disk.
		assertFalse(article.isDownloaded(DOWNLOAD_INITIATED));
		assertFalse(article.isDownloaded(MANIFEST_XML));
		assertNull(article.getManifest());
		assertFalse(new File(article.getRoot(), "manifest.xml").exists());
	}
}
