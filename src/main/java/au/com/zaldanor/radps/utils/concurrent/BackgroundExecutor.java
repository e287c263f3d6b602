package au.com.zaldanor.radps.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs short background jobs off the main thread. The pool grows as needed, so a job may wait for
 * other jobs it queued (LayoutRefreshOperation does) without starving them. Only one instance is kept
 * per object graph.
 */
@Singleton
public class BackgroundExecutor implements Executor
{
	private final ExecutorService _executor;

	@Inject
	public BackgroundExecutor()
	{
		_executor = Executors.newCachedThreadPool(new BackgroundThreadFactory("BackgroundExecutor"));
	}

	@Override
	public void execute(Runnable runnable)
	{
		_executor.execute(runnable);
	}
}
