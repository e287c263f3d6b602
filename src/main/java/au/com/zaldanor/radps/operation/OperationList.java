package au.com.zaldanor.radps.operation;

/**
 * An operation made of steps run one after another. Each item is asked, when its turn comes,
 * whether it is needed; a needed item submits (builds and starts) its operation and the list waits
 * for it. A failed step fails the list with the step's throwable, and the remaining steps are not
 * run. Cancel, pause and resume act on the list and on the step that is running.
 */
public abstract class OperationList extends Operation<OperationProgress>
{
	/**
	 * One step of the list.
	 */
	public interface OperationListItem
	{
		/**
		 * @return false to skip this step; checked when its turn comes.
		 */
		boolean needsToPerformOperation();

		/**
		 * @return the step's operation, already started.
		 */
		Operation<OperationProgress> submitOperation() throws Exception;
	}

	/**
	 * The step that is running, or null between steps.
	 */
	private volatile Operation<OperationProgress> _currentOperation = null;

	/**
	 * Held by pause and resume while they pass themselves on, and by doWork while it sets the step
	 * and brings it to the list's state, so a step is never left paused under a running list.
	 */
	private final Object _pauseLock = new Object();

	protected OperationList()
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	/**
	 * @return the steps, in the order they run.
	 */
	protected abstract OperationListItem[] getItems();

	@Override
	protected void doWork() throws Throwable
	{
		for (OperationListItem item : getItems())
		{
			checkForInterruption();

			if (!item.needsToPerformOperation())
			{
				continue;
			}

			final Operation<OperationProgress> operation = item.submitOperation();
			try
			{
				synchronized (_pauseLock)
				{
					_currentOperation = operation;
					// A cancel or pause that came while the step was being submitted reaches it here.
					if (isCancelRequested())
					{
						operation.cancel();
					}
					else if (getState() == OperationState.PAUSED)
					{
						operation.pause();
					}
				}
				operation.waitForCompletion();
			}
			finally
			{
				_currentOperation = null;
			}

			final OperationState state = operation.getState();
			if (state == OperationState.FAILED)
			{
				setState(OperationState.FAILED, operation.getThrowable());
				return;
			}
			else if (state == OperationState.CANCELLED)
			{
				setState(OperationState.CANCELLED, null);
				return;
			}
		}
	}

	@Override
	public boolean cancel()
	{
		if (super.cancel())
		{
			final Operation<OperationProgress> operation = _currentOperation;
			if (operation != null)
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
				final Operation<OperationProgress> operation = _currentOperation;
				if (operation != null)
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
				final Operation<OperationProgress> operation = _currentOperation;
				if (operation != null)
				{
					operation.resume();
				}
				return true;
			}
			return false;
		}
	}
}
