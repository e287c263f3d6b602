package au.com.zaldanor.radps.operation;

/**
 * Optional interface for the model objects that own operations. An owner set with
 * {@link Operation#setOwner(Object, boolean)} and true is told when the operation is added and when
 * it is done, so it can find its operations in flight and accept the key of its state-changing ones.
 */
public interface OperationOwner
{
	/**
	 * Called from setOwner(owner, true).
	 *
	 * @param operation the operation, not yet started.
	 * @param key the key the operation passes to this owner's setters if it is state-changing,
	 *            otherwise null.
	 */
	void addOperation(Operation<?> operation, Object key);

	/**
	 * Called once the operation is done, just before its removed signal is dispatched.
	 */
	void removeOperation(Operation<?> operation);
}
