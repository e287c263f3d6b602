package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadManager;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTask;
import au.com.zaldanor.radps.downloadmanager.DpsDownloadTaskStatus;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.utils.NameValuePair;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An operation that downloads a set of files through the DpsDownloadManager: each into the temp
 * root, then moved to the same relative path under the destination root. doWork has the subclass
 * start its downloads (startDownloads), waits until all have succeeded, then calls
 * onOperationSuccess; the first failed download cancels the rest, calls onOperationFailure and fails
 * the operation with its throwable. Progress (when getOperationProgress gives one) is the bytes
 * received, published through updateProgress and the progress listener. Cancel and pause are
 * allowed by default and act on the downloads.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress>
{
	/**
	 * Receives the download progress of file list downloads, on a download thread.
	 */
	public interface DownloadTaskProgressListener
	{
		/**
		 * @param operation the download that made progress.
		 * @param progress its whole progress so far (bytes received out of the expected total).
		 */
		void onDownloadProgress(FileListDownloadOperation operation, OperationProgress progress);
	}

	protected SettingsService _settingsService;

	/**
	 * The source (file name relative to the roots) of each download task.
	 */
	protected final Map<DpsDownloadTask, String> _taskToSourceMap = new ConcurrentHashMap<DpsDownloadTask, String>();

	private final File _tempRoot;
	private final File _destRoot;
	private final DownloadTaskProgressListener _progressListener;
	private final DpsDownloadManager _downloadManager;

	/**
	 * Destination file to task, in the order the downloads were prepared. Also the lock the waiting
	 * doWork waits on.
	 */
	private final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<File, DpsDownloadTask>();
	private final List<DpsDownloadTask> _tasks = new ArrayList<DpsDownloadTask>();
	/**
	 * The tasks that succeeded and whose onDownloadTaskSuccess has run. Guarded by _pendingDownloads.
	 */
	private final Set<DpsDownloadTask> _succeededTasks = new HashSet<DpsDownloadTask>();

	/**
	 * Held by pause and resume while they pass themselves on to the tasks; guards _downloadsDone.
	 */
	private final Object _pauseLock = new Object();
	/**
	 * Set once every download has succeeded; pause is refused from then on.
	 */
	private boolean _downloadsDone = false;

	private volatile OperationProgress _operationProgress = null;

	private final DpsDownloadTask.Listener _taskListener = new DpsDownloadTask.Listener()
	{
		@Override
		public void onDownloadTaskProgress(DpsDownloadTask task)
		{
			reportProgress();
		}

		@Override
		public void onDownloadTaskStatusChanged(DpsDownloadTask task)
		{
			final boolean succeeded = task.getStatus() == DpsDownloadTaskStatus.SUCCEEDED;
			if (succeeded)
			{
				onDownloadTaskSuccess(task);
			}
			synchronized (_pendingDownloads)
			{
				// A task counts as done for waitForDownloads only once its success hook has run.
				if (succeeded)
				{
					_succeededTasks.add(task);
				}
				_pendingDownloads.notifyAll();
			}
		}
	};

	/**
	 * @param tempRoot where files are written while they download.
	 * @param destRoot where finished files are moved.
	 * @param progressListener also told about the progress; may be null.
	 * @param threadUtils not used by the downloads themselves.
	 * @param executor may be null; the downloads run on the download manager's threads.
	 */
	public FileListDownloadOperation(boolean isStateChanging, File tempRoot, File destRoot, DownloadTaskProgressListener progressListener,
	                                 DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor,
	                                 SettingsService settingsService) throws IOException
	{
		super(isStateChanging);
		_isCancelable = true;
		_isPausable = true;

		_tempRoot = tempRoot;
		_destRoot = destRoot;
		_progressListener = progressListener;
		_downloadManager = downloadManager;
		_settingsService = settingsService;
	}

	/**
	 * @return the model object whose files this operation downloads.
	 */
	protected abstract Purgeable getPurgeable();

	/**
	 * Prepares (and usually starts) the downloads with prepareAndStartDownload. Called by doWork.
	 */
	protected abstract void startDownloads() throws Exception;

	/**
	 * @param pendingDownloads every download prepared by startDownloads, by destination file.
	 * @return a progress whose maximum is the expected total in bytes, or null to report no
	 *         progress.
	 */
	protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

	/**
	 * Decides whether prepareAndStartDownload(baseUrl, source, md5, start) fetches a source.
	 */
	protected boolean shouldDownload(String source)
	{
		return true;
	}

	/**
	 * Called on a download thread as soon as one file is in place.
	 */
	protected void onDownloadTaskSuccess(DpsDownloadTask downloadTask)
	{
	}

	/**
	 * Called on the operation's thread once every file is in place.
	 */
	protected void onOperationSuccess() throws Throwable
	{
	}

	/**
	 * Called on the operation's thread when a download failed.
	 */
	protected void onOperationFailure()
	{
	}

	/**
	 * Downloads source, resolved against baseUrl (see SettingsService.createDeliveryUrl), to the
	 * same relative path under the temp and destination roots, unless shouldDownload(source) is
	 * false.
	 *
	 * @return the task, or null if the source is not to be downloaded.
	 */
	protected DpsDownloadTask prepareAndStartDownload(String baseUrl, String source, String md5, boolean start) throws IOException
	{
		if (!shouldDownload(source))
		{
			return null;
		}
		return prepareAndStartDownload(_settingsService.createDeliveryUrl(baseUrl, source), _tempRoot, _destRoot, source, md5, null, start);
	}

	/**
	 * Downloads url to fileName under tempRoot, then moves it to fileName under destRoot.
	 *
	 * @param md5 the expected md5, or null for no check.
	 * @param headers request headers, or null.
	 * @param start false to only prepare the download; doWork starts it after startDownloads.
	 * @return the task; its source is fileName.
	 */
	protected DpsDownloadTask prepareAndStartDownload(String url, File tempRoot, File destRoot, String fileName, String md5,
	                                                  List<NameValuePair> headers, boolean start) throws IOException
	{
		final File destFile = new File(destRoot, fileName);
		final DpsDownloadTask task = _downloadManager.createTask(url, new File(tempRoot, fileName), destFile, md5, headers, _taskListener);
		_taskToSourceMap.put(task, fileName);
		synchronized (_pendingDownloads)
		{
			_pendingDownloads.put(destFile, task);
			_tasks.add(task);
		}

		// While paused, the task waits for resume; a cancel that came first leaves it unstarted.
		if (start && getState() == OperationState.ACTIVE && !isCancelRequested())
		{
			_downloadManager.start(task);
		}
		return task;
	}

	@Override
	protected void doWork() throws Throwable
	{
		try
		{
			startDownloads();
		}
		catch (Throwable t)
		{
			// The downloads started before the failure do not keep running.
			for (DpsDownloadTask task : getTasks())
			{
				_downloadManager.cancel(task);
			}
			throw t;
		}
		checkForInterruption();

		for (DpsDownloadTask task : getTasks())
		{
			// Only acts on the tasks not started yet.
			_downloadManager.start(task);
		}

		final HashMap<File, DpsDownloadTask> pendingDownloads;
		synchronized (_pendingDownloads)
		{
			pendingDownloads = new HashMap<File, DpsDownloadTask>(_pendingDownloads);
		}
		_operationProgress = getOperationProgress(pendingDownloads);
		reportProgress();

		final DpsDownloadTask failedTask = waitForDownloads();
		if (failedTask != null)
		{
			for (DpsDownloadTask task : getTasks())
			{
				_downloadManager.cancel(task);
			}
			DpsLog.w(DpsLogCategory.DELIVERY, "File download of %s failed at %s", getThreadDescription(), failedTask.getUrl());
			onOperationFailure();
			throw failedTask.getThrowable();
		}

		// A pause accepted from now on would leave a subclass's doWork in the PAUSED state after
		// super.doWork; one accepted before waits here for its resume.
		synchronized (_pauseLock)
		{
			_downloadsDone = true;
		}
		checkForInterruption();
		onOperationSuccess();
	}

	@Override
	public boolean cancel()
	{
		if (super.cancel())
		{
			for (DpsDownloadTask task : getTasks())
			{
				_downloadManager.cancel(task);
			}
			synchronized (_pendingDownloads)
			{
				_pendingDownloads.notifyAll();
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
			if (!_downloadsDone && super.pause())
			{
				for (DpsDownloadTask task : getTasks())
				{
					_downloadManager.pause(task);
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
				for (DpsDownloadTask task : getTasks())
				{
					_downloadManager.resume(task);
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Waits until every download succeeded, one failed, or the operation was cancelled (then it
	 * throws).
	 *
	 * @return the first failed task, or null when all succeeded.
	 */
	private DpsDownloadTask waitForDownloads() throws InterruptedException
	{
		synchronized (_pendingDownloads)
		{
			while (!isCancelRequested())
			{
				boolean allSucceeded = true;
				for (DpsDownloadTask task : _tasks)
				{
					final DpsDownloadTaskStatus status = task.getStatus();
					if (status == DpsDownloadTaskStatus.FAILED)
					{
						return task;
					}
					allSucceeded &= _succeededTasks.contains(task);
				}
				if (allSucceeded)
				{
					return null;
				}
				_pendingDownloads.wait();
			}
		}
		checkForInterruption();
		return null;
	}

	/**
	 * Sets the bytes received so far on the progress and publishes it.
	 */
	private void reportProgress()
	{
		final OperationProgress progress = _operationProgress;
		if (progress == null)
		{
			return;
		}

		long bytes = 0;
		for (DpsDownloadTask task : getTasks())
		{
			bytes += task.getBytesDownloaded();
		}
		progress.setCurrentProgress(Math.min(bytes, progress.getMaxProgress()));

		updateProgress(progress);
		if (_progressListener != null)
		{
			_progressListener.onDownloadProgress(this, progress);
		}
	}

	private List<DpsDownloadTask> getTasks()
	{
		synchronized (_pendingDownloads)
		{
			return new ArrayList<DpsDownloadTask>(_tasks);
		}
	}
}
