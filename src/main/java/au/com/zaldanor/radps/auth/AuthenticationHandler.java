/*
 * Runs a native sign-in attempt for a NativeAuthenticationFragment. handleAuthentication reads the
 * credentials, shows progress, subscribes to the AuthenticationModel and starts a SignInOperation.
 * When that operation's work-done signal fires, the result is posted to the UI thread, where
 * respondToAuthentication closes the dialog on success or shows an error, then detaches. The three
 * injected fields are filled after construction by AuthenticationHandlerFactory, so the other
 * methods need that injection first. showAuthenticationDialog separately picks web or native
 * sign-in from settings.
 */
package au.com.zaldanor.radps.auth;

import android.app.Activity;
import android.app.FragmentManager;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.ViewerException;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.SignInOperation;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class AuthenticationHandler {

	@Inject
	AuthenticationModel							_authenticationModel;

	@Inject
	ThreadUtils									_threadUtils;

	@Inject
	SettingsService								_settingsService;

	/**
	 * Takes the finished operation's throwable (null when there was no error) and posts the
	 * response through runOnUiThread, so the fragment is only touched on the UI thread.
	 */
	private final Signal.Handler<Operation<Void>>		_signInDoneHandler	= new Signal.Handler<Operation<Void>>() {
																		@Override
																		public void onDispatch(final Operation<Void> operation) {
																			final Throwable throwable = operation.getThrowable();
																			_threadUtils.runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					respondToAuthentication(throwable);
																				}
																			});

																		}
																	};
	/**
	 * When the model reports that its current state-changing operation changed and that operation
	 * is a SignInOperation, subscribes _signInDoneHandler once. This covers a sign-in that becomes
	 * current while attached, not only the one returned in handleAuthentication.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>>	_changeHandler		= new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
																		@Override
																		public void onDispatch(final List<PropertyChange<AuthenticationModel>> data) {
																			for (final PropertyChange<AuthenticationModel> change : data) {
																				// Each change in the batch is checked; changes to
																				// any other property are ignored.
																				if (change.getPropertyName().equals("currentStateChangingOperation")) {
																					Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();
																					if (currentOp instanceof SignInOperation) {
																						((SignInOperation) currentOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
																					}
																				}

																			}
																		}
																	};

	private final NativeAuthenticationFragment			_authFragment;

	/**
	 * Protected, so instances come from AuthenticationHandlerFactory, which also injects the
	 * fields. A null fragment is rejected at once because the whole sign-in flow calls into it.
	 */
	protected AuthenticationHandler(NativeAuthenticationFragment authFragment) {
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
		if (authFragment == null) {
			throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
		}
		this._authFragment = authFragment;
	}

	public void handleAuthentication() {

		// Any earlier error is cleared before the readiness check. If the fragment is not ready,
		// nothing else happens and no progress is shown.
		this._authFragment.clearError();

		if (_authFragment.isReadyToStartAuthentication()) {

			_authFragment.showProgressDialog();

			// add listeners for auth mechanism to respond to authentication success/failure
			this.attach();

			SignInOperation op = _authenticationModel.signIn(this._authFragment.getAuthId(), this._authFragment.getPassword());
			// If signIn returns null, nothing is subscribed here, and only the already attached
			// _changeHandler can deliver a response.
			if (op != null) {
				op.getWorkDoneSignal().add(_signInDoneHandler);
			}
		}
	}

	/**
	 * Attach the handlers for authentication response
	 */
	public void attach() {

		_authenticationModel.getChangedSignal().add(_changeHandler);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");

	}

	/**
	 * Detach all handlers for authentication response
	 */
	public void detach() {
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
		// Removes the change subscription first. The work-done handler is then removed from
		// whatever operation is current now, which need not be the one it was added to.
		_authenticationModel.getChangedSignal().remove(_changeHandler);

		Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
		if (oldOp instanceof SignInOperation) {
			((SignInOperation) oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
		}
	}

	/**
	 * @param throwable
	 *            If an error occurs, the corresponding {@link Throwable}. Null if there was no error.
	 */
	public void respondToAuthentication(Throwable throwable) {

		// The progress dialog is dismissed on every outcome. Success is read from the model's
		// isSignedIn, not from throwable.
		_authFragment.dismissProgressDialog();

		if (_authenticationModel.isSignedIn()) {
			// The AllowingStateLoss variant lets the dialog close even after the activity has
			// saved its state, since this runs from an asynchronous callback.
			_authFragment.dismissAllowingStateLoss();
		} else {

			// Only a ViewerException flagged temporary gets the try-again-later text. A null
			// throwable, any other throwable, or a non-temporary ViewerException gets the
			// invalid-credentials text.
			if (throwable instanceof ViewerException && ((ViewerException) throwable).temporary) {
				_authFragment.showTransientError(MainApplication.getResourceString(R.string.authentication_error_try_again_later));
			} else {
				_authFragment.showTransientError(MainApplication.getResourceString(R.string.authentication_error_invalid_credentials));
			}
		}
		// Detaching last drops both subscriptions, so a later change or work-done dispatch does
		// not respond a second time.
		this.detach();
	}

	/**
	 * Opens the sign-in dialog that the setting "Authentication/Type" asks for: the web sign-in page for "Web",
	 * else the native form. Does nothing while that dialog is open.
	 */
	public static void showAuthenticationDialog(Activity activity, SettingsService settingsService) {
		FragmentManager fm = activity.getFragmentManager();
		// equalsIgnoreCase also accepts "web", and a null setting returns false, which falls
		// through to the native form.
		if ("Web".equalsIgnoreCase(settingsService.getString("Authentication/Type"))) {
			WebViewAuthenticationFragment.showAuthenticationDialog(activity);
		} else if (fm.findFragmentByTag("NativeAuthenticationFragment") == null) {
			new NativeAuthenticationFragment().show(fm, "NativeAuthenticationFragment");
			// Commits the show at once, so an immediate second call finds the tag and adds no
			// second fragment.
			fm.executePendingTransactions();
		}
	}

}
