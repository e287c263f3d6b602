/*
 * Refreshes offers for one content element as an operation, logging start and done markers under
 * the performance category around the entitlement service call.
 */
package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress>
{

	@Inject
	EntitlementService _entitlementService;
	private final ContentElement<?> _element;
	
	public RefreshOffersOperation(ContentElement<?> element)
	{
		// Passes false to the Operation constructor, whereas the sign-in and sign-out operations
		// pass true.
		super(false);
		_element = element;
	}

	protected void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
		_entitlementService.refreshOffers(_element);
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
	}

}
