/*
 * Downloads an article's manifest.json into the article root through the parent download
 * operation, adding entitlement headers when the article is protected. doWork resolves the
 * delivery URL and header list into fields, then hands over to the parent's doWork. startDownloads
 * reads those fields, so doWork must set them first. Success only logs, while failure logs a
 * warning and sends an ArticleDownloadError event for the article.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractArticleDownloadOperation
{
    @Inject
    EntitlementService _entitlementService;
    
    /**
     * Both stay null until doWork fills them, and startDownloads relies on that having happened.
     */
    private String _manifestJsonUrl = null;
	private List<NameValuePair> _headers = null;
    
    protected final Article _article;
    protected final Collection _collection;
    
    public ManifestJsonDownloadOperation(Article article, Collection collection, DpsDownloadManager dm, ThreadUtils threadUtils, SettingsService settingsService) throws IOException
    {
        super(article, null, dm, threadUtils, null, settingsService, false);
        _article = article;
        _collection = collection;
    }
    
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> downloadTasks)
    {
        // Returning null means this operation builds no progress object from its download tasks.
        return null;
    }
    
    @Override
    public void doWork() throws Throwable
    {
        // Checking first means an interruption that was already requested is seen before the URL
        // and entitlement lookups run.
        checkForInterruption();
        _manifestJsonUrl = _settingsService.createDeliveryUrl(_article.getContentHref());
        
        if (_manifestJsonUrl == null)
        {
            throw new IllegalStateException("Missing manifest json url. Was an article refresh operation performed?");
        }

        // A fresh list is made on each run. For an unprotected article, or when no valid
        // entitlement exists, it stays empty and the request carries no extra headers.
        _headers = new ArrayList<NameValuePair>();
        if (_article.getAccessState() == AccessState.PROTECTED)
        {
        	// The lookup lists the collection's product IDs before the article's, so collection
        	// [A] and article [B, C] give [A, B, C].
        	final Entitlement extantEntitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _article.getProductIds())));
        	if (extantEntitlement != null && extantEntitlement.isEntitlement())
        	{
        		_headers.add(new NameValuePair("x-es-signature", extantEntitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", extantEntitlement.getSigningKeyId()));
                // The access ticket is turned into UTF-8 bytes and Base64-encoded with NO_WRAP, so
                // the value has no line breaks and fits in one header.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(extantEntitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        	}
        }
        
        super.doWork();
    }
    
    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for article:%s", _article.getId());
        // The file is saved as manifest.json in the article root, which is the name and place
        // ManifestJsonParseOperation reads from.
        prepareAndStartDownload(_manifestJsonUrl, _article.getTempRoot(), _article.getRoot(), "manifest.json", null, _headers, true);
    }
    
    @Override
    protected void onOperationSuccess()
    {
        // This only logs, and unlike the XML manifest download it records no download stage on the
        // article.
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for article:%s", _article.getId());
    }
    
    @Override
    protected void onOperationFailure()
    {
        String message = "Failed manifest json download for article: " + _article.getId();
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, message);
        _loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(message)
            .send();
    }
}
