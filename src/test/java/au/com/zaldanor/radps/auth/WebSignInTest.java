package au.com.zaldanor.radps.auth;

import android.app.FragmentManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.configuration.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.StubServer;

import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web sign-in dialog loads the stand-in's sign-in page for this device; signing in there redirects to the
 * app's callback, which the dialog takes (the web view must not load it) and closes on.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest
{
	@Test
	public void theStandInsPageSignsTheDeviceInAndItsCallbackClosesTheDialog() throws Exception
	{
		StubServer server = StandIn.server();
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		// the device's own id, which a device has and the host lacks
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// the page's address comes from the configuration's entitlement endpoint
		get(SettingsService.class).getEntitlementEndpoint();
		WebViewAuthenticationFragment.showAuthenticationDialog(activity);
		FragmentManager fm = activity.getFragmentManager();
		WebView webView = (WebView) fm.findFragmentByTag("WebViewAuthenticationFragment").getView().findViewById(R.id.webview);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://localhost:" + StandIn.PORT + "/entitlement/webauth?uuid="));

		// the web view's part: show the page and submit its form
		HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
		assertTrue(new String(get.getInputStream().readAllBytes(), UTF_8).contains("<form method=\"post\">"));
		HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write("authId=reader%40example.com&password=reading".getBytes(UTF_8));
		assertEquals(302, post.getResponseCode());
		String callback = post.getHeaderField("Location");

		assertTrue(callback, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fm.findFragmentByTag("WebViewAuthenticationFragment"));
		assertEquals("device-1", Uri.parse(page).getQueryParameter("uuid"));
		assertEquals("reader@example.com", server.getWebSignIns().get("device-1"));
	}
}
