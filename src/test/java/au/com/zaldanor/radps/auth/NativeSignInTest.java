package au.com.zaldanor.radps.auth;

import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static au.com.zaldanor.radps.model.SampleDelivery.graph;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native sign-in dialog against the servers' stand-in (stubs/data/accounts.properties): an empty field is refused
 * before any request; a wrong password shows the invalid-credentials error and leaves the user signed out; the right
 * one signs in and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSignInTest
{
	@Test
	public void anEmptyFieldIsRefusedAWrongPasswordShowsTheErrorAndTheRightOneSignsIn() throws Exception
	{
		StandIn.server();
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		FragmentManager fm = activity.getFragmentManager();
		final NativeAuthenticationFragment fragment = new NativeAuthenticationFragment();
		fragment.show(fm, "NativeAuthenticationFragment");
		fm.executePendingTransactions();
		// the app's model (a singleton), as the graph gives it to the sign-in handler
		AuthenticationHandler probe = new AuthenticationHandler(fragment);
		graph().inject(probe);
		AuthenticationModel model = probe._authenticationModel;
		assertFalse(model.isSignedIn());
		View view = fragment.getView();
		EditText authId = (EditText) view.findViewById(R.id.auth_id);
		EditText password = (EditText) view.findViewById(R.id.auth_password);
		final TextView error = (TextView) view.findViewById(R.id.auth_error);
		View signIn = view.findViewById(R.id.auth_sign_in_button);

		authId.setText("reader@example.com");
		// the empty password is refused before any request
		signIn.performClick();
		fm.executePendingTransactions();
		assertNull(model.getCurrentStateChangingOperation());
		assertNull(fm.findFragmentByTag("AuthProgressDialog"));

		password.setText("wrong");
		signIn.performClick();
		assertTrue("timed out", waitFor(() -> error.getVisibility() == View.VISIBLE));

		assertEquals(activity.getString(R.string.authentication_error_invalid_credentials), error.getText().toString());
		assertFalse(model.isSignedIn());
		assertTrue(fragment.isAdded());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fm.findFragmentByTag("AuthProgressDialog"));

		password.setText("reading");
		signIn.performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertTrue("timed out", waitFor(() -> !fragment.isAdded()));

		assertTrue(model.isSignedIn());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fm.findFragmentByTag("NativeAuthenticationFragment"));
		assertNull(fm.findFragmentByTag("AuthProgressDialog"));
	}
}
