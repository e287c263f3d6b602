package au.com.zaldanor.radps.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;

import javax.inject.Inject;

/**
 * The native sign-in dialog: ID and password fields, an error text and a sign-in button. The
 * sign-in itself is run by an AuthenticationHandler, which calls back into this fragment to show
 * progress and errors, and dismisses it once the user is signed in.
 */
public class NativeAuthenticationFragment extends DialogFragment {

	@Inject
	AuthenticationHandlerFactory	_authenticationHandlerFactory;

	@Inject
	AuthProgressDialogFactory		_authProgressDialogFactory;

	private AuthenticationHandler	_authenticationHandler	= null;
	private AuthProgressDialog		_progressDialog			= null;
	private EditText				_authIdField			= null;
	private EditText				_passwordField			= null;
	private TextView				_errorText				= null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// One handler for the life of this fragment; it re-attaches on every attempt.
		_authenticationHandler = _authenticationHandlerFactory.createAuthenticationHandler(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.native_authentication, container, false);

		_authIdField = (EditText) view.findViewById(R.id.auth_id);
		_passwordField = (EditText) view.findViewById(R.id.auth_password);
		_errorText = (TextView) view.findViewById(R.id.auth_error);

		view.findViewById(R.id.auth_sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_authenticationHandler.handleAuthentication();
			}
		});

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A result that arrives after the view is gone no longer reaches this fragment.
		_authenticationHandler.detach();
		dismissProgressDialog();
	}

	/**
	 * True when both the ID and the password have been entered.
	 */
	public boolean isReadyToStartAuthentication() {
		return !TextUtils.isEmpty(getAuthId()) && !TextUtils.isEmpty(getPassword());
	}

	/**
	 * The entered ID, without surrounding white space.
	 */
	public String getAuthId() {
		return _authIdField.getText().toString().trim();
	}

	public String getPassword() {
		return _passwordField.getText().toString();
	}

	/**
	 * Shows the error until the next attempt clears it.
	 */
	public void showTransientError(String message) {
		_errorText.setText(message);
		_errorText.setVisibility(View.VISIBLE);
	}

	public void clearError() {
		_errorText.setText(null);
		_errorText.setVisibility(View.GONE);
	}

	/**
	 * Shows a new modal progress dialog over this one while the sign-in runs.
	 */
	public void showProgressDialog() {
		dismissProgressDialog();
		_progressDialog = _authProgressDialogFactory.createAuthProgressDialog();
		_progressDialog.show(getFragmentManager(), "AuthProgressDialog");
	}

	public void dismissProgressDialog() {
		if (_progressDialog != null) {
			// The result of a sign-in can arrive after the activity has saved its state.
			_progressDialog.dismissAllowingStateLoss();
			_progressDialog = null;
		}
	}

}
