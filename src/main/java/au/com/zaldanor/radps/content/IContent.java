package au.com.zaldanor.radps.content;

import au.com.zaldanor.radps.content.delegates.IContentLifecycle;

/**
 * A piece of content on an article page.
 */
public interface IContent
{
	IContentLifecycle getLifecycleDelegate();
}
