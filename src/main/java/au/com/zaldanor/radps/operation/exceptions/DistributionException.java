package au.com.zaldanor.radps.operation.exceptions;

import au.com.zaldanor.radps.ViewerException;
import au.com.zaldanor.radps.ViewerExceptionCode;

import java.net.URL;

/**
 * A failed exchange with the delivery (distribution) servers: the request URL and the HTTP status
 * when there was one. A 5xx status counts as temporary.
 */
public class DistributionException extends ViewerException
{
	private final URL _url;
	private final int _httpStatus;

	/**
	 * @param url the request URL, or null when there was no request
	 * @param httpStatus the response status, or -1 when there was no response
	 */
	public DistributionException(ViewerExceptionCode errorCode, String message, Throwable cause, URL url, int httpStatus)
	{
		super(errorCode, message, cause);
		_url = url;
		_httpStatus = httpStatus;
		if (httpStatus >= 500)
			temporary = true;
	}

	@Override
	public String toString()
	{
		return super.toString() + " url=" + _url + " status=" + _httpStatus;
	}
}
