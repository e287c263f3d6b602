package au.com.zaldanor.radps.utils.concurrent;

/**
 * Thrown when code that is confined to one thread (usually the main thread) is called from another.
 */
public class CalledFromWrongThreadException extends RuntimeException
{
	public CalledFromWrongThreadException(String message)
	{
		super(message);
	}
}
