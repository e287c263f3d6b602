package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.model.vo.SharedResourceDescriptor;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;

import com.google.common.hash.Hashing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import static au.com.zaldanor.radps.model.SampleDelivery.awaitEnd;
import static au.com.zaldanor.radps.model.SampleDelivery.ends;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.run;
import static au.com.zaldanor.radps.model.SharedResource.DownloadPart.JSON;
import static au.com.zaldanor.radps.model.SharedResource.DownloadPart.JSON_RESOURCES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of operations, lists, buckets and file list downloads, shown through the app's own operations as
 * OperationFactory builds them: the shared-resource downloads (a list of steps, a bucket of such lists, a file
 * list download) fetching files of the sample publication from the servers' stand-in, and an article purge.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationFrameworkTest
{
	/** Files that the stand-in serves (stubs/data/delivery), and the folders holding them. */
	private static final String LAYOUT = "/publication/sample/layout/";
	private static final String GRID = LAYOUT + "grid";
	private static final String TEMPLATES = "/publication/sample/cardTemplate/";
	private static final String CARD = TEMPLATES + "card-small";

	private OperationFactory _operations;
	private EntityFactory _entities;
	private Article _article;

	@Before
	public void setUp() throws Exception
	{
		StandIn.server();
		_operations = get(OperationFactory.class);
		_entities = get(EntityFactory.class);

		ArticleDescriptor desc = new ArticleDescriptor();
		desc.entityType = "article";
		desc.entityName = "welcome";
		desc.entityId = "/publication/sample/article/welcome";
		desc.version = "1";
		_article = _entities.getOrCreateArticle(desc);
	}

	@Test
	public void listRunsItsStepsInOrderSkippingThoseAlreadyDone() throws Exception
	{
		// manifest.json is in place: the list skips fetching it (the stand-in has none), parses it, then fetches
		// the file it lists, which only works once the parse is done.
		SharedResource resource = withManifestFile(LAYOUT, GRID);
		Operation<?> list = _operations.createSharedResourceDownloadOperationList(null, link(resource), null);

		run(list);

		assertEquals(OperationState.COMPLETED, list.getState());
		assertNotNull(resource.getManifestJson());
		assertServed(GRID, new File(resource.getRoot(), "grid"));
		assertTrue(resource.isInstalled());
	}

	@Test
	public void bucketRunsItsItemsLeavingOutThoseNotNeeded() throws Exception
	{
		SharedResource needed = withManifest(LAYOUT, GRID);
		// Installed, yet with no manifest.json: if its item ran, its parse step would fail the bucket.
		SharedResource installed = sharedResource(TEMPLATES);
		installed.setDownloaded(null, JSON);
		installed.setDownloaded(null, JSON_RESOURCES);
		articleUses(needed, installed);
		Operation<?> bucket = _operations.createSharedResourcesDownloadOperationBucket(null, _article, null);

		run(bucket);

		assertEquals(OperationState.COMPLETED, bucket.getState());
		assertServed(GRID, new File(needed.getRoot(), "grid"));
		assertTrue(needed.isInstalled());
	}

	@Test
	public void fileListDownloadFetchesEveryListedFileFromTheStandIn() throws Exception
	{
		SharedResource resource = sharedResource("/publication/sample/");
		resource.setManifestJson(null, null, manifest(GRID, md5(GRID), CARD, md5(CARD)));
		Operation<?> download = _operations.createSharedResourceDownloadOperation(resource, null);

		run(download);

		assertEquals(OperationState.COMPLETED, download.getState());
		assertServed(GRID, new File(resource.getRoot(), "layout/grid"));
		assertServed(CARD, new File(resource.getRoot(), "cardTemplate/card-small"));
		assertFalse(new File(resource.getTempRoot(), "layout/grid").exists());
		assertTrue(resource.isDownloaded(JSON_RESOURCES));
	}

	@Test
	public void wrongMd5FailsTheDownloadAndLeavesNoFile() throws Exception
	{
		SharedResource resource = sharedResource(LAYOUT);
		resource.setManifestJson(null, null, manifest(GRID, md5(CARD)));
		Operation<?> download = _operations.createSharedResourceDownloadOperation(resource, null);

		run(download);

		assertEquals(OperationState.FAILED, download.getState());
		assertEquals(ViewerExceptionCode.BAD_RESPONSE, ((DistributionException) download.getThrowable()).getErrorCode());
		assertFalse(new File(resource.getRoot(), "grid").exists());
		assertFalse(new File(resource.getTempRoot(), "grid").exists());
		assertFalse(resource.isDownloaded(JSON_RESOURCES));
	}

	@Test
	public void failedStepFailsTheListWithItsThrowable() throws Exception
	{
		// manifest.json counts as fetched but is not there, so the parse step fails; the download step after it
		// would fail otherwise (no manifest) if the list went on.
		SharedResource resource = sharedResource(LAYOUT);
		resource.setDownloaded(null, JSON);
		Operation<?> list = _operations.createSharedResourceDownloadOperationList(null, link(resource), null);

		run(list);

		assertEquals(OperationState.FAILED, list.getState());
		assertTrue(String.valueOf(list.getThrowable()), list.getThrowable() instanceof FileNotFoundException);
	}

	@Test
	public void failedItemFailsTheBucketWithItsThrowableOnceTheOthersHaveEnded() throws Exception
	{
		SharedResource good = withManifest(LAYOUT, GRID);
		SharedResource broken = sharedResource(TEMPLATES);
		broken.setDownloaded(null, JSON);
		articleUses(good, broken);
		Operation<?> bucket = _operations.createSharedResourcesDownloadOperationBucket(null, _article, null);

		run(bucket);

		assertEquals(OperationState.FAILED, bucket.getState());
		assertTrue(String.valueOf(bucket.getThrowable()), bucket.getThrowable() instanceof FileNotFoundException);
		assertTrue(good.isInstalled());
	}

	@Test
	public void cancelAndPauseActOnlyWhereTheOperationAllowsThem() throws Exception
	{
		// A purge may be cancelled: one not started yet ends at once and can no longer start.
		Operation<?> purge = _operations.createPurgeOperation(_article);
		assertTrue(purge.cancel());
		assertTrue(purge.isDone());
		assertEquals(OperationState.CANCELLED, purge.getState());
		try
		{
			purge.start();
			fail("a cancelled operation started");
		}
		catch (Operation.DoubleStartException expected)
		{
		}

		// A shared resource download may be neither cancelled nor paused. Its end stores the resource, which
		// waits for the lock held here, so it is still running when both are asked.
		Operation<?> download = _operations.createSharedResourceDownloadOperation(withManifest(LAYOUT, GRID), null);
		synchronized (SharedResource.DATABASE_LOCK)
		{
			download.start();
			assertFalse(download.cancel());
			assertFalse(download.pause());
		}
		awaitEnd(download);
		assertEquals(OperationState.COMPLETED, download.getState());
	}

	@Test
	public void cancelEndsARunningListBeforeItsNextStep() throws Exception
	{
		SharedResource resource = withManifestFile(LAYOUT, GRID);
		Operation<?> list = _operations.createSharedResourceDownloadOperationList(null, link(resource), null);
		// The list's first step asks the resource (synchronized) whether it is needed, so it waits here.
		synchronized (resource)
		{
			list.start();
			assertTrue(list.cancel());
		}

		awaitEnd(list);

		assertEquals(OperationState.CANCELLED, list.getState());
		assertNull(list.getThrowable());
		assertNull("the parse step ran", resource.getManifestJson());
	}

	@Test
	public void pauseHoldsARunningListUntilResumed() throws Exception
	{
		SharedResource resource = withManifestFile(LAYOUT, GRID);
		Operation<?> list = _operations.createSharedResourceDownloadOperationList(null, link(resource), null);
		synchronized (resource)
		{
			list.start();
			assertTrue(list.pause());
		}

		assertFalse("a paused list ran to its end", ends(list, 300));
		assertEquals(OperationState.PAUSED, list.getState());
		assertNull("the parse step ran while paused", resource.getManifestJson());

		assertTrue(list.resume());
		awaitEnd(list);
		assertEquals(OperationState.COMPLETED, list.getState());
		assertTrue(resource.isInstalled());
	}

	@Test
	public void fileListDownloadRefusesAPauseOnceItsDownloadsAreDone() throws Exception
	{
		// A subclass's doWork goes on after super.doWork (the article parse), so a pause accepted now would leave
		// it PAUSED there. Here the (empty) downloads are done and onOperationSuccess waits for the test.
		final CountDownLatch inSuccess = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		FileListDownloadOperation download = new FileListDownloadOperation(false, null, null, null, null, null, null, null)
		{
			@Override
			protected Purgeable getPurgeable()
			{
				return null;
			}

			@Override
			protected void startDownloads()
			{
			}

			@Override
			protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
			{
				return null;
			}

			@Override
			protected void onOperationSuccess() throws Throwable
			{
				inSuccess.countDown();
				release.await();
			}
		};
		download.start();
		inSuccess.await();
		assertFalse(download.pause());
		release.countDown();
		awaitEnd(download);
		assertEquals(OperationState.COMPLETED, download.getState());
	}

	private SharedResource sharedResource(String folderHref)
	{
		SharedResourceDescriptor desc = new SharedResourceDescriptor();
		desc.selfHref = folderHref;
		desc.publicationId = "sample";
		return _entities.getOrCreateSharedResource(desc);
	}

	/**
	 * A shared resource whose manifest.json counts as fetched and is parsed, listing one served file.
	 */
	private SharedResource withManifest(String folderHref, String fileHref) throws IOException
	{
		SharedResource resource = sharedResource(folderHref);
		resource.setDownloaded(null, JSON);
		resource.setManifestJson(null, null, manifest(fileHref, md5(fileHref)));
		return resource;
	}

	/**
	 * A shared resource whose manifest.json, listing one served file, is in its root and not parsed yet.
	 */
	private SharedResource withManifestFile(String folderHref, String fileHref) throws IOException
	{
		SharedResource resource = sharedResource(folderHref);
		resource.setDownloaded(null, JSON);
		File json = new File(resource.getRoot(), "manifest.json");
		assertTrue(json.getParentFile().mkdirs());
		String text = "{\"_links\": {\"resources\": [{\"href\": \"" + fileHref + "\", \"type\": \"application/json\", \"length\": "
				+ served(fileHref).length + ", \"md5\": \"" + md5(fileHref) + "\"}]}}";
		Files.write(json.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return resource;
	}

	private static ManifestJsonDescriptor manifest(String... hrefsAndMd5s) throws IOException
	{
		ManifestJsonDescriptor manifest = new ManifestJsonDescriptor();
		for (int i = 0; i < hrefsAndMd5s.length; i += 2)
		{
			String href = hrefsAndMd5s[i];
			manifest.resources.put(href, new Resource(href, "application/json", served(href).length, hrefsAndMd5s[i + 1]));
		}
		return manifest;
	}

	private ArticleSharedResource link(SharedResource resource)
	{
		Resource symlink = new Resource(resource.getId(), "application/vnd.adobe.symboliclink+json", 0, null);
		return _entities.createArticleSharedResource(_article, symlink, resource);
	}

	/**
	 * Gives the article a parsed manifest.json naming these shared resources.
	 */
	private void articleUses(SharedResource... resources)
	{
		ManifestJsonDescriptor manifest = new ManifestJsonDescriptor();
		for (SharedResource resource : resources)
		{
			ArticleSharedResource link = link(resource);
			manifest.sharedResources.add(link.getResource());
			manifest.articleSharedResources.put(link.getResource(), link);
		}
		_article.setManifestJson(manifest);
	}

	private static byte[] served(String href) throws IOException
	{
		return Files.readAllBytes(Paths.get("stubs/data/delivery" + href));
	}

	private static String md5(String href) throws IOException
	{
		return Hashing.md5().hashBytes(served(href)).toString();
	}

	private static void assertServed(String href, File file) throws IOException
	{
		assertTrue(file + " missing", file.isFile());
		assertArrayEquals(served(href), Files.readAllBytes(file.toPath()));
	}
}
