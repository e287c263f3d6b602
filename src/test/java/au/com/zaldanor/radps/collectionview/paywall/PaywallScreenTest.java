/*
 * Robolectric tests that drive CollectionActivity through the paywall, purchase, sign-in, sign-out
 * and article-dwell paths. Each test starts the screen, acts on its views or toolbar menu, then
 * polls with waitFor, which idles the main looper between checks for up to 30 s, because results
 * reach the screen through that looper. openPremiumReport is the shared entry point to a paywalled
 * article, and buttons and buyButton read the offer buttons of the first PaywallView it shows.
 * signIn must run after a click that opened the native sign-in form.
 */
package au.com.zaldanor.radps.collectionview.paywall;

import android.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.CollectionActivity;

import com.adobe.mobile.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static au.com.zaldanor.radps.collectionview.ScreenSupport.all;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.card;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.cardTitles;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.pages;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.start;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The paywall, purchase, sign-in, sign-out and metering jobs on the collection screen, against the servers'
 * stand-in (entitlement and billing answer unpaid; sign-in accepts stubs/data/accounts.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallScreenTest
{
	@Test
	public void theProtectedArticleShowsThePaywallWithItsOffers() throws Exception
	{
		// openPremiumReport has already waited until at least one offer button exists, so
		// buyButton cannot hit an empty list here.
		CollectionActivity activity = openPremiumReport();

		assertEquals("Buy com.sample.premium", buyButton(activity).getText().toString());
	}

	@Test
	public void aPurchaseThroughTheBillingStandInStaysUnpaid() throws Exception
	{
		CollectionActivity activity = openPremiumReport();

		buyButton(activity).performClick();
		// The toast is the only sign that the purchase ended unpaid; the next line checks that the
		// paywall also stayed on the page.
		assertTrue(waitFor(() -> activity.getString(R.string.paywall_purchase_not_completed).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(all(pages(activity), PaywallView.class).isEmpty());
	}

	@Test
	public void signingInFromThePaywallClosesIt() throws Exception
	{
		CollectionActivity activity = openPremiumReport();

		// The sign-in button on the paywall opens the same native form that signIn fills in.
		all(pages(activity), PaywallView.class).get(0).findViewById(R.id.paywall_sign_in_button).performClick();
		signIn(activity);
		// The paywall leaves the pages only once the sign-in result reaches the screen, so this
		// polls rather than checking once.
		assertTrue(waitFor(() -> all(pages(activity), PaywallView.class).isEmpty()));
	}

	@Test
	public void signingOutFromTheHudSignsOut() throws Exception
	{
		CollectionActivity activity = start();
		AuthenticationModel model = get(AuthenticationModel.class);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);

		// performIdentifierAction returns true only when a menu item with that id handled the
		// action.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.hudSignIn, 0));
		signIn(activity);
		assertTrue(waitFor(model::isSignedIn));
		// The menu swaps sign-in for sign-out after the model changes, so each item's visibility
		// is polled separately from isSignedIn.
		assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.hudSignOut).isVisible()));
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.hudSignOut, 0));
		assertTrue(waitFor(() -> !model.isSignedIn()));
		assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.hudSignIn).isVisible()));
		assertFalse(toolbar.getMenu().findItem(R.id.hudSignOut).isVisible());

		// A second sign-in after the sign-out checks that the form can be opened and used again.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.hudSignIn, 0));
		signIn(activity);
		assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.hudSignOut).isVisible()));
	}

	@Test
	public void dwellingOnAMeteredArticleTracksItsPreview() throws Exception
	{
		CollectionActivity activity = start();
		card(activity, "City news").performClick();
		// The pause keeps the article open for over a second before the back press; the check
		// below needs a dwell time whose integer part is nonzero.
		Thread.sleep(1100);
		activity.onBackPressed();

		assertTrue(waitFor(() -> Analytics.getTrackedActions().toString().contains("ArticlePreview")));
		// The preview is taken to be the last tracked action, since it is recorded when the
		// article is left.
		String preview = Analytics.getTrackedActions().get(Analytics.getTrackedActions().size() - 1).toString();
		assertTrue(preview, preview.contains("city-news"));
		// Both the dwell time and the consumed value must appear as numbers in the tracked
		// action's text.
		assertTrue(preview, preview.matches(".*dwellTime=[1-9][0-9]*\\.[0-9]+.*") && preview.matches(".*consumed=\\d.*"));
	}

	/** Starts the screen, loads the top-level collection's second page and opens the protected article. */
	private static CollectionActivity openPremiumReport() throws Exception
	{
		CollectionActivity activity = start();
		((View) card(activity, "Welcome").getParent().getParent()).scrollTo(0, 100000);
		assertTrue(waitFor(() -> cardTitles(activity).contains("Premium report")));
		card(activity, "Premium report").performClick();
		// The paywall view can appear before its offers are filled in, so both are awaited before
		// any test clicks a button.
		assertTrue(waitFor(() -> !all(pages(activity), PaywallView.class).isEmpty() && !buttons(activity).isEmpty()));
		return activity;
	}

	private static List<Button> buttons(CollectionActivity activity)
	{
		return all(all(pages(activity), PaywallView.class).get(0).findViewById(R.id.paywall_offers), Button.class);
	}

	private static Button buyButton(CollectionActivity activity)
	{
		return buttons(activity).get(0);
	}

	/** Signs in with the stand-in's account through the native form the app opened. */
	private static void signIn(CollectionActivity activity) throws Exception
	{
		// The click only queues the form's fragment transaction; without running it now,
		// findFragmentByTag could return null.
		activity.getFragmentManager().executePendingTransactions();
		Fragment form = activity.getFragmentManager().findFragmentByTag("NativeAuthenticationFragment");
		((EditText) form.getView().findViewById(R.id.auth_id)).setText("reader@example.com");
		((EditText) form.getView().findViewById(R.id.auth_password)).setText("reading");
		form.getView().findViewById(R.id.auth_sign_in_button).performClick();
		// The form is removed once the sign-in ends, and callers rely on that before checking the
		// new state.
		assertTrue(waitFor(() -> !form.isAdded()));
	}
}
