/*
 * Wraps an ArticleDownloadRequest in a FutureTask whose body resumes the request's operation,
 * blocks until that operation completes and returns it as the task result. Tasks are made only
 * through create. clone builds a fresh task over the same request, because a FutureTask runs at
 * most once.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>>
        implements Cloneable {
    public final ArticleDownloadRequest request;

    private ArticleDownloadFutureTask(ArticleDownloadRequest request,
            Callable<Operation<OperationProgress>> callable) {
        super(callable);
        this.request = request;
    }

    /**
     * Example: article id "a1", chunk id 4 and viewable index 2 give "[article:a1,
     * articleIndex:4.2, type:ARTICLE]".
     */
    @Override public String toString() {
        return "["
                + "article:"
                + request.article.getId()
                + ", "
                + "articleIndex:"
                + request.collectionElement.getChunkId()
                + "."
                + request.viewableIndex
                + ", type:"
                + request.type
                + "]";
    }

    public static enum DownloadTaskType {
        ARTICLE,
    }

    public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {
        Callable<Operation<OperationProgress>> callable =
                new Callable<Operation<OperationProgress>>() {
                    @Override public Operation<OperationProgress> call() throws Exception {
                        // An interrupt while waiting is swallowed and the operation is returned as
                        // it stands, so callers must check its state rather than assume it
                        // finished.
                        try {
                            request.operation.resume();
                            request.operation.waitForCompletion();
                        } catch (InterruptedException ignore) {
                        }
                        return request.operation;
                    }
                };
        return new ArticleDownloadFutureTask(request, callable);
    }

    @Override public ArticleDownloadFutureTask clone() {
        return create(request);
    }
}
