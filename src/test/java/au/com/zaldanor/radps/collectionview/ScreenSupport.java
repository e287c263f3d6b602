package au.com.zaldanor.radps.collectionview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Test support: the collection screen started as the launcher starts it, against the servers' stand-in, and
 * what it shows.
 */
public final class ScreenSupport
{
	/** The top-level collection's first page of cards. */
	public static final String TOP_CARDS = "[Welcome, City news, Features]";

	/** Starts the screen and waits for the top-level collection's cards. */
	public static CollectionActivity launch() throws Exception
	{
		StandIn.server();
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertTrue(waitFor(() -> cardTitles(activity).toString().equals(TOP_CARDS)));
		return activity;
	}

	/** The titles of the cards of the open collection on top. */
	public static List<String> cardTitles(CollectionActivity activity)
	{
		List<String> titles = new ArrayList<>();
		for (View card : cards(activity))
			titles.add(((TextView) card.findViewById(R.id.cardTitle)).getText().toString());
		return titles;
	}

	/** The card views of the open collection on top. */
	public static List<View> cards(CollectionActivity activity)
	{
		List<View> cards = new ArrayList<>();
		ViewGroup screens = activity.findViewById(R.id.collection_container);
		ViewGroup top = (ViewGroup) ((ViewGroup) screens.getChildAt(0)).getChildAt(((ViewGroup) screens.getChildAt(0)).getChildCount() - 1);
		ViewGroup browse = top == null ? null : top.findViewById(R.id.browseCards);
		for (int i = 0; browse != null && i < browse.getChildCount(); i++)
			if (browse.getChildAt(i).findViewById(R.id.cardTitle) != null)
				cards.add(browse.getChildAt(i));
		return cards;
	}

	/** The card of the open collection showing the title. */
	public static View card(CollectionActivity activity, String title)
	{
		for (View card : cards(activity))
			if (((TextView) card.findViewById(R.id.cardTitle)).getText().toString().equals(title))
				return card;
		throw new AssertionError("no card " + title + " in " + cardTitles(activity));
	}

	private ScreenSupport()
	{
	}
}
