package au.com.zaldanor.radps.operation.prefetch;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Card;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationList;
import au.com.zaldanor.radps.operation.OperationProgress;

/**
 * Prepares what a browse page card opens, ahead of the tap: a collection that is only a shell is
 * refreshed; an article is prefetched, i.e. updated and its manifests downloaded and parsed (only
 * if it is entitled), without its content.
 */
public class PrefetchCardOperationList extends OperationList {
    private final CollectionElement _collectionElement;
    private final ContentElement<?> _contentElement;
    private final OperationFactory _operationFactory;

    public PrefetchCardOperationList(Card card, OperationFactory operationFactory) {
        this._collectionElement = card.getCollectionElement();
        this._contentElement = card.getContentElement();
        this._operationFactory = operationFactory;
    }

    @Override protected OperationListItem[] getItems() {
        OperationListItem collectionRefresh = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                return _contentElement instanceof Collection && _contentElement.isShell();
            }

            @Override public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation =
                        _operationFactory.createCollectionRefreshOperation((Collection) _contentElement);
                operation.start();
                return operation;
            }
        };

        OperationListItem articlePrefetch = new OperationListItem() {
            @Override public boolean needsToPerformOperation() {
                return _contentElement instanceof Article;
            }

            @Override public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createArticleUpdateAndDownloadOperationList(
                        _collectionElement.getCollection(), _collectionElement, (Article) _contentElement, true);
                operation.start();
                return operation;
            }
        };

        return new OperationListItem[] { collectionRefresh, articlePrefetch };
    }

    /**
     * The thread is described by the id of the card's content.
     */
    @Override public String getThreadDescription() {
        return _contentElement.getId();
    }
}
