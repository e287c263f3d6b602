package au.com.zaldanor.radps.collectionview.controller;

/**
 * The vertical slices of the caching window that the pages of an article take.
 */
public class WindowSize
{
	private int _verticalSlices = 0;

	public void consumeVerticalSlice()
	{
		_verticalSlices++;
	}
}
