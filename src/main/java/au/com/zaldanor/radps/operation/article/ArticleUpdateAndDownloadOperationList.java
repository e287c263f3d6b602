/*
 * Builds the two-step work list that first brings an article up to date and then downloads and
 * parses it. Each item checks the Article's state and, when needed, asks the OperationFactory for
 * a nested operation, starts it and returns it. Both collaborators are field-injected, so an
 * instance must go through member injection before its items are checked or submitted.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class ArticleUpdateAndDownloadOperationList extends OperationList {
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject OperationFactory _operationFactory;

    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final Article _article;

    private final boolean _isPrefetch;

    public ArticleUpdateAndDownloadOperationList(Collection collection,
            CollectionElement collectionElement, Article article, boolean isPrefetch) {
        this._collection = collection;
        this._collectionElement = collectionElement;
        this._article = article;
        this._isPrefetch = isPrefetch;
    }

    @Override protected OperationListItem[] getItems() {
        OperationListItem articleUpdate = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // A shell article always needs the update; otherwise ArticleViewUtils decides for
                // this article in this collection.
                return _article.isShell() ||
                        _articleViewUtils.needsUpdateOperation(_article, _collection);
            }

            @Override public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException {
                Operation
                        operation =
                        _operationFactory.createArticleUpdateOperationList(_article, _collection);
                operation.start();
                return operation;
            }
        };

        OperationListItem articleDownload = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // Both halves must hold: the article is not installed or not parsed, and either
                // this is not a prefetch or the article is entitled. Example: a prefetch of an
                // unentitled, uninstalled article returns false, so nothing is downloaded.
                return (!_article.isInstalled(true) || !_article.isParsed()) &&
                        (!_isPrefetch || _article.isEntitled());
            }

            @Override public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException {
                // The prefetch flag is passed on to the bucket the factory builds.
                Operation operation = _operationFactory.createArticleDownloadAndParseOperationBucket(_article,
                        _collectionElement, _isPrefetch);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] { articleUpdate, articleDownload };
    }
}
