/*
 * Builds the ordered steps that bring one shared resource of an article onto the device: download
 * its manifest JSON, parse that JSON, then download the resources it lists. Each step decides from
 * the shared resource's own state whether it is still needed. A resource whose JSON part is
 * already flagged, or whose manifest is already parsed, reports those steps as not needed. Every
 * step gets its operation from a getOrCreate method on the shared resource and calls resume on it
 * before returning it.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

public class SharedResourceDownloadOperationList extends OperationList
{
	private final Collection _collection;
	private final Article _article;
	private final SharedResource _sharedResource;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

	/**
	 * The article and shared resource are taken out of the join once, and the item classes below
	 * read these fields.
	 */
	public SharedResourceDownloadOperationList(Collection collection,
	                                           ArticleSharedResource articleSharedResource,
	                                           FileListDownloadOperation.DownloadTaskProgressListener progressListener)
	{
		_collection = collection;
		_article = articleSharedResource.getArticle();
		_sharedResource = articleSharedResource.getSharedResource();
		_progressListener = progressListener;
	}

	@Override
	protected OperationListItem[] getItems()
	{
		// Needed until the JSON download part is flagged on the shared resource, which the JSON
		// download operation does on success.
		OperationListItem jsonDownload = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _article);
				op.resume();
				return op;
			}
		};

		// Reads the manifest.json that the previous step writes into the resource root, so it must
		// come after jsonDownload. It is needed while no parsed manifest is set.
		OperationListItem jsonParse = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return _sharedResource.getManifestJson() == null;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
				op.resume();
				return op;
			}
		};

		// Needed until the JSON_RESOURCES part is flagged; the listener given to the constructor
		// is handed on for per-file progress.
		OperationListItem primaryDownload = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception
			{
				Operation op = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
				op.resume();
				return op;
			}
		};


		// The array order is the run order: download, then parse, then resources.
		return new OperationListItem[]
		{
			jsonDownload, jsonParse, primaryDownload,
		};
	}
}
