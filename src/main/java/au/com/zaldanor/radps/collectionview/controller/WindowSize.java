package au.com.zaldanor.radps.collectionview.controller;

/**
 * The vertical slices of the caching window that the pages of an article take.
 */
public class WindowSize
{
	/**
	 * Takes one vertical slice; nothing sizes the window by its slices yet, so none are counted.
	 */
	public void consumeVerticalSlice()
	{
	}
}
