package au.com.zaldanor.radps;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.junit.Assert.fail;

/**
 * Starts the servers' stand-in once, on the port that res/raw/settings.json points the app at.
 */
public final class StandIn
{
	public static final int PORT = 18462;
	private static StubServer _server;

	/**
	 * The running stand-in; null when another class loader of this JVM (another Robolectric sandbox) holds the
	 * port, which then answers alike.
	 */
	public static synchronized StubServer server() throws IOException
	{
		if (_server == null)
		{
			try
			{
				_server = new StubServer(PORT);
				_server.start();
			}
			catch (BindException alreadyRunning)
			{
				return null;
			}
		}
		return _server;
	}

	/**
	 * The first body that the logging part of the stand-in received containing the text, waiting for it at most
	 * the time given; fails when none arrives.
	 */
	public static String awaitLoggingBody(StubServer server, String text, long millis) throws InterruptedException
	{
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
		while (System.nanoTime() < end)
		{
			for (String body : server.getLoggingBodies())
				if (body.contains(text))
					return body;
			Thread.sleep(10);
		}
		fail("no client event naming " + text + " reached the logging stand-in: " + server.getLoggingBodies());
		return null;
	}

	private StandIn()
	{
	}
}
