package au.com.zaldanor.radps.operation;

/**
 * Progress of file downloads, counted in bytes.
 */
public class FileListDownloadProgress extends OperationProgress
{
	public FileListDownloadProgress(int maxProgress)
	{
		super(maxProgress);
	}
}
