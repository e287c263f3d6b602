package au.com.zaldanor.radps.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the collection screens for the media their pages play.
 */
@Singleton
public class MediaPlaybackManager
{
	@Inject
	public MediaPlaybackManager()
	{
	}
}
