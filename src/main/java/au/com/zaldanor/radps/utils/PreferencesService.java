package au.com.zaldanor.radps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads and writes the app's default shared preferences, the ones the settings screens use. Keys given
 * as string resource ids are looked up as the resource's text. Only one instance is kept per object
 * graph.
 */
@Singleton
public class PreferencesService
{
	private final Context _context;
	private final SharedPreferences _preferences;

	@Inject
	public PreferencesService(Context context)
	{
		_context = context;
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Null when the key is unset.
	 */
	public String getString(String key)
	{
		return _preferences.getString(key, null);
	}

	/**
	 * Null when the key is unset.
	 */
	public Boolean getBoolean(int keyResId)
	{
		String key = _context.getString(keyResId);
		return _preferences.contains(key) ? _preferences.getBoolean(key, false) : null;
	}

	public void setBoolean(int keyResId, boolean value)
	{
		_preferences.edit().putBoolean(_context.getString(keyResId), value).apply();
	}
}
