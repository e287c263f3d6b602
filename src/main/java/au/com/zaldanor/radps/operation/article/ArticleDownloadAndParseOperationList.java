/*
 * Builds the three-step work list that fetches an article: download its manifest XML, parse that
 * manifest, then download and parse the article content. Each step is an OperationListItem. Its
 * check reads the Article's current download and parse state. Its submit call asks the supplied
 * OperationFactory for the matching operation, starts it and returns it. When isPrefetch is true
 * the content step is never needed, so only the manifest work can run. Cancel, pause and resume
 * only log the article id before deferring to OperationList.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

import java.io.IOException;

public class ArticleDownloadAndParseOperationList extends OperationList {
    private final CollectionElement _collectionElement;
    private final Article _article;
    /**
     * The article id is copied once at construction, so the log lines in cancel, pause and resume
     * use it without calling back into the Article.
     */
    private final String _articleId;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    /**
     * When true, the final content step's check always returns false, so the list can do no more
     * than fetch and parse the manifest.
     */
    private final boolean _isPrefetch;
    private final OperationFactory _operationFactory;

    public ArticleDownloadAndParseOperationList(Article article,
            CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener,
            boolean isPrefetch,
            OperationFactory operationFactory) {
        this._collectionElement = collectionElement;
        this._article = article;
        this._articleId = article.getId();
        this._progressListener = progressListener;
        this._isPrefetch = isPrefetch;
        this._operationFactory = operationFactory;
    }

    /**
     * Fresh item objects are built on each call and all of them close over the fields above, so
     * each check sees the Article's state when it is evaluated, not when the list was built.
     */
    @Override protected OperationListItem[] getItems() {
        OperationListItem manifestDownload = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // A pending upgrade forces a fresh manifest download even when the MANIFEST_XML
                // part is already marked downloaded.
                return _article.isUpgradePending() ||
                        !_article
                                .isDownloaded(Article.DownloadPart.MANIFEST_XML);
            }

            @Override public Operation<OperationProgress> submitOperation()
                    throws IOException, Operation.DoubleStartException {
                Operation operation = _operationFactory
                        .createManifestXmlDownload(_article, _collectionElement.getCollection());
                operation.start();
                return operation;
            }
        };
        OperationListItem manifestParse = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // Parsing is needed on upgrade, or when no manifest has been parsed yet. Articles
                // for which isLegacyFolioFormat() is true are exempt from the second case, so a
                // null manifest alone never triggers a parse for them.
                return _article.isUpgradePending() ||
                        (_article.getManifest() == null
                                && !_article.isLegacyFolioFormat());
            }

            @Override public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException {
                Operation operation = _operationFactory.createManifestXmlParse(_article);
                operation.start();
                return operation;
            }
        };
        OperationListItem
                articleDownloadAndParse =
                new OperationListItem() {
                    @Override public boolean needsToPerformOperation() {
                        // Example: with isPrefetch false, assets downloaded but isParsed() false,
                        // the check returns true; with isPrefetch true it returns false whatever
                        // the article state.
                        return !_isPrefetch &&
                                (
                                        !_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS) ||
                                                !_article
                                                        .isParsed());
                    }

                    @Override public Operation<OperationProgress> submitOperation()
                            throws IOException, Operation.DoubleStartException {
                        // The progress listener is handed only to this step, so progress is
                        // reported for the content download and not for the manifest steps.
                        Operation
                                operation =
                                _operationFactory
                                        .createArticleDownloadAndParse(_article, _progressListener);
                        operation.start();
                        return operation;
                    }
                };

        // Items are returned in manifest download, manifest parse, content download-and-parse
        // order.
        return new OperationListItem[] { manifestDownload, manifestParse, articleDownloadAndParse };
    }

    /**
     * Cancels this list of operations.
     * @return true if cancel succeeded.
     */
    @Override public boolean cancel() {
        // Logs the article id, then returns whatever OperationList.cancel reports.
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD,
                "Cancelling article download and parse OperationList for article: %s",
                _articleId);
        return super.cancel();
    }

    /**
     * Pauses this list of operations.
     * @return true if pause succeeded.
     */
    @Override public boolean pause() {
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD,
                "Pausing article download and parse OperationList for article: %s",
                _articleId);
        return super.pause();
    }

    /**
     * Resume this list of operations.
     * @return true if resume succeeded.
     */
    @Override public boolean resume() {
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD,
                "Resuming article download and parse OperationList for article: %s",
                _articleId);
        return super.resume();
    }

    /**
     * Uses the article id as the description, the same id logged by cancel, pause and resume.
     */
    @Override public String getThreadDescription() {
        return _article.getId();
    }
}
