/*
 * Groups one download list per shared resource that an article's parsed manifest references, as
 * items of an OperationBucket. getItems reads the article's manifest, so that manifest must be set
 * before items are requested. An item is needed while its shared resource is not installed.
 * Submitting it creates a SharedResourceDownloadOperationList through the injected factory and
 * starts it. The success and failure hooks do nothing.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.FileListDownloadProgress;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationBucket;
import au.com.zaldanor.radps.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket
{
	/**
	 * Set by the inject adapter and used only when an item is submitted, so injection must happen
	 * before submission.
	 */
	@Inject
	OperationFactory _operationFactory;

	private final Collection _collection;
	private final Article _article;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	public SharedResourcesDownloadOperationBucket(Collection collection,
	                                              Article article,
	                                              FileListDownloadOperation.DownloadTaskProgressListener progressListener)
	{
		_collection = collection;
		_article = article;
		_progressListener = progressListener;
	}

	@Override
	protected OperationBucketItem[] getItems()
	{
		List<OperationBucketItem> itemList = new ArrayList<>();

		// One item per value in the manifest's shared resource map. The item order follows the
		// map's iteration order.
		for (final ArticleSharedResource articleSharedResource : _article.getManifestJson().articleSharedResources.values())
		{
			itemList.add(new OperationBucketItem()
			{
				@Override
				public boolean needsToPerformOperation()
				{
					// Evaluated each time it is asked, so a resource installed in the meantime is
					// skipped.
					return !articleSharedResource.getSharedResource().isInstalled();
				}

				@Override
				public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
				{
					// Passes the listener given to the bucket's constructor; the method's listener
					// parameter is not used.
					Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, articleSharedResource, _progressListener);
					// Uses start, whereas the list's own steps call resume on their operations.
					op.start();

					return op;
				}
			});
		}

		// Copies the list into an array. An article whose map is empty yields a zero-length array.
		OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = itemList.get(i);
		}

		return items;
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress()
	{
		// No initial download progress is supplied.
		return null;
	}

	@Override
	protected void onOperationSuccess()
	{

	}

	@Override
	protected void onOperationFailure()
	{

	}

	@Override
	public String getThreadDescription()
	{
		// The article id labels the worker thread.
		return _article.getId();
	}
}
