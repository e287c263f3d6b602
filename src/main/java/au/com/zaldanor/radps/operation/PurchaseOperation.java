package au.com.zaldanor.radps.operation;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.operation.exceptions.OperationException;
import au.com.zaldanor.radps.purchasing.PurchasingService;
import au.com.zaldanor.radps.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Buys one offer of an element through the marketplace, on behalf of the given activity, then
 * asks for the element's entitlements again so that the bought product is granted. A purchase that
 * does not complete (declined, cancelled, nothing for sale) fails the operation.
 */
public class PurchaseOperation extends Operation<OperationProgress>
{

	@Inject
	PurchasingService _purchasingService;
	@Inject
	EntitlementService _entitlementService;
	private final ContentElement<?> _element;
	private final String _offerId;
	private final DpsActivity _activity;

	public PurchaseOperation(ContentElement<?> element, String offerId, DpsActivity activity)
	{
		super(false);
		_element = element;
		_offerId = offerId;
		_activity = activity;
	}

	protected void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.ENTITLEMENT, "Purchase of offer %s for %s", _offerId, DpsLog.getName(_element));
		if (!_purchasingService.purchase(_activity, _offerId))
		{
			throw new OperationException("Purchase of offer " + _offerId + " was not completed");
		}
		_entitlementService.refreshOffers(_element);
		DpsLog.i(DpsLogCategory.ENTITLEMENT, "Purchase of offer %s done", _offerId);
	}

	@Override
	public String getThreadDescription()
	{
		return _element.getId();
	}

}
