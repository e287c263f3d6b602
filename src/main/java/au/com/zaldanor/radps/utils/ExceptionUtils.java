package au.com.zaldanor.radps.utils;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns low-level exceptions into the app's coded ones. Only one instance is kept per object graph.
 */
@Singleton
public class ExceptionUtils
{
	private final NetworkUtils _networkUtils;

	@Inject
	public ExceptionUtils(NetworkUtils networkUtils)
	{
		_networkUtils = networkUtils;
	}

	/**
	 * NETWORK_UNAVAILABLE (temporary) when the device is offline or the server could not be reached in
	 * time; NOT_FOUND for a missing file; BAD_RESPONSE for any other I/O failure. The IOException is the
	 * cause, and there is no URL or status.
	 */
	public DistributionException convertIOException(IOException e)
	{
		ViewerExceptionCode code;
		if (!_networkUtils.isOnline() || e instanceof UnknownHostException || e instanceof ConnectException
				|| e instanceof NoRouteToHostException || e instanceof SocketTimeoutException)
			code = ViewerExceptionCode.NETWORK_UNAVAILABLE;
		else if (e instanceof FileNotFoundException)
			code = ViewerExceptionCode.NOT_FOUND;
		else
			code = ViewerExceptionCode.BAD_RESPONSE;

		return new DistributionException(code, e.getMessage(), e, null, -1);
	}
}
