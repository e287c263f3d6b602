package au.com.zaldanor.radps.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Main (UI) thread checks and hand-off. Only one instance is kept per object graph.
 */
@Singleton
public class ThreadUtils
{
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ThreadUtils()
	{
	}

	public boolean isMainThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs the runnable at once when called on the main thread; otherwise posts it to the main looper
	 * and returns.
	 */
	public void runOnUiThread(Runnable runnable)
	{
		if (isMainThread())
			runnable.run();
		else
			_mainHandler.post(runnable);
	}
}
