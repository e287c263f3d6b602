/*
 * Holds the data for one article download: the article, its collection element, the operation to
 * run and the task type. It also holds a viewable index that can change after construction.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.signal.Signal;

class ArticleDownloadRequest {
    public final Article article;
    public final CollectionElement collectionElement;

    /**
     * Besides the handler, this is the only field that can change after construction. It is
     * volatile, so an index updated on one thread is seen by others, such as a task building its
     * toString.
     */
    public volatile int viewableIndex;

    public final Operation<OperationProgress> operation;
    public final ArticleDownloadFutureTask.DownloadTaskType type;

    private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

    public ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType type,
            CollectionElement collectionElement, Article article, int viewableIndex,
            Operation<OperationProgress> operation) {
        this.type = type;
        this.collectionElement = collectionElement;
        this.article = article;
        this.viewableIndex = viewableIndex;
        this.operation = operation;
    }

    public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> stateChangedHandler) {
        // The handler can be set only once; a second call throws IllegalStateException instead of
        // replacing the first.
        if(this.stateChangedHandler != null) {
            throw new IllegalStateException("Only set the state changed handler once");
        }
        this.stateChangedHandler = stateChangedHandler;
    }
}
