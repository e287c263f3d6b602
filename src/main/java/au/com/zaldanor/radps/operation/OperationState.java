package au.com.zaldanor.radps.operation;

/**
 * The states an {@link Operation} goes through. A new operation is PAUSED until it is started;
 * COMPLETED, FAILED and CANCELLED are final.
 */
public enum OperationState
{
	ACTIVE,
	PAUSED,
	COMPLETED,
	FAILED,
	CANCELLED
}
