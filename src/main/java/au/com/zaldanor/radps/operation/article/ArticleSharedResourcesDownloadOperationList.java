/*
 * Builds the four-step work list for an article's shared resources: download the manifest JSON,
 * parse it, download any shared resources not yet installed, then record the article's shared
 * resources. Each item checks the Article's state and, when needed, asks the OperationFactory for
 * the matching operation, starts it and returns it. The factory is field-injected, so an instance
 * must go through member injection before its items are submitted. In prefetch mode the last two
 * checks return false, leaving only the manifest JSON work.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

import javax.inject.Inject;

public class ArticleSharedResourcesDownloadOperationList extends OperationList {
    /**
     * Assigned by the members injection adapter rather than the constructor, so it is null until
     * injection has run.
     */
    @Inject OperationFactory _operationFactory;

    private final CollectionElement _collectionElement;
    private final Article _article;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _isPrefetch;

    public ArticleSharedResourcesDownloadOperationList(Article article,
            CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener,
            boolean isPrefetch) {
        this._collectionElement = collectionElement;
        this._article = article;
        this._progressListener = progressListener;
        this._isPrefetch = isPrefetch;
    }

    /**
     * All items close over this instance's fields, so each check reads the Article's current state
     * when evaluated.
     */
    @Override protected OperationListItem[] getItems() {
        OperationListItem manifestJsonDownload = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // The download is keyed on SHARED_RESOURCE_OBJECTS, the same part the last item
                // checks. Until that part is marked downloaded, this check returns true whenever
                // it is evaluated.
                return _article.isUpgradePending() || !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override public Operation<OperationProgress> submitOperation() throws Exception {
                Operation operation = _operationFactory.createManifestJsonDownloadOperation(_article, _collectionElement.getCollection());
                operation.start();
                return operation;
            }
        };

        OperationListItem manifestJsonParse = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // Reparse when nothing has been parsed, or when the parsed manifest lists a
                // different number of shared resources than the article holds. Example: the
                // manifest lists 3 and the article holds 2, so the check returns true.
                return _article.getManifestJson() == null ||
                     _article.getManifestJson().sharedResources.size() !=
                      _article.getArticleSharedResources().size();
            }

            @Override public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                Operation operation = _operationFactory.createManifestJsonParseOperation(_article);
                operation.start();
                return operation;
            }
        };

        OperationListItem
                sharedResourceDownloads =
                new OperationListItem() {
                    @Override public boolean needsToPerformOperation() {
                        if(_isPrefetch) {
                            // During a prefetch, we never want to download shared resources
                            return false;
                        }

                        // If any of the article shared resources are not yet installed, we need to run
                        for(ArticleSharedResource articleSharedResource : _article.getManifestJson().articleSharedResources.values()) {
                            if(!articleSharedResource.getSharedResource().isInstalled()) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override public Operation<OperationProgress> submitOperation()
                            throws Operation.DoubleStartException {
                        Operation
                                operation =
                                _operationFactory
                                        .createSharedResourcesDownloadOperationBucket(_collectionElement.getCollection(), _article, _progressListener);
                        operation.start();
                        return operation;
                    }
                };

        OperationListItem setArticleSharedResources = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // Checks the same part as manifestJsonDownload, but without the upgrade case and
                // never during prefetch.
                return !_isPrefetch && !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override public Operation<OperationProgress> submitOperation() throws Exception {
                Operation operation = _operationFactory.createSetArticleSharedResourcesOperation(_article);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] {
                manifestJsonDownload,
                manifestJsonParse,
                sharedResourceDownloads,
                setArticleSharedResources
        };
    }

    /**
     * Uses the article id as the description.
     */
    @Override public String getThreadDescription() {
        return _article.getId();
    }
}
