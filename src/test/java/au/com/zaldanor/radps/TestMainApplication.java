package au.com.zaldanor.radps;

import au.com.zaldanor.radps.persistence.ApplicationOpenHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric runs this in place of MainApplication (it looks for "Test" + the manifest's application class).
 * Each test starts the app as a new process would, so the count of database helpers, which allows one a
 * process, starts again at zero.
 */
public class TestMainApplication extends MainApplication
{
	@Override
	public void onCreate()
	{
		try
		{
			Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
			count.setAccessible(true);
			((AtomicInteger) count.get(null)).set(0);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
