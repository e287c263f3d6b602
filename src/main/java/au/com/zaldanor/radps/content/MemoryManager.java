package au.com.zaldanor.radps.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the collection screens for the memory their pages hold.
 */
@Singleton
public class MemoryManager
{
	@Inject
	public MemoryManager()
	{
	}
}
