package au.com.zaldanor.radps.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps the shared resources an article's page asks for to their files on disk. A page names a file of a
 * shared resource by the link its article's manifest.json holds, then the file's path in the shared resource:
 * "/publication/p/sharedResource/common/fonts.css" under any scheme and host.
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
		String path = uri.getPath();
		if (path != null)
		{
			for (ArticleSharedResource link : article.getArticleSharedResources())
			{
				String folder = link.getResource().href + "/";
				if (path.startsWith(folder))
					return Uri.fromFile(new File(link.getSharedResource().getRoot(), path.substring(folder.length())));
			}
		}
		return uri;
	}

	/**
	 * The MIME type of a file by its extension; null when it is not known.
	 */
	public String getMimeType(String path)
	{
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
	}
}
