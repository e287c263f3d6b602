/*
 * Robolectric tests that run delivery operations from OperationFactory against the local
 * StubServer, using the SampleDelivery helpers to fetch descriptors, create and load entities, and
 * run operations to their end. Each test builds model objects, runs one operation, then checks its
 * OperationState and throwable. Several tests then clear ModelObjectCache and query the DAOs
 * again, so the checks see what was persisted rather than objects still held in memory. setUp must
 * start the server before any fetch or load.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.operation.collection.CollectionLoadMoreElementsOperation;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.operation.exceptions.ModelObjectException;
import au.com.zaldanor.radps.operation.update.CollectionUpdateCheckOperation;
import au.com.zaldanor.radps.operation.update.EntityUpdateCheckOperation;
import au.com.zaldanor.radps.persistence.ModelObjectCache;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StubServer;

import static au.com.zaldanor.radps.model.SampleDelivery.ALL;
import static au.com.zaldanor.radps.model.SampleDelivery.PAGE_1;
import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.fetch;
import static au.com.zaldanor.radps.model.SampleDelivery.create;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.loadPublication;
import static au.com.zaldanor.radps.model.SampleDelivery.names;
import static au.com.zaldanor.radps.model.SampleDelivery.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The delivery jobs through the app's graph against the servers' stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest
{
	/**
	 * Kept so the bad-response test can read the logging requests this server receives.
	 */
	private StubServer _server;
	private OperationFactory _operations;

	@Before
	public void setUp() throws Exception
	{
		_server = StandIn.server();
		_operations = get(OperationFactory.class);
	}

	@Test
	public void thePublicationAndItsTopLevelCollectionAreStoredAndReadBack() throws Exception
	{
		Publication publication = loadPublication();
		FilteredCollection top = load(publication.getTopLevelContentHref());
		get(ModelObjectCache.class).clearAll();

		// The cache was just cleared, so queryForId builds a new object from storage;
		// assertNotSame confirms it is not the instance held in memory.
		Publication storedPublication = Publication.getDao().queryForId(publication.getId());
		assertNotSame(publication, storedPublication);
		assertEquals("urn:sample:publication:sample;version=1", storedPublication.getId());
		assertEquals(TOP, storedPublication.getTopLevelContentHref());

		FilteredCollection storedTop = Collection.getDao().queryForId(top.getId());
		assertNotSame(top, storedTop);
		assertEquals("urn:sample:collection:top;version=1", storedTop.getId());
		assertEquals("Top stories", storedTop.getTitle());
		// The stored collection points at its first elements page, TOP plus "/elements/1".
		assertEquals(TOP + "/elements/1", storedTop.getContentElementsHref());
		// The layout's card templates are stored with the collection: two here.
		assertEquals(2, storedTop.getLayout().getCardTemplates().size());
	}

	@Test
	public void elementsLoadPageByPageAndMergeInSortOrder() throws Exception
	{
		FilteredCollection top = load(TOP);

		// The first load yields one chunk holding only the PAGE_1 elements.
		ISignalingPagedChunk chunk = loadElements(top, null);
		assertEquals(PAGE_1, names(chunk));

		// NEXT asks for the page after the chunk's current last page.
		CollectionLoadMoreElementsOperation next = run(_operations.createCollectionLoadMoreElementsOperation(chunk,
				ISignalingPagedChunk.LoadMoreOption.NEXT));
		// Passing the throwable as the message shows the cause if the operation did not complete.
		assertEquals(String.valueOf(next.getThrowable()), OperationState.COMPLETED, next.getState());

		// Merging leaves the collection with a single chunk, the same instance that was loaded,
		// now holding every element.
		List<ISignalingPagedChunk> chunks = top.getChunks().getChunks();
		assertEquals(1, chunks.size());
		assertSame(chunk, chunks.get(0));
		assertEquals(ALL, names(chunk));
		// A null next page means the server has no further pages to load.
		assertNull(chunk.getNextPage());
		// Seven merged elements must sit at positions 0 to 6 matching their own index, so the
		// second page was merged in sort order.
		for (int i = 0; i < 7; i++)
			assertEquals(i, chunk.getElements().get(i).getIndex());
	}

	/**
	 * The stand-in serves version 2 of the top-level collection at "top;version=2"; the stored version 1 names that
	 * as its latest-version address, as the server's unversioned address would once version 2 is published.
	 */
	@Test
	public void anUpdateCheckPicksUpTheNewerVersionTheServerHolds() throws Exception
	{
		CollectionDescriptor v1 = (CollectionDescriptor) fetch(TOP, true);
		// The link is rewritten before the entity is created, so the update check asks the server
		// for version 2.
		v1.links.get("latestVersion").href = TOP + ";version=2";
		FilteredCollection top = create(v1);
		// The unversioned reference holds the current and latest versions under one id.
		UnversionedReference<FilteredCollection> reference = get(EntityFactory.class).getOrCreateUnversionedReference(top);

		CollectionUpdateCheckOperation check = run(_operations.createCollectionUpdateCheckOperation(reference, true, false));
		assertEquals(String.valueOf(check.getThrowable()), OperationState.COMPLETED, check.getState());

		assertTrue(reference.isUpdateAvailable());
		FilteredCollection latest = reference.getLatest();
		assertEquals("2", latest.getVersion());
		assertEquals("Top stories (updated)", latest.getTitle());
		// The check only records the newer version; the current one stays version 1 until it is
		// applied.
		assertSame(top, reference.getCurrent());
		// a new top-level version comes with its first page, ready to show
		assertEquals(PAGE_1, names(latest.getLeadingChunk()));

		get(ModelObjectCache.class).clearAll();
		// The reference's id is the collection id without its ";version=1" suffix.
		UnversionedReference<?> stored = UnversionedReference.getDao().queryForId("urn:sample:collection:top");
		assertEquals("2", stored.getLatest().getVersion());
		assertEquals("1", stored.getCurrent().getVersion());
	}

	@Test
	public void aSearchWithNoResultsEndsInItsError() throws Exception
	{
		FilteredCollection search = load("/publication/sample/collection/search-empty");
		// Only a search collection takes the search refresh path being checked.
		assertTrue(search.isSearch());

		Operation<?> refresh = run(_operations.createSearchRefreshOperation(search));

		// run does not throw: the failure shows in the operation's state and throwable.
		assertEquals(OperationState.FAILED, refresh.getState());
		assertTrue(String.valueOf(refresh.getThrowable()), refresh.getThrowable() instanceof ModelObjectException);
		assertEquals(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS,
				((ModelObjectException) refresh.getThrowable()).getErrorCode());
	}

	/**
	 * The collection's latest-version address answers with an article: a successful status, another content type.
	 */
	@Test
	public void aBadResponseFailsWithDistributionExceptionAndSendsItsClientEvent() throws Exception
	{
		// A null server would mean no logging requests could be read at the end.
		assertNotNull("the stand-in runs in another sandbox", _server);
		CollectionDescriptor desc = (CollectionDescriptor) fetch("/publication/sample/collection/features", true);
		// The server answers this address with status 200 but an article, so the collection update
		// check gets a response of the wrong type.
		desc.links.get("latestVersion").href = "/publication/sample/article/weather";
		FilteredCollection features = create(desc);
		UnversionedReference<FilteredCollection> reference = get(EntityFactory.class).getOrCreateUnversionedReference(features);

		EntityUpdateCheckOperation check = run(_operations.createEntityUpdateCheckOperation(reference));

		assertEquals(OperationState.FAILED, check.getState());
		assertTrue(String.valueOf(check.getThrowable()), check.getThrowable() instanceof DistributionException);
		assertEquals(ViewerExceptionCode.BAD_RESPONSE, ((DistributionException) check.getThrowable()).getErrorCode());
		// A failed check must not flag an update.
		assertFalse(reference.isUpdateAvailable());

		// the client event is posted in the background
		String body = StandIn.awaitLoggingBody(_server, "\"entityId\":\"urn:sample:collection:features;version=1\"",
				10000);
		// awaitLoggingBody waits, with a limit of 10000, for a logged body naming this entity,
		// since the event is sent in the background after the operation has ended.
		assertTrue(body, body.contains("\"clientEvent\":\"UpdateError\""));
		assertTrue(body, body.contains("\"clientEventErrorType\":\"unexpectedResponse\""));
		// The status is 200 because the request succeeded; the error type is unexpectedResponse.
		assertTrue(body, body.contains("\"httpStatusCode\":\"200\""));
	}
}
