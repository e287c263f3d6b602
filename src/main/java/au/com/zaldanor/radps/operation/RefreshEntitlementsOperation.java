package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.ContentElement;

import javax.inject.Inject;

/**
 * Asks the entitlement service again which of one element's products are granted, and keeps the
 * answers (e.g. after a purchase or a sign-in). The service answers entitlements and offers in the
 * same request, so this uses the same call as RefreshOffersOperation.
 */
public class RefreshEntitlementsOperation extends Operation<OperationProgress>
{

	@Inject
	EntitlementService _entitlementService;
	private final ContentElement<?> _element;

	public RefreshEntitlementsOperation(ContentElement<?> element)
	{
		super(false);
		_element = element;
	}

	protected void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
		_entitlementService.refreshOffers(_element);
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
	}

	@Override
	public String getThreadDescription()
	{
		return _element.getId();
	}

}
