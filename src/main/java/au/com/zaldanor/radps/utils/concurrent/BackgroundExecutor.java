package au.com.zaldanor.radps.utils.concurrent;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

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
		_executor = Executors.newCachedThreadPool(new ThreadFactory()
		{
			private final AtomicInteger _count = new AtomicInteger();

			@Override
			public Thread newThread(final Runnable runnable)
			{
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						runnable.run();
					}
				}, "BackgroundExecutor-" + _count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	@Override
	public void execute(Runnable runnable)
	{
		_executor.execute(runnable);
	}
}
