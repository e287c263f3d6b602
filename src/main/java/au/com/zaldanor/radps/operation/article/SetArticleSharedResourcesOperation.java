package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;

import java.util.ArrayList;

/**
 * The Class SetArticleSharedResourcesOperation.
 * 
 * Sets the article's shared resources from its manifest JSON and marks that part as downloaded.
 */
public class SetArticleSharedResourcesOperation extends Operation<OperationProgress> {

	/**
	 * The article.
	 */
	private final Article _article;

	/**
	 * Instantiates a new sets the article shared resources operation.
	 * 
	 * @param article
	 *            The article.
	 */
	public SetArticleSharedResourcesOperation(Article article) {
		super(true);
		_isCancelable = true;
		_article = article;
	}

	/**
	 * Do work.
	 * 
	 * @throws Throwable
	 *             the throwable
	 */
	@Override
	public void doWork() throws Throwable {
		// The downloaded flag guards the work, so running again after success does nothing.
		if (!_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS)) {

			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for article %s",
					_article.getId());
			// The manifest's values are copied into a new list, so the article receives a list
			// rather than a view of the manifest map.
			_article.setArticleSharedResources(_key,
					new ArrayList<>(_article.getManifestJson().articleSharedResources.values()));
			// The flag is set only after the resources are assigned and before persisting, so the
			// stored state includes it. A failure earlier leaves the flag clear for a retry.
			_article.setDownloaded(_key, this, Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
			_article.persist();
			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for article %s",
					_article.getId());
		}
	}

	/**
	 * Gets the thread description.
	 * 
	 * @return The thread description.
	 */
	@Override
	public String getThreadDescription() {
		return _article.getId();
	}

}
