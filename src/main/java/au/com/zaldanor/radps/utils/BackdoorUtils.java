package au.com.zaldanor.radps.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The hook for developer overrides of the app's settings. SettingsService takes it but no override is
 * read yet, so it has no members. Only one instance is kept per object graph.
 */
@Singleton
public class BackdoorUtils
{
	@Inject
	public BackdoorUtils()
	{
	}
}
