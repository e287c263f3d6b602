/*
 * A single Robolectric test runs the purchase path for the protected article against StandIn. It
 * loads the publication and both pages of the top collection, picks the article named
 * premium-report, refreshes its offers, then buys the first product id. The test expects the
 * purchase to fail and the article to stay not entitled.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.StandIn;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static au.com.zaldanor.radps.model.SampleDelivery.TOP;
import static au.com.zaldanor.radps.model.SampleDelivery.get;
import static au.com.zaldanor.radps.model.SampleDelivery.load;
import static au.com.zaldanor.radps.model.SampleDelivery.loadElements;
import static au.com.zaldanor.radps.model.SampleDelivery.loadPublication;
import static au.com.zaldanor.radps.model.SampleDelivery.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Buying the offer of the protected article through the billing stand-in (which answers unpaid) fails the
 * purchase and leaves the article not entitled.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	@Test
	public void aPurchaseThroughTheBillingStandInStaysUnpaid() throws Exception
	{
		StandIn.server();
		// The purchase operation is given this activity, so a started CollectionActivity is built
		// first.
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		OperationFactory operations = get(OperationFactory.class);
		loadPublication();
		ISignalingPagedChunk chunk = loadElements(load(TOP), null);
		// premium-report is not on the first page, so the next page is loaded into the same chunk.
		run(operations.createCollectionLoadMoreElementsOperation(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT));
		// If no element is named premium-report, article stays null and the offers call below
		// fails.
		Article article = null;
		for (CollectionElement e : chunk.getElements())
			if ("premium-report".equals(e.getContentElement().getName()))
				article = (Article) e.getContentElement();
		// Refreshing offers fills the product ids used by the purchase.
		Operation<?> offers = run(operations.createRefreshOffersOperation(article));
		assertEquals(String.valueOf(offers.getThrowable()), OperationState.COMPLETED, offers.getState());

		Operation<?> purchase = run(operations.createPurchaseOperation(article, article.getProductIds().get(0), activity));

		// The purchase fails, and isEntitled stays false.
		assertEquals(OperationState.FAILED, purchase.getState());
		assertFalse(article.isEntitled());
	}
}
