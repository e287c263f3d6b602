package au.com.zaldanor.radps.operation.exceptions;

/**
 * An operation that cannot be run as asked, e.g. one started twice.
 */
public class OperationException extends Exception
{
	public OperationException(String message)
	{
		super(message);
	}
}
