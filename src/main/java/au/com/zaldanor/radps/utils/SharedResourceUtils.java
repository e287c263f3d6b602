package au.com.zaldanor.radps.utils;

import android.net.Uri;

import au.com.zaldanor.radps.model.Article;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps the shared resources an article's page asks for to their files on disk.
 */
@Singleton
public class SharedResourceUtils
{
	@Inject
	public SharedResourceUtils()
	{
	}

	/**
	 * @return the file Uri of the shared resource, or the same Uri instance when it names none.
	 */
	public Uri convertArticleSharedResourceUri(Article article, Uri uri)
	{
		return uri;
	}

	public String getMimeType(String path)
	{
		return null;
	}
}
