package au.com.zaldanor.radps.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import au.com.zaldanor.radps.R;

/**
 * The modal "signing in" progress dialog shown while a native sign-in runs. It cannot be cancelled
 * by the user; NativeAuthenticationFragment dismisses it when the result arrives.
 */
public class AuthProgressDialog extends DialogFragment {

	public AuthProgressDialog() {
		setCancelable(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.auth_progress_message));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
