package au.com.zaldanor.radps.auth;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.SignInOperation;
import au.com.zaldanor.radps.operation.SignOutOperation;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's sign-in state. It owns the sign-in and sign-out operations (one at a time: the
 * current state-changing operation) and announces its changes through the changed signal, on the
 * UI thread, as PropertyChanges named "currentStateChangingOperation" (an operation started or
 * ended) and "isSignedIn" (the state after an operation differs from before). A change of the
 * sign-in also resets the kept entitlements, which belong to the account.
 */
@Singleton
public class AuthenticationModel
{
	private final OperationFactory _operationFactory;
	private final AuthenticationProvider _authenticationProvider;
	private final EntitlementService _entitlementService;
	private final ThreadUtils _threadUtils;
	private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;

	/**
	 * Guarded by this, as is _isSignedIn.
	 */
	private Operation<Void> _currentStateChangingOperation = null;
	/**
	 * The sign-in state last announced.
	 */
	private boolean _isSignedIn;

	private final Signal.Handler<Operation<Void>> _operationDoneHandler = new Signal.Handler<Operation<Void>>()
	{
		@Override
		public void onDispatch(Operation<Void> operation)
		{
			onOperationDone(operation);
		}
	};

	@Inject
	public AuthenticationModel(OperationFactory operationFactory, AuthenticationProvider authenticationProvider,
			EntitlementService entitlementService, ThreadUtils threadUtils, SignalFactory signalFactory)
	{
		_operationFactory = operationFactory;
		_authenticationProvider = authenticationProvider;
		_entitlementService = entitlementService;
		_threadUtils = threadUtils;
		_changedSignal = signalFactory.createSignal();
		_isSignedIn = authenticationProvider.isSignedIn();
	}

	/**
	 * Starts signing in.
	 *
	 * @return the started operation, or null while another sign-in is under way
	 */
	public SignInOperation signIn(String authId, String password)
	{
		SignInOperation operation;
		synchronized (this)
		{
			if (_currentStateChangingOperation != null)
			{
				return null;
			}
			operation = _operationFactory.createSignIn(this, authId, password);
			_currentStateChangingOperation = operation;
		}
		startOperation(operation);
		return operation;
	}

	/**
	 * Starts signing out.
	 *
	 * @return the started operation, or null while another sign-in or sign-out is under way
	 */
	public SignOutOperation signOut()
	{
		SignOutOperation operation;
		synchronized (this)
		{
			if (_currentStateChangingOperation != null)
			{
				return null;
			}
			operation = _operationFactory.createSignOut(this);
			_currentStateChangingOperation = operation;
		}
		startOperation(operation);
		return operation;
	}

	/**
	 * The sign-in or sign-out under way, or null.
	 */
	public synchronized Operation<?> getCurrentStateChangingOperation()
	{
		return _currentStateChangingOperation;
	}

	public boolean isSignedIn()
	{
		return _authenticationProvider.isSignedIn();
	}

	public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal()
	{
		return _changedSignal;
	}

	/**
	 * Announces the new current operation, then starts it; its end is handled by
	 * onOperationDone.
	 */
	private void startOperation(Operation<Void> operation)
	{
		operation.getWorkDoneSignal().add(_operationDoneHandler);

		List<PropertyChange<AuthenticationModel>> changes = new ArrayList<PropertyChange<AuthenticationModel>>();
		changes.add(new PropertyChange<AuthenticationModel>(this, "currentStateChangingOperation", null, operation, this));
		dispatchChanges(changes);

		try
		{
			operation.start();
		}
		catch (Operation.DoubleStartException e)
		{
			// The operation was just created, so nothing has started it.
			throw new IllegalStateException(e);
		}
	}

	private void onOperationDone(Operation<Void> operation)
	{
		final boolean isSignedIn = _authenticationProvider.isSignedIn();
		final boolean wasSignedIn;
		synchronized (this)
		{
			wasSignedIn = _isSignedIn;
			_isSignedIn = isSignedIn;
			_currentStateChangingOperation = null;
		}

		List<PropertyChange<AuthenticationModel>> changes = new ArrayList<PropertyChange<AuthenticationModel>>();
		if (isSignedIn != wasSignedIn)
		{
			DpsLog.i(DpsLogCategory.AUTHENTICATION, "Signed in: %s", isSignedIn);
			if (isSignedIn)
			{
				_entitlementService.clearNonEntitlements();
			}
			else
			{
				_entitlementService.clearEntitlements();
			}
			changes.add(new PropertyChange<AuthenticationModel>(this, "isSignedIn", wasSignedIn, isSignedIn, this));
		}
		changes.add(new PropertyChange<AuthenticationModel>(this, "currentStateChangingOperation", operation, null, this));
		dispatchChanges(changes);
	}

	private void dispatchChanges(final List<PropertyChange<AuthenticationModel>> changes)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_changedSignal.dispatch(changes);
			}
		});
	}
}
