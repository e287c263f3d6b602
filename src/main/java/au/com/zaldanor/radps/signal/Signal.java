package au.com.zaldanor.radps.signal;

/**
 * A typed event source that handlers subscribe to; see SignalFactory for how it dispatches.
 */
public interface Signal<T>
{
	/**
	 * Registers the handler for every dispatch until it is removed. A handler already registered
	 * (through add or addOnce) stays as it is.
	 */
	void add(Handler<T> handler);

	/**
	 * Registers the handler for the next dispatch only. A handler already registered stays as it is.
	 */
	void addOnce(Handler<T> handler);

	void remove(Handler<T> handler);

	/**
	 * Receives the data of each dispatch it is registered for.
	 */
	interface Handler<T>
	{
		void onDispatch(T data);
	}
}
