package au.com.zaldanor.radps.utils;

import android.net.Uri;

import java.io.File;

/**
 * Scheme checks on URIs, and whether a web view can load one.
 */
public final class UriUtils
{
	private UriUtils()
	{
	}

	public static boolean isFileUri(Uri uri)
	{
		return "file".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * True for http and https.
	 */
	public static boolean isHttpUri(Uri uri)
	{
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * True for a file URI whose file exists, and for an http(s) URI while the device is online. Any
	 * other scheme is not resolvable.
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
	{
		if (isFileUri(uri))
			return uri.getPath() != null && new File(uri.getPath()).exists();
		if (isHttpUri(uri))
			return networkUtils.isOnline();
		return false;
	}
}
