package au.com.zaldanor.radps.utils.concurrent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a fixed number of background threads, highest priority first. Priorities follow
 * P's natural order: the smaller value (for an enum, the earlier constant) runs first, and tasks of
 * equal priority run in the order they were first scheduled.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable>
{
	private final ExecutorService _workers;

	/**
	 * Guards the queue, the queued-entry map, the running set and the sequence counter.
	 */
	private final Object _lock = new Object();
	private final PriorityQueue<Entry<P, T>> _queue = new PriorityQueue<Entry<P, T>>();
	private final Map<T, Entry<P, T>> _queued = new HashMap<T, Entry<P, T>>();
	private final Set<T> _running = new HashSet<T>();
	private long _sequence = 0;

	public PrioritizedTaskScheduler(int threadCount)
	{
		_workers = Executors.newFixedThreadPool(threadCount, new BackgroundThreadFactory("PrioritizedTaskScheduler"));
	}

	/**
	 * Queues the task at the given priority. A task that is still queued is moved to the new priority
	 * (keeping its place among tasks of that priority by first scheduling); a task that is running now
	 * is left alone.
	 */
	public void schedule(T task, P priority)
	{
		synchronized (_lock)
		{
			if (_running.contains(task))
				return;

			Entry<P, T> entry = _queued.remove(task);
			if (entry != null)
			{
				_queue.remove(entry);
				entry = new Entry<P, T>(task, priority, entry.sequence);
				_queued.put(task, entry);
				_queue.add(entry);
				return;
			}

			entry = new Entry<P, T>(task, priority, _sequence++);
			_queued.put(task, entry);
			_queue.add(entry);
		}

		// One worker turn per queued task; the turn takes whichever task is first when it starts.
		_workers.execute(_runNext);
	}

	private final Runnable _runNext = new Runnable()
	{
		@Override
		public void run()
		{
			T task;
			synchronized (_lock)
			{
				Entry<P, T> entry = _queue.poll();
				if (entry == null)
					return;
				task = entry.task;
				_queued.remove(task);
				_running.add(task);
			}

			try
			{
				task.run();
			}
			finally
			{
				synchronized (_lock)
				{
					_running.remove(task);
				}
			}
		}
	};

	private static final class Entry<P extends Comparable<? super P>, T> implements Comparable<Entry<P, T>>
	{
		final T task;
		final P priority;
		final long sequence;

		Entry(T task, P priority, long sequence)
		{
			this.task = task;
			this.priority = priority;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(Entry<P, T> other)
		{
			int result = priority.compareTo(other.priority);
			if (result == 0)
				result = sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
			return result;
		}
	}
}
