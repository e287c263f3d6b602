package au.com.zaldanor.radps.collectionview.paywall;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;

/**
 * Times the dwell on a metered article.
 */
public class MeteringDwellManager
{
	public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager)
	{
	}
}
