package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.articlemodel.Asset;
import au.com.zaldanor.radps.articlemodel.AudioOverlay;
import au.com.zaldanor.radps.articlemodel.ButtonOverlay;
import au.com.zaldanor.radps.articlemodel.HyperlinkOverlay;
import au.com.zaldanor.radps.articlemodel.ImageOverlay;
import au.com.zaldanor.radps.articlemodel.ImagePanOverlay;
import au.com.zaldanor.radps.articlemodel.ImageSequenceOverlay;
import au.com.zaldanor.radps.articlemodel.MultiStateOverlay;
import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.articlemodel.ScrollableFrameOverlay;
import au.com.zaldanor.radps.articlemodel.VideoOverlay;
import au.com.zaldanor.radps.articlemodel.parser.ArticleReaderException;
import au.com.zaldanor.radps.articlemodel.parser.ArticleXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.FolioXmlReader;
import au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTaskStatus;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Tile;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;
import au.com.zaldanor.radps.model.vo.Resource;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.utils.FileUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Operation that handles the download and parse of an article.  As soon as all of the requisite
 * parts of an article are downloaded and parsed successfully, the Article is marked as downloaded.
 * The download of other parts of an article, if any, is NOT indicated by this Operation.
 * 
 */
public class ArticleDownloadAndParseOperation extends AbstractArticleDownloadOperation
{
    /**
     * Thread service to give work to.
     */
    @Inject BackgroundExecutor _executor;

    /**
     * Working copy of the manifest resources keyed by source. After a Jupiter parse, every source
     * the article references is removed, so whatever is left becomes the manifest's shared
     * resources.
     */
    private final HashMap<String, Resource> _resources = new HashMap<String, Resource>();

    /**
     * Stays null when no article xml download is started here, for Jupiter HTML articles or when
     * the manifest lacks the resource. The parse gate treats null as ready.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    /**
     * Same rule as the article xml task: null means not started here and counts as ready.
     */
    private DpsDownloadTask _overlaysXmlDownloadTask = null;

    /**
     * Null until the parse is started. It is assigned only under synchronized(this), and is
     * volatile so that doWork sees it from another thread.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    /**
     * Written by the background runnable before the latch counts down. doWork reads it only after
     * await, which makes the write visible.
     */
    private volatile Exception _articleAndOverlaysXmlParseException = null;
    /**
     * Stays null when the parse produced no descriptor, as for the HTML index type. doWork then
     * only flags the article as parsed.
     */
    private volatile ArticleDescriptor _parsedDescriptor = null;

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    private final boolean _isJupiterHtmlArticle;
    private final String _articleId;



    /**
     * Constructs a new <code>ArticleDownloadAndParseOperation</code> instance.
     * 
     * @param article the Article to download.
     * @param handler a handler to notify on an operation callback.
     */
    public ArticleDownloadAndParseOperation(final Article article, 
            final FileListDownloadOperation.DownloadTaskProgressListener handler, final DpsDownloadManager downloadMgr,
            final ThreadUtils threadUtils, SettingsService settings, FileUtils fileUtils,
            StreamFactory streamFactory, ArticleXmlReader articleXmlReader,
            FolioXmlReader folioXmlReader, ArticleViewUtils articleViewUtils) throws IOException
    {
        super(article, handler, downloadMgr, threadUtils, null, settings);
        
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        // Must follow the super call, which supplies _article.
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_article);
        _articleId = _article.getId();
    }

    @Override
    protected void startDownloads() throws IOException
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Initializing full article download and parse for article: %s", _articleId);
        
        // Once the pre-downloaded assets are marked, no downloads start. Both task fields stay
        // null, so the parse can begin at once.
        if (_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS)) {
            // the downloads have been completed.
            parseArticleAndOverlaysXmlIfNecessary();
        } else {
            /*
             * Resources are started in priority order; the article and overlays xml are started first.
             */
            ArticleManifestDescriptor manifest = _article.getManifest();

            Collection<Resource> resources = manifest.resources.values();
            if (resources != null)
            {
                // Relies on Resource's natural ordering; poll always returns the head of that
                // order.
                PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);
                // For Jupiter HTML articles the xml resources are not pulled out. They download in
                // normal priority order, and the task fields stay null.
                // Both task fields are set under the lock that the parse gate takes, so a success
                // callback of the first cannot find the second still null and take it as ready.
                synchronized (this)
                {
                    if (!_isJupiterHtmlArticle) 
                    {
                        Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
                        if (overlaysXmlResource != null) 
                        {
                            // Removed from the queue so the loop below does not start it a second
                            // time.
                            prioritizedResources.remove(overlaysXmlResource);
                            // The overlays xml starts first, then the article xml, ahead of every
                            // other resource.
                            _overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true);
                        }
                    
                        Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
                        if (articleXmlResource != null) 
                        {
                            prioritizedResources.remove(articleXmlResource);
                            _articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true);
                        }
                    }
                }
                
                // Rechecks after both task fields are assigned. A success callback that arrives
                // before its field is set does not match in onDownloadTaskSuccess, and this call
                // covers that case. If neither task was started, the parse begins now.
                parseArticleAndOverlaysXmlIfNecessary();

                // The remaining resources start in priority order, after the xml downloads.
                Resource resource = prioritizedResources.poll();
                while (resource != null)
                {
                    prepareAndStartDownload(resource, true);
                    resource = prioritizedResources.poll();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * This method overrides that from the super, so that it can wait for the article and overlays
     * xml parse and record its result on the article.
     */
    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article download and parse for article: %s", _articleId);
        super.doWork();

        // Only ACTIVE and COMPLETED wait for the parse result. Any other state leaves the article
        // untouched.
        switch (getState()) {
            case ACTIVE:
            case COMPLETED:
                // A null latch means the parse never started, because the article was already
                // parsed or the xml downloads have not succeeded. There is nothing to wait for.
                if (_articleAndOverlaysXmlParseLatch != null) {
                    // Cannot hang, because the runnable counts down in finally, even on failure.
                    _articleAndOverlaysXmlParseLatch.await();
                    if (_articleAndOverlaysXmlParseException != null) {
                        // an exception occurred during processing, so fail.
                        setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                    } else if (!_article.isParsed()) {
                        // No descriptor but no exception, for example the HTML index type: only
                        // the parsed flag is set.
                        if (_parsedDescriptor == null) {
                            _article.setParsed(_key, this, true);
                        } else {
                            // if the parseDescriptor's valid and article isn't
                            // parsed yet
                            _article.updateWith(_key, this, _parsedDescriptor, false);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article download and parse Operation for article: %s", _articleId);
        
        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article download and parse Operation for article: %s", _articleId);
        
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article download and parse Operation for article: %s", _articleId);
        
        return super.resume();
    }

    /**
     * {@inheritDoc}
     * 
     * This method overridden from the base class.  This specific implementation will mark this 
     * article as downloaded.
     */
    @Override
    protected void onOperationSuccess() throws Throwable
    {
        // Now mark the download and parse operation as complete.
        if (!_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML))
        {
            // Both parts are set together and persisted once. The guard skips the write and
            // persist when the check already reports them downloaded.
            _article.setDownloaded(_key, this, Article.DownloadPart.PRE_DOWNLOADED_ASSETS, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
            _article.persist();
        }
        
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article download and parse for article: %s", _articleId);
    }

    @Override
    protected void onOperationFailure()
    {
        String errorMessage = "Failed article download and parse for article" + _articleId;

        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);
                
        // The failure is logged locally and also sent as an ArticleDownloadError event.
        _loggingService.createLogBuilder()
                .setEntityId(_articleId)
                .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                .setMessage(errorMessage)
                .send();
    }
    
    @Override
    public String getThreadDescription()
    {
        return _articleId;
    }

    /**
     * This method checks if the article xml and overlay xml are ready for parsing.  It will
     * execute the parse in the background to not block the caller.  It is safe to call this
     * method multiple times; the parse is started at most once.
     */
    private void parseArticleAndOverlaysXmlIfNecessary()
    {
        // If the article is already parsed, the latch stays null and doWork does not wait.
        if (!_article.isParsed())
        {   
            // Synchronized so that concurrent download callbacks start the parse only once
            synchronized (this)
            {
                // if the latch is null, the parse hasn't been started yet
                if (_articleAndOverlaysXmlParseLatch == null)
                {
                    // Can only be executed once the xml resource downloads have succeeded,
                    // if they were downloaded
                    if (   (_articleXmlDownloadTask == null
                            || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)
                        && (_overlaysXmlDownloadTask == null
                            || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED))
                    {
                        // The latch is created under the lock before the task is queued, for two
                        // reasons. Later callers see it non-null and start nothing. The runnable's
                        // countDown never finds it null.
                        _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                        // The parse runs on the background executor so the download callback
                        // thread is not blocked.
                        _executor.execute(_articleAndOverlaysXmlParseRunnable);
                    }
                }
            }
        }
    }

    /**
     * Exceptions are caught and stored rather than thrown on the executor thread. doWork turns a
     * stored exception into FAILED.
     */
    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                parseArticleAndOverlaysXml();
            }
            catch (Exception e)
            {
                // Only Exception is stored. An Error still propagates, but finally still releases
                // the latch.
                _articleAndOverlaysXmlParseException = e;
            }
            finally
            {
                // Always count down, so waiters don't hang.  A failure is reported
                // through the stored exception.
                _articleAndOverlaysXmlParseLatch.countDown();
            }
        }
    };


    /**
     * Based on the article format, parses the article if it is a Jupiter article, or parses the
     * legacy Folio.xml if it is a legacy article.  HTML index articles need no parsing.
     * 
     * This method runs on the background executor.
     * 
     * @throws Exception if something unexpected occurs.
     */
    private void parseArticleAndOverlaysXml() throws Exception
    {
        // The manifest may be null here only for the legacy and HTML checks. The Jupiter branch
        // dereferences it.
        ArticleManifestDescriptor manifest = _article.getManifest();
        // Rechecked on the executor thread, since the article may have been marked parsed after
        // the parse was queued.
        if (!_article.isParsed())
        {
            // Legacy is tested first, so a legacy article is read from Folio.xml whatever its
            // manifest type says.
            if (_article.isLegacyFolioFormat()) 
            {
                parseLegacyFolioFormat();
            } 
            else if (manifest != null && manifest.isHtmlIndexType())
            {
                // HTML index type requires no parsing.
            } 
            else 
            {
                try
                {
                    parseJupiterArticleFormat();
                }
                catch(Exception e)
                {
                    // Jupiter parse errors are reported as xmlParse events and rethrown, so the
                    // runnable still stores them and the operation fails. Legacy errors are not
                    // reported here.
                    _loggingService.createLogBuilder()
                        .setEntityId(_articleId)
                        .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                        .setMessage("Error parsing Article or Overlay xml file")
                        .send();

                    throw e;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * This method is overriden so it can act as a trigger for parse operations
     */
    @Override
    protected void onDownloadTaskSuccess(final DpsDownloadTask downloadTask)
    {
        // Identity comparison: only the two xml tasks trigger the parse, and other resource
        // successes are ignored.
        if (downloadTask == _articleXmlDownloadTask || downloadTask == _overlaysXmlDownloadTask)
        {
            parseArticleAndOverlaysXmlIfNecessary();
        }
    }

    /**
     * Parses the downloaded article's xml and overlay xml and keeps the resulting descriptor.
     * The manifest resources not referenced by the article become its shared resources.
     * 
     * @throws Exception if reading or parsing fails.
     */
    private void parseJupiterArticleFormat() throws Exception
    {        
        File root = _article.getRoot();
        
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _articleId, root);

        ArticleManifestDescriptor manifest = _article.getManifest();
        
        // Plain string concatenation. A root of /data/a1 with indexHRef index.xml gives
        // /data/a1/index.xml.
        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
        
        // The overlays xml is optional. Without it, a null stream goes to the reader.
        File overlaysXmlFile = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        
        InputStream isOverlayXml = null;
        if (overlaysXmlFile != null)
        {
            isOverlayXml = _streamFactory.createFileInputStream(overlaysXmlFile);
        }

        final ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml(_article, isArticleXml, isOverlayXml, root, false);
        
        // need to put all the resources from the manifest into _resources, then 'remove' the items
        // we don't need.
        _resources.putAll(manifest.resources);
        // Must run after putAll, because it removes from the copied set.
        removeManifestAssetsFromResourceSet(articleDescriptor);


        // Whatever the article does not reference is shared. For example, 5 manifest resources
        // with 3 referenced leaves 2 shared resources. This mutates the manifest on the executor
        // thread.
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);

        // Mark that we have parsed this
        articleDescriptor.isParsed = true;
        // isParsed is set before the descriptor is published through the volatile field.
        _parsedDescriptor = articleDescriptor;

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _articleId, root);
    }


    /**
     * Parses the downloaded legacy format article's Folio.xml and keeps the resulting descriptor.
     * 
     * @throws FileNotFoundException if Folio.xml can't be opened.
     * @throws ArticleReaderException if parsing fails.
     */
    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException
    {        
        File root = _article.getRoot();
        
        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _articleId, root);

        // The legacy format always reads the fixed name Folio.xml from the article root.
        String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
        File articleXmlFile = _fileUtils.createFile(articleFilePath);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        
        parsedArticleDesc.isParsed = true;
        _parsedDescriptor = parsedArticleDesc;

        DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed legacy format article parse for article %s at path %s", _articleId, root);
    }
    
    /**
     * Removes assets from a manifest candidate set.  Essentially, anything we find
     * in the parsed article will be removed from the candidate set.
     * 
     * @param parsedArticleDesc the parsed article whose tiles and overlays are checked.
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc)
    {
        if (parsedArticleDesc.tiles != null) 
        {
            for (Tile tile : parsedArticleDesc.tiles) 
            {
                // Both the browse thumbnail and the content of each tile count as referenced.
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        if (parsedArticleDesc.overlays != null) {
            for (Overlay overlay : parsedArticleDesc.overlays)
            {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    /**
     * Removes the sources used by an overlay, including nested overlays.
     * 
     * @param overlay the overlay to introspect for resources.
     */
    private void removeOverlaySourcesFromResourceSet(Overlay overlay)
    {
        // Overlay types not matched below keep their sources in the shared set.
        if (overlay instanceof ImageOverlay)
        {
            removeAssetFromResourceSet(((ImageOverlay)overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay)overlay).asset);
        }
        else if (overlay instanceof HyperlinkOverlay)
        {
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).upStateAssetSource);
        }
        else if (overlay instanceof MultiStateOverlay)
        {
            MultiStateOverlay mso = (MultiStateOverlay)overlay;
            // Recursion into each state's children removes sources of nested overlays at any
            // depth.
            for (MultiStateOverlay.State state : mso.states.values())
            {
                for (Overlay msoChild : state.children)
                {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        }
        else if (overlay instanceof ButtonOverlay)
        {
            ButtonOverlay button = (ButtonOverlay)overlay;
            removeAssetFromResourceSet(button.downAsset);
            removeAssetFromResourceSet(button.normalAsset);
            removeAssetFromResourceSet(button.selectedAsset);
        }
        else if (overlay instanceof ScrollableFrameOverlay)
        {
            ScrollableFrameOverlay sfo = (ScrollableFrameOverlay)overlay;
            // Scrollable frame children are recursed the same way as multi-state children.
            for (Overlay scrollChild : sfo.children)
            {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        }
        else if (overlay instanceof VideoOverlay) 
        {
            removeSourceFromResourceSet(((VideoOverlay)overlay).source);
        }
        else if (overlay instanceof ImageSequenceOverlay)
        {
            removeAssetListFromResourceSet(((ImageSequenceOverlay) overlay).assets);
        }
        else if (overlay instanceof ImagePanOverlay)
        {
            removeAssetFromResourceSet(((ImagePanOverlay) overlay).asset);
        }
        else if (overlay instanceof AudioOverlay)
        {
            AudioOverlay audioOverlay = (AudioOverlay)overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
        
    }

    private void removeAssetListFromResourceSet(List<Asset> assets)
    {
        if (assets != null)
        {
            for (Asset asset : assets)
            {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    /**
     * Removes an asset from the _resources collection.
     *  
     * @param asset the asset to remove.
     */
    private void removeAssetFromResourceSet(Asset asset)
    {
        if (asset != null)
        {
            removeSourceFromResourceSet(asset.source);
        }
    }

    /**
     * Removes a Source from the _resources collection.
     * 
     * @param source the key to remove.
     */
    private void removeSourceFromResourceSet(String source)
    {
        if (source != null)
        {
            // Keys are exact source strings from manifest.resources. An unknown or already removed
            // source is a no-op, so duplicates are harmless.
            _resources.remove(source);
        }
    }

}
