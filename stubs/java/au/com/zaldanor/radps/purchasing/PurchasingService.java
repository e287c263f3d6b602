/*
 * STAND-IN for the marketplace's billing (in-app purchasing), which is not rebuilt. It answers unpaid:
 * nothing is for sale and no purchase completes, so content is unlocked only through the entitlement
 * service (EntitlementService), for example after signing in. Only code of a test, under src/test,
 * may make it answer paid; no setting or key does.
 */
package au.com.zaldanor.radps.purchasing;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.utils.DpsActivity;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * In-app purchasing through the marketplace; PurchaseOperation buys with it.
 */
@Singleton
public class PurchasingService
{
	@Inject
	public PurchasingService()
	{
	}

	/**
	 * Buys the offer on behalf of the activity, blocking until the marketplace's purchase flow
	 * ends.
	 *
	 * @return true when the purchase completed; always false here (unpaid)
	 * @throws IOException when the marketplace cannot be reached (never here)
	 */
	public boolean purchase(DpsActivity activity, String offerId) throws IOException
	{
		DpsLog.i(DpsLogCategory.ENTITLEMENT, "Purchase of offer %s not completed: purchasing is not available", offerId);
		return false;
	}
}
