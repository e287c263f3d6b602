/*
 * Drives CollectionActivity as a user would, checking what the collection screen does. Each test
 * calls ScreenSupport.start, which starts the stub server, gives the app a fresh Glide and waits
 * for the Welcome card. The test then taps, scrolls or searches, and polls with waitFor until the
 * screen reaches the expected state. Card titles are read from the card views on the browse page.
 * The update test republishes the top collection under a second version and restores it in a
 * finally block, so later tests see the first version.
 */
package au.com.zaldanor.radps.collectionview;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.Arrays;

import static au.com.zaldanor.radps.collectionview.ScreenSupport.TOP_CARDS;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.all;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.pages;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.card;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.cardTitles;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.cards;
import static au.com.zaldanor.radps.collectionview.ScreenSupport.start;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The collection screen's jobs, through the activity as a user starts it, against the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreenTest
{
	/**
	 * Path of the top-level collection on the stub server. The update test republishes it.
	 */
	private static final String TOP = "/publication/sample/collection/top";

	@Test
	public void showsTheTopLevelCollectionsCardsWithTheirImages() throws Exception
	{
		CollectionActivity activity = start();

		// The first three cards are the top collection's first page. Their image views are checked
		// at once, with no wait after start returns.
		for (int i = 0; i < 3; i++)
			assertNotNull(((ImageView) cards(activity).get(i).findViewById(R.id.cardImage)).getDrawable());
	}

	@Test
	public void aTapOnTheSubCollectionsCardOpensItAndBackReturns() throws Exception
	{
		CollectionActivity activity = start();

		card(activity, "Features").performClick();
		// Features is a sub-collection with two cards. Its cards appear later, so they are polled.
		assertTrue(waitFor(() -> cardTitles(activity).equals(Arrays.asList("City news", "Weather"))));
		activity.onBackPressed();
		// The titles are compared as list text against TOP_CARDS, "[Welcome, City news,
		// Features]".
		assertTrue(waitFor(() -> cardTitles(activity).toString().equals(TOP_CARDS)));
	}

	@Test
	public void onAFirstStartTheDrawerListsTheSubCollectionsAndOpensOne() throws Exception
	{
		CollectionActivity activity = start();
		ListView menu = activity.findViewById(R.id.menu);

		// The drawer menu fills in after start, so its count is polled until it reaches two.
		assertTrue(waitFor(() -> menu.getCount() == 2));
		assertEquals("Top stories", menu.getItemAtPosition(0));
		assertEquals("Features", menu.getItemAtPosition(1));
		// Clicks position 1, Features, with id 1 and no item view.
		menu.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> cardTitles(activity).equals(Arrays.asList("City news", "Weather"))));
	}

	@Test
	public void scrollingToTheEndLoadsTheSecondPageAndPrefetchesItsCards() throws Exception
	{
		CollectionActivity activity = start();

		// The first card's grandparent is the view that scrolls the browse page. A y far past the
		// end scrolls it to its bottom.
		View scroll = (View) cards(activity).get(0).getParent().getParent();
		scroll.scrollTo(0, 100000);
		// The wait's result is not asserted. If the second page never arrives, the equality below
		// fails and shows the whole title list.
		waitFor(() -> cardTitles(activity).size() == 7);
		// Seven titles: the first page's three, then the second page's four.
		assertEquals("[Welcome, City news, Features, Premium report, Weather, City guide, Bus timetable]", cardTitles(activity).toString());
		// the new cards' articles are prefetched: updated and their manifests parsed, outside the pages near the one in view
		assertTrue(waitFor(() -> get(DatabaseUtils.class).getLatestArticleByName("timetable").getManifest() != null));
	}

	@Test
	public void theUpdatePillShowsTheNewerVersion() throws Exception
	{
		// The screen is started and finished once before the newer version is published. The
		// second start therefore follows one that saw the first version.
		start().finish();
		// The top path is mapped to its version-2 path. Passing null in the finally block removes
		// the mapping.
		StandIn.server().publish(TOP, TOP + ";version=2");
		try
		{
			CollectionActivity activity = start();
			// The pill shows only after the app has found the newer version, so its presence is
			// polled.
			assertTrue(waitFor(() -> activity.findViewById(R.id.updatePill) != null));

			activity.findViewById(R.id.updatePill).performClick();
			// The toolbar title comes from the version-2 collection. String.valueOf turns a null
			// title into "null" instead of throwing.
			assertTrue(waitFor(() -> "Top stories (updated)".equals(String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()))));
			assertTrue(waitFor(() -> cardTitles(activity).toString().equals(TOP_CARDS)));
		}
		finally
		{
			// Restored even when an assertion fails, so no later test starts against version 2.
			StandIn.server().publish(TOP, null);
		}
	}

	@Test
	public void aSearchFromTheHudShowsItsResultsOrThatThereAreNone() throws Exception
	{
		CollectionActivity activity = start();
		SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.hudSearch).getActionView();

		// Passing true submits the query. "week ahead" matches only the Weather card.
		search.setQuery("week ahead", true);
		assertTrue(waitFor(() -> cardTitles(activity).equals(Arrays.asList("Weather"))));
		search.setQuery("nothing", true);
		// A search with no matches leaves no cards. The test instead looks for the no-results text
		// anywhere in the window.
		assertTrue(waitFor(() -> shows(activity, activity.getString(R.string.search_no_results))));
	}

	@Test
	public void thePinButtonPinsAndItsDialogUnpins() throws Exception
	{
		CollectionActivity activity = start();
		card(activity, "Features").performClick();
		// Waits for Features' two cards, so its pin view exists before it is read.
		assertTrue(waitFor(() -> cardTitles(activity).size() == 2));
		PinView pin = all(pages(activity), PinView.class).get(0);
		// The open collection's content element, whose pin state the clicks change.
		FilteredCollection features = (FilteredCollection) activity.getCollectionViewController().getCurrentContext()
				.getCollectionElement().getContentElement();

		pin.performClick();
		assertTrue(waitFor(() -> features.isPinStateSet(FilteredCollection.PinState.PINNED)));
		assertTrue(waitFor(() -> activity.getString(R.string.pin_pinned).equals(pin.getText().toString())));
		// A click on a pinned collection opens the PinCollectionDialog rather than unpinning. Its
		// positive button confirms the unpin.
		pin.performClick();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PinCollectionDialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> features.isPinStateSet(FilteredCollection.PinState.NONE)));
		assertTrue(waitFor(() -> activity.getString(R.string.pin_none).equals(pin.getText().toString())));
	}

	@Test
	public void theUsageTrackingAnswerSetsThePrivacyStatusAndAnOpenIsTracked() throws Exception
	{
		CollectionActivity activity = start();

		// Starting the screen shows the usage-tracking prompt as the latest alert dialog.
		// Accepting it should set the privacy status to OPT_IN.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.OPT_IN));
		card(activity, "Features").performClick();
		// With tracking opted in, opening Features should be recorded as a tracked state whose
		// text contains "features".
		assertTrue(waitFor(() -> Analytics.getTrackedStates().toString().contains("features")));
	}


	private static boolean shows(CollectionActivity activity, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		// Searches the whole decor view, so text outside the browse page is found too.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
