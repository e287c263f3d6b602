package au.com.zaldanor.radps.collectionview.controller;

/**
 * Holds information about the location type describing a specific Collection target.
 */
public class LoadAtTarget {
	public final LoadAt.Type type;
	public final LoadAt.Target target;
	
	/**
	 * Both values are stored as given and cannot change afterwards; neither is checked for null.
	 */
	public LoadAtTarget(LoadAt.Type type, LoadAt.Target target) {
		this.type = type;
		this.target = target;
	}
}
