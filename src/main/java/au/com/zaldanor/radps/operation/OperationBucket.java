package au.com.zaldanor.radps.operation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An operation made of items run together. Every needed item submits (builds and starts) its
 * operation with a progress listener of the bucket's own, and the bucket waits for all of them,
 * adding up their download progress. A failed item fails the bucket with that item's throwable,
 * once all items have ended. Cancel, pause and resume act on the bucket and on all its items.
 */
public abstract class OperationBucket extends Operation<OperationProgress>
{
	/**
	 * One item of the bucket.
	 */
	public interface OperationBucketItem
	{
		/**
		 * @return false to leave this item out.
		 */
		boolean needsToPerformOperation();

		/**
		 * @param listener the bucket's listener, to pass on to the item's file downloads.
		 * @return the item's operation, already started.
		 */
		Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
	}

	/**
	 * The submitted operations, in item order. The list is its own lock.
	 */
	private final List<Operation> _operations = new ArrayList<Operation>();

	/**
	 * Held by pause and resume while they pass themselves on, and by doWork while it adds an item
	 * and brings it to the bucket's state, so an item is never left paused under a running bucket.
	 */
	private final Object _pauseLock = new Object();

	/**
	 * Latest progress of each file download reporting to this bucket, and the sum handed to
	 * updateProgress. Guarded by _progressListener.
	 */
	private final Map<FileListDownloadOperation, long[]> _downloadProgress = new IdentityHashMap<FileListDownloadOperation, long[]>();
	private FileListDownloadProgress _progress = null;
	private long _initialCurrentProgress = 0;
	private long _initialMaxProgress = 0;

	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener = new FileListDownloadOperation.DownloadTaskProgressListener()
	{
		@Override
		public void onDownloadProgress(FileListDownloadOperation operation, OperationProgress progress)
		{
			FileListDownloadProgress sum;
			synchronized (this)
			{
				_downloadProgress.put(operation, new long[] { progress.getCurrentProgress(), progress.getMaxProgress() });

				long current = _initialCurrentProgress;
				long max = _initialMaxProgress;
				for (long[] values : _downloadProgress.values())
				{
					current += values[0];
					max += values[1];
				}
				if (_progress == null)
				{
					_progress = new FileListDownloadProgress(0);
				}
				_progress.setMaxProgress(max);
				_progress.setCurrentProgress(current);
				sum = _progress;
			}
			updateProgress(sum);
		}
	};

	protected OperationBucket()
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	/**
	 * @return the items; all needed ones run together.
	 */
	protected abstract OperationBucketItem[] getItems();

	/**
	 * @return progress to start the sum from, or null to start from nothing.
	 */
	protected FileListDownloadProgress getInitialDownloadProgress()
	{
		return null;
	}

	/**
	 * Called on the bucket's thread once every item has completed.
	 */
	protected void onOperationSuccess()
	{
	}

	/**
	 * Called on the bucket's thread when an item failed or could not be submitted.
	 */
	protected void onOperationFailure()
	{
	}

	@Override
	protected void doWork() throws Throwable
	{
		final FileListDownloadProgress initialProgress = getInitialDownloadProgress();
		if (initialProgress != null)
		{
			synchronized (_progressListener)
			{
				_initialCurrentProgress = initialProgress.getCurrentProgress();
				_initialMaxProgress = initialProgress.getMaxProgress();
			}
			updateProgress(initialProgress);
		}

		Throwable submitThrowable = null;
		for (OperationBucketItem item : getItems())
		{
			try
			{
				checkForInterruption();
				if (!item.needsToPerformOperation())
				{
					continue;
				}

				final Operation operation = item.submitOperation(_progressListener);
				synchronized (_pauseLock)
				{
					synchronized (_operations)
					{
						_operations.add(operation);
					}
					// A cancel or pause that came while the item was being submitted reaches it here.
					if (isCancelRequested())
					{
						operation.cancel();
					}
					else if (getState() == OperationState.PAUSED)
					{
						operation.pause();
					}
				}
			}
			catch (Throwable t)
			{
				submitThrowable = t;
				break;
			}
		}

		// Items already submitted run to their end, even when a later one could not be submitted.
		for (Operation operation : getOperations())
		{
			operation.waitForCompletion();
		}

		if (submitThrowable != null)
		{
			if (!isCancelRequested())
			{
				onOperationFailure();
			}
			throw submitThrowable;
		}

		for (Operation operation : getOperations())
		{
			if (operation.getState() == OperationState.FAILED)
			{
				onOperationFailure();
				setState(OperationState.FAILED, operation.getThrowable());
				return;
			}
		}

		checkForInterruption();

		for (Operation operation : getOperations())
		{
			if (operation.getState() == OperationState.CANCELLED)
			{
				setState(OperationState.CANCELLED, null);
				return;
			}
		}

		onOperationSuccess();
	}

	@Override
	public boolean cancel()
	{
		if (super.cancel())
		{
			for (Operation operation : getOperations())
			{
				operation.cancel();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean pause()
	{
		synchronized (_pauseLock)
		{
			if (super.pause())
			{
				for (Operation operation : getOperations())
				{
					operation.pause();
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean resume()
	{
		synchronized (_pauseLock)
		{
			if (super.resume())
			{
				for (Operation operation : getOperations())
				{
					operation.resume();
				}
				return true;
			}
			return false;
		}
	}

	private List<Operation> getOperations()
	{
		synchronized (_operations)
		{
			return new ArrayList<Operation>(_operations);
		}
	}
}
