/*
 * Tests how CollectionChunks loads the top collection's elements at a target and merges chunks
 * that overlap. Each test loads the collection, then asks for pages through loadAt. The first page
 * holds 0001..0003 and the second page holds 0003..0007, so the two share features@0003 and a
 * merge gives ALL. assertStoredAsOneChunk clears the object cache and reads the collection back
 * from the database, checking that the merge was persisted as well as held in memory.
 */
package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.controller.LoadAt;
import au.com.zaldanor.radps.collectionview.controller.LoadAtTarget;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.collection.CollectionLoadMoreElementsOperation;
import au.com.zaldanor.radps.persistence.ModelObjectCache;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static au.com.zaldanor.radps.model.SampleDelivery.ALL;
import static au.com.zaldanor.radps.model.SampleDelivery.PAGE_1;
import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.names;
import static au.com.zaldanor.radps.model.SampleDelivery.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * How a collection's chunks are loaded at a target and stitched together (CollectionChunks), through the load
 * operations against the stand-in's sample pages: top/elements/1 = 0001..0003, top/elements/2 = 0003..0007.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionChunksTest
{
	private OperationFactory _operations;
	private FilteredCollection _top;

	@Before
	public void setUp() throws Exception
	{
		StandIn.server();
		_operations = get(OperationFactory.class);
		_top = load(TOP);
	}

	private ISignalingPagedChunk loadAt(LoadAt.Type type, LoadAt.Target target) throws Exception
	{
		// A null type means no target, which loads the collection's first page.
		return loadElements(_top, type == null ? null : new LoadAtTarget(type, target));
	}

	/** A fresh start reads the collection back from the database with one chunk, leading, holding these. */
	private void assertStoredAsOneChunk(String elements) throws Exception
	{
		String id = _top.getId();
		get(ModelObjectCache.class).clearAll();
		FilteredCollection stored = Collection.getDao().queryForId(id);
		assertEquals(1, stored.getChunks().getChunks().size());
		assertNotNull(stored.getLeadingChunk());
		assertEquals(elements, names(stored.getLeadingChunk()));
	}

	@Test
	public void aPageFoundAtANamedElementIsJoinedByTheFirstPageLoadedLater() throws Exception
	{
		ISignalingPagedChunk found = loadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, new LoadAt.ArticleTarget("premium-report", null));
		// Finding premium-report loads the second page, which starts at the element it shares with
		// the first page.
		assertEquals("features@0003 premium-report@0004 weather@0005 city-guide@0006 timetable@0007", names(found));
		// A chunk that does not start at the first page is not the leading chunk.
		assertNull(_top.getLeadingChunk());

		ISignalingPagedChunk first = loadAt(null, null);

		// The first page overlaps the found chunk at features@0003, so the two become one chunk
		// holding all seven elements, and that chunk becomes the leading one.
		assertEquals(ALL, names(first));
		assertSame(first, _top.getLeadingChunk());
		assertEquals(1, _top.getChunks().getChunks().size());
		assertStoredAsOneChunk(ALL);
	}

	@Test
	public void thePreviousPageIsAbsorbedIntoTheChunkAfterIt() throws Exception
	{
		ISignalingPagedChunk chunk = loadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, new LoadAt.ArticleTarget("weather", null));

		CollectionLoadMoreElementsOperation prev = run(_operations.createCollectionLoadMoreElementsOperation(chunk,
				ISignalingPagedChunk.LoadMoreOption.PREV));

		assertEquals(String.valueOf(prev.getThrowable()), OperationState.COMPLETED, prev.getState());
		assertEquals(ALL, names(chunk));
		// The absorbed page was the first page, so nothing remains before the chunk.
		assertNull(chunk.getPrevPage());
		assertSame(chunk, _top.getLeadingChunk());
		assertStoredAsOneChunk(ALL);
	}

	@Test
	public void anElementAlreadyLoadedIsFoundInItsChunkWithoutAnotherPage() throws Exception
	{
		ISignalingPagedChunk first = loadAt(null, null);

		// city-news is on the first page already loaded, so the find returns that chunk and no
		// second chunk is added.
		assertSame(first, loadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, new LoadAt.ArticleTarget("city-news", null)));
		assertEquals(1, _top.getChunks().getChunks().size());
	}

	@Test
	public void aSubCollectionIsLoadedThroughGetEntityAtItsSortValue() throws Exception
	{
		// Loading by entity fetches the one sub-collection rather than a page, so the chunk holds
		// just that element at its sort value 0003.
		ISignalingPagedChunk chunk = loadAt(LoadAt.Type.LOAD_VIA_GET_ENTITY, new LoadAt.CollectionTarget("features", null));

		assertEquals("features@0003", names(chunk));
		assertTrue(chunk.getElements().getFirst().getContentElement() instanceof FilteredCollection);
	}

	@Test
	public void aChunkFromTheLocalCacheGoesAfterThePagesWithoutSortValue() throws Exception
	{
		ISignalingPagedChunk first = loadAt(null, null);

		ISignalingPagedChunk cached = loadAt(LoadAt.Type.LOAD_VIA_LOCAL_CACHE, new LoadAt.ArticleTarget("welcome", null));

		// An element read from the local cache has no sort value, so it cannot be placed among the
		// paged elements.
		assertEquals("welcome@null", names(cached));
		// The cached chunk is kept apart after the paged chunk, and the first page stays unmerged
		// with PAGE_1.
		assertEquals(Arrays.asList(first, cached), _top.getChunks().getChunks());
		assertSame(first, _top.getLeadingChunk());
		assertEquals(PAGE_1, names(first));
	}
}
