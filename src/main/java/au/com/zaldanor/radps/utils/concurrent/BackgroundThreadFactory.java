package au.com.zaldanor.radps.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads of this package's pools: named by a prefix and a count, e.g.
 * "BackgroundExecutor-1", and run at background priority.
 */
final class BackgroundThreadFactory implements ThreadFactory
{
	private final String _namePrefix;
	private final AtomicInteger _count = new AtomicInteger();

	BackgroundThreadFactory(String namePrefix)
	{
		_namePrefix = namePrefix;
	}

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
		}, _namePrefix + "-" + _count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
