/*
 * Splits the work of bringing one article onto the device into two bucket items: one downloads and
 * parses the article itself, and the other downloads its shared resources. Each item checks the
 * article's stored state to report whether its work is still needed. When asked to submit, it
 * builds an operation list through the injected factory, starts it and returns it. The factory is
 * field-injected, so it is null until Dagger has injected this object, and submitting an item
 * before then would fail.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.FileListDownloadProgress;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationBucket;
import au.com.zaldanor.radps.operation.OperationFactory;

import javax.inject.Inject;

/**
 * An OperationBucket that downloads and parses an article, then downloads its shared resources.
 *
 * 
 */
public class ArticleDownloadAndParseOperationBucket extends OperationBucket
{
    @Inject OperationFactory _operationFactory;

    private final CollectionElement _collectionElement;
    private final Article _article;
    private final boolean _isPrefetch;

    public ArticleDownloadAndParseOperationBucket(final CollectionElement collectionElement, final Article article, boolean isPrefetch)
    {
        _collectionElement = collectionElement;
        _article = article;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
            final OperationBucketItem articleDownloadAndParse = new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation()
                {
                    // Work is needed while the article is either not installed or not yet parsed;
                    // only when both hold is this item skipped.
                    return !_article.isInstalled(false) || !_article.isParsed();
                }

                @Override
                public Operation submitOperation(final FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
                {
                    Operation op = _operationFactory.createArticleDownloadAndParseOperationList(_article, _collectionElement, listener, _isPrefetch);
                    // The operation is started here before it is returned, so the caller receives
                    // one that is already running.
                    op.start();
                    return op;
                }
            };

            final OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation()
                {
                    // Checks only the SHARED_RESOURCE_OBJECTS download part, independently of the
                    // parse state that the first item checks.
                    return !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
                }

                @Override
                public Operation submitOperation(final FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
                {
                    Operation op = _operationFactory.createArticleSharedResourcesDownloadOperationList(_article, _collectionElement, listener, _isPrefetch);
                    op.start();
                    return op;
                }
            };

            // The items are listed with the article download and parse first and the shared
            // resources second.
            final OperationBucketItem[] items = { articleDownloadAndParse, sharedResourceDownloadAndParse };

            return items;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        return null;
    }

    @Override
    protected void onOperationSuccess()
    {
        // Do Nothing
    }

    @Override
    protected void onOperationFailure()
    {
        // Do Nothing
    }
    
    @Override
    public String getThreadDescription()
    {
        return _article.getId();
    }
}
