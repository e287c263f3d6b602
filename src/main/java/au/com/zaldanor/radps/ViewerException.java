package au.com.zaldanor.radps;

/**
 * The base of the app's own checked exceptions: carries a ViewerExceptionCode and whether the failure
 * is temporary, i.e. worth trying again later.
 */
public class ViewerException extends Exception
{
	private final ViewerExceptionCode _errorCode;

	/**
	 * True when trying again later may succeed. Set from the code here; subclasses and throwers may
	 * set it too.
	 */
	public boolean temporary;

	public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause)
	{
		super(message, cause);
		_errorCode = errorCode;
		temporary = errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	@Override
	public String toString()
	{
		return super.toString() + " [" + _errorCode + "]";
	}
}
