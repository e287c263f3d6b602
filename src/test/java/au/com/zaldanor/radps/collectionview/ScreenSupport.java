package au.com.zaldanor.radps.collectionview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.content.ScrollView2D;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Test support: the collection screen as a user starts it, against the servers' stand-in, and what a user does
 * on it: taps a card, swipes the pages.
 */
public final class ScreenSupport
{
	/** The top-level collection's first page of cards. */
	public static final String TOP_CARDS = "[Welcome, City news, Features]";

	/**
	 * Starts the app's collection screen and waits for the cards of the top-level collection. The app gets its own
	 * Glide, as a new app process does: the tests share one, and an image load still under way when a test ends
	 * stays in its engine for good (its result is posted to the main looper, which Robolectric clears), so the same
	 * image asked for later would never load and would block prefetching.
	 */
	public static CollectionActivity start() throws Exception
	{
		StandIn.server();
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertTrue("no cards shown", waitFor(() -> card(activity, "Welcome") != null));
		return activity;
	}

	/**
	 * Waits, at most 30 s, until no operation of the app has been running (each runs on its own thread) for a
	 * second: one ending after its test would write into the next test's app, which the app's static
	 * MainApplication names. A paused one waits, as it does in the app.
	 */
	public static void awaitOperations() throws InterruptedException
	{
		long[] quietSince = {System.nanoTime()};
		waitFor(() ->
		{
			if (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Operation ")
					&& thread.getState() == Thread.State.RUNNABLE))
				quietSince[0] = System.nanoTime();
			return System.nanoTime() - quietSince[0] > 1000000000L;
		});
	}

	/** The card of that title on the browse page; null when it is not shown. */
	public static View card(CollectionActivity activity, String title)
	{
		for (TextView text : all(activity.getWindow().getDecorView(), TextView.class))
			if (text.getId() == R.id.cardTitle && title.contentEquals(text.getText()))
				return (View) text.getParent();
		return null;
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
		ViewGroup browse = pages(activity).findViewById(R.id.browseCards);
		for (int i = 0; browse != null && i < browse.getChildCount(); i++)
			if (browse.getChildAt(i).findViewById(R.id.cardTitle) != null)
				cards.add(browse.getChildAt(i));
		return cards;
	}

	/** The pages of the open collection. */
	public static ScrollView2D pages(CollectionActivity activity)
	{
		List<ScrollView2D> pages = all(activity.getWindow().getDecorView(), ScrollView2D.class);
		return pages.get(pages.size() - 1);
	}

	/** The views of that type in the view and its descendants, in order. */
	public static <V extends View> List<V> all(View view, Class<V> type)
	{
		List<V> found = new ArrayList<>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/** A horizontal drag over half the pages' width: to the next page, or back to the previous. */
	public static void swipe(ScrollView2D pages, boolean toNext)
	{
		float from = pages.getWidth() * (toNext ? 0.75f : 0.25f);
		float to = pages.getWidth() * (toNext ? 0.25f : 0.75f);
		long time = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] xs = {from, (from + to) / 2, to, to};
		for (int i = 0; i < actions.length; i++)
		{
			MotionEvent event = MotionEvent.obtain(time, time + i * 20, actions[i], xs[i], pages.getHeight() / 2f, 0);
			pages.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private ScreenSupport()
	{
	}
}
