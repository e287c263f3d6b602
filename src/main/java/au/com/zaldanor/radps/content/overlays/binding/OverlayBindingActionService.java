package au.com.zaldanor.radps.content.overlays.binding;

import au.com.zaldanor.radps.collectionview.CollectionFragment;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

/**
 * The service through which the overlays of one collection screen bind their actions to one another; no
 * overlay that the readers parse binds actions yet.
 */
public class OverlayBindingActionService
{
	public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment)
	{
		// Nothing is kept: no action is bound.
	}
}
