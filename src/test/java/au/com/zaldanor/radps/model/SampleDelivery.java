package au.com.zaldanor.radps.model;

import android.os.Looper;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.collectionview.controller.LoadAtTarget;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.collection.CollectionLoadElementsOperation;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import dagger.ObjectGraph;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the first load of the sample publication as the screen that opens it would do it (the app's own
 * http client, parser, factory and persist calls), against the stand-in, and bounded runs of operations and
 * waits for their results.
 */
public final class SampleDelivery
{
	public static final String TOP = "/publication/sample/collection/top";

	public static ObjectGraph graph()
	{
		return MainApplication.getApplication().getApplicationGraph();
	}

	public static <T> T get(Class<T> type)
	{
		return graph().get(type);
	}

	/** GETs an entity from the stand-in and parses it (collection = as a collection). */
	public static EntityDescriptor fetch(String href, boolean collection) throws Exception
	{
		Request request = CollectionChunks._httpUtils.createRequestBuilder()
				.url(get(SettingsService.class).createDeliveryUrl(href)).build();
		Response response = CollectionChunks._httpUtils.getHttpClient().newCall(request).execute();
		try
		{
			assertTrue(href + ": " + response, response.isSuccessful());
			EntityDeliveryServiceParser parser = get(EntityDeliveryServiceParser.class);
			return collection ? parser.parseCollection(response.body().byteStream())
					: parser.parseEntity(response.body().byteStream());
		}
		finally
		{
			response.body().close();
		}
	}

	/** Creates and stores the collection of the descriptor, its layout first. */
	public static FilteredCollection create(CollectionDescriptor desc) throws Exception
	{
		wired().updateDependencies(desc, false, true);
		FilteredCollection collection = get(EntityFactory.class).getOrCreateFilteredCollection(desc);
		collection.persist();
		return collection;
	}

	public static FilteredCollection load(String href) throws Exception
	{
		return create((CollectionDescriptor) fetch(href, true));
	}

	/** Creates and stores the publication that the app's settings name. */
	public static Publication loadPublication() throws Exception
	{
		Publication publication = get(EntityFactory.class).getOrCreatePublication(
				fetch(get(SettingsService.class).getPublicationHref(), false));
		publication.persist();
		return publication;
	}

	/** Loads the collection's elements at the target (null: its first page) and returns the chunk holding them. */
	public static ISignalingPagedChunk loadElements(FilteredCollection collection, LoadAtTarget target) throws Exception
	{
		CollectionLoadElementsOperation op = run(get(OperationFactory.class).createCollectionLoadElementsOperation(
				collection, target));
		assertEquals(String.valueOf(op.getThrowable()), OperationState.COMPLETED, op.getState());
		return op.getChunk();
	}

	/** Starts the operation and waits at most 30 s for its end. */
	public static <O extends Operation<?>> O run(O operation) throws Exception
	{
		operation.start();
		awaitEnd(operation);
		return operation;
	}

	/** Waits at most 30 s for the end of the started operation. */
	public static void awaitEnd(Operation<?> operation) throws InterruptedException
	{
		assertTrue(operation + " did not end", ends(operation, 30000));
	}

	/**
	 * @return whether the operation has ended within the time given.
	 */
	public static boolean ends(Operation<?> operation, long millis) throws InterruptedException
	{
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
		while (!operation.isDone() && System.nanoTime() < end)
			Thread.sleep(10);
		return operation.isDone();
	}

	/**
	 * Runs the main looper, where results are handed to the screens, until the condition holds or 30 s pass.
	 *
	 * @return whether the condition holds.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.nanoTime() < end)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	/**
	 * The app's CollectionDependencyHelper, as the graph hands it to a collection's chunk list (the module names
	 * no entry point for it or for HttpUtils; CollectionChunks holds both).
	 */
	private static CollectionDependencyHelper wired()
	{
		CollectionChunks chunks = new CollectionChunks(new FilteredCollection());
		graph().inject(chunks);
		return chunks._helper;
	}

	/** "name@sortValue ..." of the chunk's elements, in order. */
	public static String names(ISignalingPagedChunk chunk)
	{
		StringBuilder b = new StringBuilder();
		for (CollectionElement e : chunk.getElements())
			b.append(b.length() == 0 ? "" : " ").append(e.getContentElement().getName()).append('@').append(e.getSortValue());
		return b.toString();
	}

	public static final String ALL = "welcome@0001 city-news@0002 features@0003 premium-report@0004 weather@0005"
			+ " city-guide@0006 timetable@0007";
	public static final String PAGE_1 = "welcome@0001 city-news@0002 features@0003";

	private SampleDelivery()
	{
	}
}
