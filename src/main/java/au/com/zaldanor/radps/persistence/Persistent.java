package au.com.zaldanor.radps.persistence;

/**
 * A persisted model object that needs the application graph. When ModelObjectCache first caches
 * one whose shouldPostConstruct() is true, it injects it and then calls postConstruct().
 */
public interface Persistent {

	/**
	 * True until postConstruct has run for this instance.
	 */
	boolean shouldPostConstruct();

	/**
	 * Sets up the state that needs the injected fields. Runs once per instance, after injection.
	 */
	void postConstruct();
}
