package au.com.zaldanor.radps;

import java.io.IOException;
import java.net.BindException;

import stubs.StubServer;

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

	private StandIn()
	{
	}
}
