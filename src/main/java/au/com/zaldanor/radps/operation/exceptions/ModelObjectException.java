package au.com.zaldanor.radps.operation.exceptions;

import au.com.zaldanor.radps.ViewerException;
import au.com.zaldanor.radps.ViewerExceptionCode;

/**
 * A model object that cannot be built or updated from what was received, e.g. a search with no
 * results.
 */
public class ModelObjectException extends ViewerException
{
	public ModelObjectException(ViewerExceptionCode errorCode, String message, Throwable cause)
	{
		super(errorCode, message, cause);
	}
}
