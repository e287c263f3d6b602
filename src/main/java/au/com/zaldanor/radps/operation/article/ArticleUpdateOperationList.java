package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.collectionview.controller.ArticleViewUtils;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Brings an article up to date before its download: a shell article (only its link is known) is
 * refreshed from the delivery service, then a protected article gets its product ids, which the
 * entitlement check of its download needs.
 */
public class ArticleUpdateOperationList extends OperationList {
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject OperationFactory _operationFactory;

    private final Article _article;
    private final Collection _collection;

    public ArticleUpdateOperationList(Article article, Collection collection) {
        this._article = article;
        this._collection = collection;
    }

    @Override protected OperationListItem[] getItems() {
        OperationListItem articleRefresh = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                return _article.isShell();
            }

            @Override public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createEntityRefreshOperation(_article);
                operation.start();
                return operation;
            }
        };

        OperationListItem productIdsRefresh = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                // Checked after the refresh, which may have brought the access state, the product ids
                // or their link.
                return _articleViewUtils.needsUpdateOperation(_article, _collection);
            }

            @Override public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createRefreshProductIdsOperation(_article);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] { articleRefresh, productIdsRefresh };
    }

    /**
     * The thread is described by the article id alone.
     */
    @Override public String getThreadDescription() {
        return _article.getId();
    }
}
