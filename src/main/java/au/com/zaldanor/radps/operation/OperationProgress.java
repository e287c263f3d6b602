package au.com.zaldanor.radps.operation;

/**
 * How far an operation has got: a current value out of a maximum, in whatever unit the operation
 * counts (bytes, items). The maximum is set by the subclass constructor.
 */
public class OperationProgress
{
	private volatile long _currentProgress = 0;
	private volatile long _maxProgress;

	protected OperationProgress(long maxProgress)
	{
		_maxProgress = maxProgress;
	}

	public long getCurrentProgress()
	{
		return _currentProgress;
	}

	public void setCurrentProgress(long currentProgress)
	{
		_currentProgress = currentProgress;
	}

	public long getMaxProgress()
	{
		return _maxProgress;
	}

	public void setMaxProgress(long maxProgress)
	{
		_maxProgress = maxProgress;
	}

	@Override
	public String toString()
	{
		return _currentProgress + "/" + _maxProgress;
	}
}
