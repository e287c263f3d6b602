/*
 * Downloads an article's manifest.xml into the article root through the parent download operation,
 * adds entitlement headers when the article is protected, and records the download stage on the
 * article. doWork resolves the URL and headers, marks the article DOWNLOAD_INITIATED and persists
 * it, then hands over to the parent's doWork. startDownloads reads the URL and headers that doWork
 * set. Success marks MANIFEST_XML and persists again, failure sends an ArticleDownloadError event,
 * and progress updates are dropped.
 */
package au.com.zaldanor.radps.operation.article;

import android.util.Base64;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.entitlement.Entitlement;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.utils.NameValuePair;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestXmlDownloadOperation extends AbstractArticleDownloadOperation
{
	@Inject
	EntitlementService _entitlementService;
	
	/**
	 * Both stay null until doWork sets them, and startDownloads depends on that order.
	 */
	private String _manifestXmlUrl = null;
	private List<NameValuePair> _headers = null;
	
    protected final Article _article;
    protected final Collection _collection;
    
	public ManifestXmlDownloadOperation(Article article, Collection collection, DpsDownloadManager dm, ThreadUtils threadUtils, SettingsService settingsService) throws IOException
	{
		super(article, null, dm, threadUtils, null, settingsService);
		_article = article;
        _collection = collection;
	}

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_article));

        checkForInterruption();

        // The URL comes from the manifest href, and a null result aborts with
        // IllegalStateException before the article's state changes.
        _manifestXmlUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
        if (_manifestXmlUrl == null)
        {
            throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
        }

        _headers = new ArrayList<NameValuePair>();
        if (_article.getAccessState() == AccessState.PROTECTED)
        {
            // The collection's product IDs come before the article's. With no matching valid
            // entitlement, the header list stays empty.
            final Entitlement extantEntitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
            if (extantEntitlement != null && extantEntitlement.isEntitlement())
            {
                _headers.add(new NameValuePair("x-es-signature", extantEntitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", extantEntitlement.getSigningKeyId()));
                // NO_WRAP keeps the Base64 ticket on one line so that it can be used as a header
                // value.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(extantEntitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        // The article is marked and persisted before the download starts, so the stored article
        // shows the download as begun even if it then fails. A persist exception here ends doWork
        // before any download.
        _article.setDownloaded(_key, this, Article.DownloadPart.DOWNLOAD_INITIATED);
        _article.persist();

        super.doWork();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_article));
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> downloadTasks)
    {
        // No progress object is built, and updateProgress below discards anything passed to it.
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress operationProgress)
    {
        // Ignore update notifications.
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning manifest xml download for article. name: %s, id: %s, local storage: %s",
                DpsLog.getName(_article), _article.getId(), _article.getLocalStorageId());
        prepareAndStartDownload(_manifestXmlUrl, _article.getTempRoot(), _article.getRoot(), "manifest.xml", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess()
    {
        // The success stage is recorded in memory first. If persisting fails, the error is logged
        // and reported as ArticleManifestError instead of being thrown out of this method.
        _article.setDownloaded(_key, this, Article.DownloadPart.MANIFEST_XML);
        try
        {
            _article.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist Article changes");
            _loggingService.createLogBuilder()
                .setEntityId(_article.getId())
                .setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
                .setMessage("Failed to persist Article changes")
                .send();
        }
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful manifest xml download for article: %s", DpsLog.getName(_article));
    }

    @Override
    protected void onOperationFailure()
    {
        String message = "Failed manifest xml download for article: " + _article.getId();
        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, message);
        _loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(message).send();
    }
}
