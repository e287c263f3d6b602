package au.com.zaldanor.radps.collectionview;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.os.Looper;
import android.widget.ScrollView;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.pinning.PinView;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.utils.DatabaseUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static au.com.zaldanor.radps.collectionview.ScreenSupport.TOP_CARDS;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.card;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.cardTitles;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.cards;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.launch;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collection screen's jobs, through the activity as a user starts it, against the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreenTest
{
	private static final String TOP = "/publication/sample/collection/top";

	@Test
	public void showsTheTopLevelCollectionsCardsWithTheirImages() throws Exception
	{
		CollectionActivity activity = launch();

		for (int i = 0; i < 3; i++)
			assertNotNull(((ImageView) cards(activity).get(i).findViewById(R.id.cardImage)).getDrawable());
	}

	@Test
	public void aTapOnTheSubCollectionsCardOpensItAndBackReturns() throws Exception
	{
		CollectionActivity activity = launch();

		card(activity, "Features").performClick();
		assertTrue(waitFor(() -> cardTitles(activity).equals(Arrays.asList("City news", "Weather"))));
		activity.onBackPressed();
		assertTrue(waitFor(() -> cardTitles(activity).toString().equals(TOP_CARDS)));
	}

	@Test
	public void scrollingToTheEndLoadsTheSecondPage() throws Exception
	{
		CollectionActivity activity = launch();

		ScrollView scroll = (ScrollView) cards(activity).get(0).getParent().getParent();
		scroll.scrollTo(0, 100000);
		// the scroll reaches its listeners with the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(() -> cardTitles(activity).equals(Arrays.asList("Welcome", "City news", "Features", "Premium report", "Weather"))));
	}

	@Test
	public void theUpdatePillShowsTheNewerVersion() throws Exception
	{
		launch().finish();
		StandIn.server().publish(TOP, TOP + ";version=2");
		try
		{
			CollectionActivity activity = launch();
			assertTrue(waitFor(() -> activity.findViewById(R.id.updatePill) != null));

			activity.findViewById(R.id.updatePill).performClick();
			assertTrue(waitFor(() -> "Top stories (updated)".equals(String.valueOf(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle()))));
			assertEquals(TOP_CARDS, cardTitles(activity).toString());
		}
		finally
		{
			StandIn.server().publish(TOP, null);
		}
	}

	@Test
	public void thePinButtonPinsAndItsDialogUnpins() throws Exception
	{
		CollectionActivity activity = launch();
		// the top-level collection's pages near the one in view are downloaded first
		assertTrue(waitFor(() -> get(DatabaseUtils.class).getLatestArticleByName("welcome").isInstalled(true)
				&& get(DatabaseUtils.class).getLatestArticleByName("city-news").isInstalled(true)));
		card(activity, "Features").performClick();
		assertTrue(waitFor(() -> cardTitles(activity).size() == 2));
		PinView pin = pinView(activity);
		FilteredCollection features = (FilteredCollection) activity.getCollectionViewController().getCurrentContext()
				.getCollectionElement().getContentElement();

		pin.performClick();
		assertTrue("progress " + features.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) + " error " + features.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR) + " " + pin.getText(), waitFor(() -> features.isPinStateSet(FilteredCollection.PinState.PINNED)));
		pin.performClick();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PinCollectionDialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> features.isPinStateSet(FilteredCollection.PinState.NONE)));
	}

	@Test
	public void theUsageTrackingAnswerSetsThePrivacyStatusAndAnOpenIsTracked() throws Exception
	{
		CollectionActivity activity = launch();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.OPT_IN));
		card(activity, "Features").performClick();
		assertTrue(waitFor(() -> Analytics.getTrackedStates().toString().contains("features")));
	}


	private static PinView pinView(CollectionActivity activity)
	{
		android.view.ViewGroup screens = activity.findViewById(R.id.collection_container);
		android.view.ViewGroup collectionView = (android.view.ViewGroup) screens.getChildAt(0);
		android.view.ViewGroup top = (android.view.ViewGroup) collectionView.getChildAt(collectionView.getChildCount() - 1);
		return (PinView) ((android.view.ViewGroup) top.getChildAt(0)).getChildAt(1);
	}
}
