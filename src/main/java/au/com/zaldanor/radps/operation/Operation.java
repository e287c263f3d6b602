package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.operation.exceptions.OperationException;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;

import java.util.concurrent.CancellationException;

/**
 * Base of every background job (download, refresh, purge, sign-in...). Built by OperationFactory,
 * which injects it, calls postConstruct and sets its owner; nothing runs until start() or resume().
 * doWork then runs on a thread of its own.
 * <p/>
 * A new operation is PAUSED until it is started, then ACTIVE, and it ends COMPLETED, FAILED or
 * CANCELLED: FAILED when doWork throws (or a subclass sets FAILED while doWork runs), CANCELLED when
 * it was cancelled. Cancel and pause act only where the subclass turns on _isCancelable or
 * _isPausable; doWork honours them through checkForInterruption.
 *
 * @param <P> the progress type, OperationProgress or Void.
 */
public abstract class Operation<P>
{
	/**
	 * Thrown when an operation that was already started (or has ended) is started again.
	 */
	public static class DoubleStartException extends OperationException
	{
		public DoubleStartException(String message)
		{
			super(message);
		}
	}

	/**
	 * Whether cancel() may act. Off unless the subclass turns it on in its constructor.
	 */
	protected boolean _isCancelable = false;

	/**
	 * Whether pause() may act. Off unless the subclass turns it on in its constructor.
	 */
	protected boolean _isPausable = false;

	/**
	 * This operation's key, passed as the first argument of the model setters. A state-changing
	 * operation hands it to its owner (see OperationOwner), so the owner can accept writes from it.
	 */
	protected final Object _key = new Object();

	private final boolean _isStateChanging;

	/**
	 * Guards the fields below; waiters (waitForCompletion, a paused doWork) wait on it.
	 */
	private final Object _lock = new Object();
	private OperationState _state = OperationState.PAUSED;
	private Throwable _throwable = null;
	private boolean _started = false;
	private boolean _cancelRequested = false;
	private boolean _done = false;

	private volatile P _progress = null;
	private volatile Object _owner = null;
	private volatile boolean _addedToOwner = false;

	private final SignalFactory.SignalImpl<Operation<P>> _stateChangedSignal = new SignalFactory.SignalImpl<Operation<P>>();
	private final SignalFactory.SignalImpl<Operation<P>> _progressSignal = new SignalFactory.SignalImpl<Operation<P>>();
	private final SignalFactory.SignalImpl<Operation<P>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<P>>();
	private final SignalFactory.SignalImpl<Operation<P>> _removedSignal = new SignalFactory.SignalImpl<Operation<P>>();

	/**
	 * @param isStateChanging true if doWork writes its owner's state (through the setters that take
	 *            _key).
	 */
	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
	}

	/**
	 * Called by OperationFactory after member injection and before setOwner. Subclasses that need
	 * injected fields for their setup override it.
	 */
	public void postConstruct()
	{
	}

	/**
	 * Same as setOwner(owner, false).
	 */
	public void setOwner(Object owner)
	{
		setOwner(owner, false);
	}

	/**
	 * @param owner the model object this operation works for.
	 * @param addToOwner true to tell an owner that is an OperationOwner about this operation now and
	 *            again once it is done; the owner then gets the key if the operation is
	 *            state-changing.
	 */
	public void setOwner(Object owner, boolean addToOwner)
	{
		_owner = owner;
		if (addToOwner && owner instanceof OperationOwner)
		{
			_addedToOwner = true;
			((OperationOwner) owner).addOperation(this, _isStateChanging ? _key : null);
		}
	}

	/**
	 * The work itself. Runs once, on the operation's own thread.
	 */
	protected abstract void doWork() throws Throwable;

	/**
	 * Names the operation's thread; subclasses usually return the id of what they work on.
	 */
	public String getThreadDescription()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Starts doWork on a new thread.
	 *
	 * @throws DoubleStartException if the operation was already started or has ended.
	 */
	public void start() throws DoubleStartException
	{
		synchronized (_lock)
		{
			if (_started)
			{
				throw new DoubleStartException("Operation already started: " + this);
			}
			_started = true;
			_state = OperationState.ACTIVE;
		}
		_stateChangedSignal.dispatch(this);

		final Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				runWork();
			}
		}, "Operation " + getClass().getSimpleName() + " " + getThreadDescription());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Resumes a paused operation, or starts one that was not started yet.
	 *
	 * @return true if the operation was resumed or started.
	 */
	public boolean resume()
	{
		boolean notStarted;
		synchronized (_lock)
		{
			notStarted = !_started;
			if (!notStarted)
			{
				if (_done || _cancelRequested || _state != OperationState.PAUSED)
				{
					return false;
				}
				_state = OperationState.ACTIVE;
				_lock.notifyAll();
			}
		}

		if (notStarted)
		{
			try
			{
				start();
			}
			catch (DoubleStartException e)
			{
				// started by another caller in the meantime
				return false;
			}
			return true;
		}

		_stateChangedSignal.dispatch(this);
		return true;
	}

	/**
	 * Pauses a running operation that allows it. doWork stops at its next checkForInterruption until
	 * resumed.
	 *
	 * @return true if the operation was paused.
	 */
	public boolean pause()
	{
		synchronized (_lock)
		{
			if (!_isPausable || !_started || _done || _cancelRequested || _state != OperationState.ACTIVE)
			{
				return false;
			}
			_state = OperationState.PAUSED;
		}
		_stateChangedSignal.dispatch(this);
		return true;
	}

	/**
	 * Cancels an operation that allows it. One not started yet ends CANCELLED at once; a running one
	 * ends CANCELLED when doWork returns or throws (checkForInterruption throws from now on).
	 *
	 * @return true if the cancel was accepted.
	 */
	public boolean cancel()
	{
		boolean endNow;
		synchronized (_lock)
		{
			if (!_isCancelable || _done || _cancelRequested)
			{
				return false;
			}
			_cancelRequested = true;
			endNow = !_started;
			if (endNow)
			{
				_started = true;
				_state = OperationState.CANCELLED;
				_done = true;
			}
			_lock.notifyAll();
		}

		if (endNow)
		{
			dispatchEnd();
		}
		return true;
	}

	/**
	 * Blocks until the operation has ended (COMPLETED, FAILED or CANCELLED).
	 */
	public void waitForCompletion() throws InterruptedException
	{
		synchronized (_lock)
		{
			while (!_done)
			{
				_lock.wait();
			}
		}
	}

	public OperationState getState()
	{
		synchronized (_lock)
		{
			return _state;
		}
	}

	/**
	 * @return what made the operation fail, or null.
	 */
	public Throwable getThrowable()
	{
		synchronized (_lock)
		{
			return _throwable;
		}
	}

	/**
	 * @return true once the operation has ended: COMPLETED, FAILED or CANCELLED.
	 */
	public boolean isDone()
	{
		synchronized (_lock)
		{
			return _done;
		}
	}

	/**
	 * @return the progress last passed to updateProgress, or null.
	 */
	public P getProgress()
	{
		return _progress;
	}

	/**
	 * Dispatched on every state change, on the thread that made it.
	 */
	public Signal<Operation<P>> getStateChangedSignal()
	{
		return _stateChangedSignal;
	}

	/**
	 * Dispatched by updateProgress.
	 */
	public Signal<Operation<P>> getProgressSignal()
	{
		return _progressSignal;
	}

	/**
	 * Dispatched once the operation has ended and its final state and throwable are set.
	 */
	public Signal<Operation<P>> getWorkDoneSignal()
	{
		return _workDoneSignal;
	}

	/**
	 * Dispatched last, once the operation has ended and left its owner.
	 */
	public Signal<Operation<P>> getRemovedSignal()
	{
		return _removedSignal;
	}

	/**
	 * Sets the state while doWork runs, e.g. FAILED from a callback thread. A FAILED or CANCELLED
	 * state set here is kept when doWork returns. Ignored once the operation has ended.
	 */
	protected void setState(OperationState state, Throwable throwable)
	{
		synchronized (_lock)
		{
			if (_done)
			{
				return;
			}
			_state = state;
			_throwable = throwable;
			_lock.notifyAll();
		}
		_stateChangedSignal.dispatch(this);
	}

	/**
	 * Publishes the progress: keeps it for getProgress and dispatches the progress signal.
	 */
	protected void updateProgress(P progress)
	{
		_progress = progress;
		_progressSignal.dispatch(this);
	}

	/**
	 * Called by doWork between steps: waits while the operation is paused and throws once it is
	 * cancelled.
	 *
	 * @throws CancellationException if the operation was cancelled.
	 * @throws InterruptedException if the thread was interrupted while paused.
	 */
	protected void checkForInterruption() throws InterruptedException
	{
		synchronized (_lock)
		{
			while (_state == OperationState.PAUSED && !_cancelRequested)
			{
				_lock.wait();
			}
			if (_cancelRequested)
			{
				throw new CancellationException("Operation cancelled: " + this);
			}
		}
	}

	/**
	 * @return true once a cancel was accepted.
	 */
	protected boolean isCancelRequested()
	{
		synchronized (_lock)
		{
			return _cancelRequested;
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + getThreadDescription() + "]";
	}

	/**
	 * Body of the operation's thread: runs doWork, sets the final state, then dispatches the end.
	 */
	private void runWork()
	{
		Throwable thrown = null;
		try
		{
			doWork();
		}
		catch (Throwable t)
		{
			thrown = t;
		}

		synchronized (_lock)
		{
			// FAILED or CANCELLED set while doWork ran stays as it is.
			if (_state != OperationState.FAILED && _state != OperationState.CANCELLED)
			{
				if (_cancelRequested)
				{
					_state = OperationState.CANCELLED;
					_throwable = null;
				}
				else if (thrown != null)
				{
					_state = OperationState.FAILED;
					_throwable = thrown;
				}
				else
				{
					_state = OperationState.COMPLETED;
				}
			}
			_done = true;
			_lock.notifyAll();
		}

		dispatchEnd();
	}

	private void dispatchEnd()
	{
		_stateChangedSignal.dispatch(this);
		_workDoneSignal.dispatch(this);
		if (_addedToOwner)
		{
			((OperationOwner) _owner).removeOperation(this);
		}
		_removedSignal.dispatch(this);
	}
}
