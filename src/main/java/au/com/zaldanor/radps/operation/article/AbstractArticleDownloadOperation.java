/*
 * Base for operations that download an article's manifest resources, passing the article's temp
 * root and root to the file-list superclass. The constructors derive the allowed resource map and
 * the manifest delivery URL. shouldDownload filters sources against that map,
 * prepareAndStartDownload resolves sources against the URL, and getOperationProgress sums manifest
 * lengths of pending tasks.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.FileListDownloadProgress;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Abstraction for downloading article related resources
 */
public abstract class AbstractArticleDownloadOperation extends FileListDownloadOperation
{
	
	// Dependencies
	@Inject LoggingService _loggingService;

	protected final Article _article;
	
	/**
	 * Null when the article has no manifest, which makes shouldDownload accept every source.
	 */
	private final Map<String, Resource> _validResources;
	private final String _manifestDownloadUrl;
	
	public AbstractArticleDownloadOperation(Article article, DownloadTaskProgressListener listener, DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService, boolean isStateChanging) throws IOException
	{
		super(isStateChanging, article.getTempRoot(), article.getRoot(), listener, downloadManager, threadUtils, executor, settingsService);
		_article = article;
	
		final ArticleManifestDescriptor manifest = _article.getManifest();
		_validResources = manifest == null ? null : manifest.resources;
		// _settingsService is inherited and must already be set by the superclass constructor at
		// this point.
		_manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
	}

	public AbstractArticleDownloadOperation(Article article, DownloadTaskProgressListener listener, DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService) throws IOException
	{
		// Same as the other constructor, with the state-changing flag fixed to true.
		super(true, article.getTempRoot(), article.getRoot(), listener, downloadManager, threadUtils, executor, settingsService);
		_article = article;
	
		final ArticleManifestDescriptor manifest = _article.getManifest();
		_validResources = manifest == null ? null : manifest.resources;
		_manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
	}

	@Override
	protected Purgeable getPurgeable()
	{
		return _article;
	}
	
	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		FileListDownloadProgress progress = null;
		// Legacy folio articles get null progress, so no maximum is computed for them.
		if (!_article.isLegacyFolioFormat())
		{
			int maxProgress = 0;
			// Requires a manifest for non-legacy articles.
			final HashMap<String, Resource> resources = _article.getManifest().resources;
			
			for (DpsDownloadTask task : pendingDownloads.values())
			{
				// Tasks with no recorded source are skipped. For example, pending sources with
				// manifest lengths 1000 and 500 give a maximum of 1500, and a source missing from
				// the manifest adds nothing.
				final String source = _taskToSourceMap.get(task);
				if (source != null)
				{
					final Resource resource = resources.get(source);
					if (resource != null)
					{
						maxProgress += resource.length;
					}
					else
					{
						DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
					}
				}
			}

			progress = new FileListDownloadProgress(maxProgress);
		}
		
		return progress;
	}
	
	protected final DpsDownloadTask prepareAndStartDownload(Resource resource, boolean start) throws IOException
	{
		// A null resource returns null without starting anything; otherwise its href and md5 go to
		// the string overload.
		return resource == null ? null : prepareAndStartDownload(resource.href, resource.md5, start);
	}

	protected final DpsDownloadTask prepareAndStartDownload(String source, String md5, boolean start) throws IOException
	{
		// Resolved against the manifest delivery URL; a null source yields null.
		return source == null ? null : prepareAndStartDownload(_manifestDownloadUrl, source, md5, start);
	}

	@Override
	protected boolean shouldDownload(String source)
	{
		// For example, with resources keyed "a" and "b", source "c" is rejected, while any source
		// passes when no manifest was available.
		return _validResources == null || _validResources.containsKey(source);
	}

	@Override
	public String getThreadDescription()
	{
		return _article.getId();
	}
	
}
