package au.com.zaldanor.radps.debug.log;

import android.util.Log;

import au.com.zaldanor.radps.model.Entity;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's logger: printf-style messages, each prefixed with its category, written to android.util.Log
 * under one tag.
 */
public final class DpsLog
{
	private static final String TAG = "Dps";

	private DpsLog()
	{
	}

	public static void v(DpsLogCategory category, String format, Object... args)
	{
		Log.v(TAG, message(category, format, args));
	}

	public static void d(DpsLogCategory category, String format, Object... args)
	{
		Log.d(TAG, message(category, format, args));
	}

	public static void d(DpsLogCategory category, Throwable throwable, String format, Object... args)
	{
		Log.d(TAG, message(category, format, args), throwable);
	}

	public static void i(DpsLogCategory category, String format, Object... args)
	{
		Log.i(TAG, message(category, format, args));
	}

	public static void w(DpsLogCategory category, String format, Object... args)
	{
		Log.w(TAG, message(category, format, args));
	}

	public static void e(DpsLogCategory category, String format, Object... args)
	{
		Log.e(TAG, message(category, format, args));
	}

	public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args)
	{
		Log.e(TAG, message(category, format, args), throwable);
	}

	/**
	 * A printable name of an entity for log messages: its class, entity name and version, e.g.
	 * "Article:welcome;version=1"; "null" for null.
	 */
	public static String getName(Entity<?> entity)
	{
		return entity == null ? "null" : entity.getClass().getSimpleName() + ":" + entity.getEntityName() + ";version=" + entity.getVersion();
	}

	/**
	 * Without arguments the text is taken as is, so a message built by concatenation may hold a '%'.
	 * A format that does not fit its arguments is logged raw with the arguments appended, rather than
	 * failing the caller.
	 */
	private static String message(DpsLogCategory category, String format, Object... args)
	{
		String text;
		if (args == null || args.length == 0)
		{
			text = String.valueOf(format);
		}
		else
		{
			try
			{
				text = String.format(Locale.US, format, args);
			}
			catch (IllegalFormatException e)
			{
				StringBuilder builder = new StringBuilder(String.valueOf(format));
				for (Object arg : args)
				{
					builder.append(' ').append(arg);
				}
				text = builder.toString();
			}
		}
		return "[" + category + "] " + text;
	}
}
