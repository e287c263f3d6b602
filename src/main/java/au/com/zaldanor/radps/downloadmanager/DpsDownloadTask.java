package au.com.zaldanor.radps.downloadmanager;

import au.com.zaldanor.radps.utils.NameValuePair;

import com.squareup.okhttp.Call;

import java.io.File;
import java.util.List;

/**
 * One file download: a GET of a URL into a temporary file, checked against its md5 when one is
 * given, then moved to its destination. Created and run by {@link DpsDownloadManager}; compared by
 * identity.
 */
public class DpsDownloadTask
{
	/**
	 * Told about a task's progress and status changes, on the download thread.
	 */
	public interface Listener
	{
		void onDownloadTaskProgress(DpsDownloadTask task);

		void onDownloadTaskStatusChanged(DpsDownloadTask task);
	}

	private final String _url;
	private final File _tempFile;
	private final File _destinationFile;
	private final String _md5;
	private final List<NameValuePair> _headers;
	private final Listener _listener;

	/**
	 * Held by the thread that downloads, so a task restarted after a pause never has two downloads
	 * writing its temporary file.
	 */
	final Object _runLock = new Object();

	// Guarded by this.
	private DpsDownloadTaskStatus _status = DpsDownloadTaskStatus.PENDING;
	private Throwable _throwable = null;
	private Call _call = null;
	/**
	 * Counts the starts; a download thread whose attempt is no longer current stops.
	 */
	private int _attempt = 0;

	private volatile long _bytesDownloaded = 0;

	DpsDownloadTask(String url, File tempFile, File destinationFile, String md5, List<NameValuePair> headers, Listener listener)
	{
		_url = url;
		_tempFile = tempFile;
		_destinationFile = destinationFile;
		_md5 = md5;
		_headers = headers;
		_listener = listener;
	}

	public String getUrl()
	{
		return _url;
	}

	public synchronized DpsDownloadTaskStatus getStatus()
	{
		return _status;
	}

	/**
	 * @return why the task FAILED, or null.
	 */
	public synchronized Throwable getThrowable()
	{
		return _throwable;
	}

	/**
	 * @return bytes received by the current (or last) attempt.
	 */
	public long getBytesDownloaded()
	{
		return _bytesDownloaded;
	}

	@Override
	public String toString()
	{
		return "DpsDownloadTask[" + _url + " -> " + _destinationFile + "]";
	}

	File getTempFile()
	{
		return _tempFile;
	}

	File getDestinationFile()
	{
		return _destinationFile;
	}

	String getMd5()
	{
		return _md5;
	}

	List<NameValuePair> getHeaders()
	{
		return _headers;
	}

	Listener getListener()
	{
		return _listener;
	}

	void addBytesDownloaded(long count)
	{
		_bytesDownloaded += count;
	}

	/**
	 * Moves the task to RUNNING from one of the given states.
	 *
	 * @return the new attempt number, or -1 if the task was in none of them.
	 */
	synchronized int begin(DpsDownloadTaskStatus... from)
	{
		for (DpsDownloadTaskStatus status : from)
		{
			if (_status == status)
			{
				_status = DpsDownloadTaskStatus.RUNNING;
				_bytesDownloaded = 0;
				return ++_attempt;
			}
		}
		return -1;
	}

	/**
	 * Stops the current attempt (its HTTP call is cancelled) and moves the task to the given state.
	 *
	 * @return true unless the task had already ended.
	 */
	synchronized boolean stop(DpsDownloadTaskStatus to, DpsDownloadTaskStatus... from)
	{
		for (DpsDownloadTaskStatus status : from)
		{
			if (_status == status)
			{
				_status = to;
				_attempt++;
				if (_call != null)
				{
					_call.cancel();
					_call = null;
				}
				return true;
			}
		}
		return false;
	}

	synchronized boolean isCurrent(int attempt)
	{
		return _status == DpsDownloadTaskStatus.RUNNING && _attempt == attempt;
	}

	/**
	 * Records the HTTP call of an attempt, so stop can cancel it.
	 *
	 * @return false if the attempt is no longer current.
	 */
	synchronized boolean setCall(int attempt, Call call)
	{
		if (!isCurrent(attempt))
		{
			return false;
		}
		_call = call;
		return true;
	}

	/**
	 * Ends the attempt with SUCCEEDED or FAILED.
	 *
	 * @return false if the attempt was no longer current, which leaves the task as it is.
	 */
	synchronized boolean end(int attempt, DpsDownloadTaskStatus status, Throwable throwable)
	{
		if (!isCurrent(attempt))
		{
			return false;
		}
		_status = status;
		_throwable = throwable;
		_call = null;
		return true;
	}
}
