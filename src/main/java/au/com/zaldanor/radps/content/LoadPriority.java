package au.com.zaldanor.radps.content;

/**
 * The order in which content renders: the page in view first, then its neighbours.
 */
public enum LoadPriority
{
	IN_VIEW, NEAR, FAR
}
