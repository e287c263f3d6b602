package au.com.zaldanor.radps.downloadmanager;

/**
 * The states of a {@link DpsDownloadTask}. SUCCEEDED, FAILED and CANCELLED are final.
 */
public enum DpsDownloadTaskStatus
{
	/**
	 * Created, not started yet.
	 */
	PENDING,
	/**
	 * Queued or downloading.
	 */
	RUNNING,
	/**
	 * Stopped until resumed; a resumed task downloads the file again from the start.
	 */
	PAUSED,
	/**
	 * The file is at its destination.
	 */
	SUCCEEDED,
	FAILED,
	CANCELLED
}
