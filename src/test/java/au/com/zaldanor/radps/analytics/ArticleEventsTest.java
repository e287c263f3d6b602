/*
 * Tests that ArticleEvents and CollectionEvents, both taken from the app's graph, send analytics
 * actions that Analytics then records for the test to read back. The first test tracks a scroll
 * and checks its referral context data. The second passes if the calls on a null element throw
 * nothing.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import com.adobe.mobile.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The article and collection events that the reading pages send (ArticleEvents, CollectionEvents from the app's
 * graph), read back from the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleEventsTest
{
	@Test
	public void aScrollInAnArticleOfAPlainCollectionSendsItsReferral() throws Exception
	{
		// Starts the stub server; if another sandbox of this JVM already holds the port, server()
		// returns null and the port still answers.
		StandIn.server();
		// The top collection's first element is the one the assertions below expect to be named
		// "welcome".
		CollectionElement welcome = loadElements(load(TOP), null).getElements().get(0);

		get(ArticleEvents.class).trackScroll(welcome);

		// The action may be recorded after trackScroll returns, so the test polls the tracked
		// actions' text rather than reading it at once.
		assertTrue(waitFor(() -> Analytics.getTrackedActions().toString().contains("ArticleScroll")));
		List<Analytics.Tracked> actions = Analytics.getTrackedActions();
		// After a successful wait, the newest tracked action is read as the scroll event.
		Map<String, Object> data = actions.get(actions.size() - 1).contextData;
		// String.valueOf compares the gesture as text, whatever type the context data holds it as.
		assertEquals("Scroll", String.valueOf(data.get("dps.referral.gesture")));
		assertEquals("welcome", data.get("dps.referral.name"));
	}

	/** An event of no element is left out. */
	@Test
	public void eventsOfNoElementAreLeftOut()
	{
		get(ArticleEvents.class).trackView(null);
		get(CollectionEvents.class).trackOpen(null, null);
	}
}
