package au.com.zaldanor.radps.placeholder.peekaboo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the collection screens for the placeholders they show while content loads.
 */
@Singleton
public class PeekabooManager
{
	@Inject
	public PeekabooManager()
	{
	}
}
