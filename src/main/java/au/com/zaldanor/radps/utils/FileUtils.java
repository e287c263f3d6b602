package au.com.zaldanor.radps.utils;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File creation, copying and recursive deletion. Only one instance is kept per object graph.
 */
@Singleton
public class FileUtils
{
	@Inject
	public FileUtils()
	{
	}

	/**
	 * Only builds the File object; nothing is created on disk.
	 */
	public File createFile(String path)
	{
		return new File(path);
	}

	/**
	 * Copies the contents of from over to, which is created or replaced. The parent folder of to must
	 * exist.
	 */
	public void copy(File from, File to) throws IOException
	{
		Files.copy(from, to);
	}

	/**
	 * Deletes root and everything under it, except the files that keep accepts (null keeps nothing); a
	 * folder still holding a kept file stays. Returns the total length of the files deleted.
	 *
	 * @throws IOException when a file or folder that should go cannot be deleted
	 */
	public long recursiveDelete(File root, FileFilter keep) throws IOException
	{
		long bytesDeleted = 0;

		if (root.isDirectory())
		{
			File[] children = root.listFiles();
			if (children != null)
			{
				for (File child : children)
					bytesDeleted += recursiveDelete(child, keep);
			}

			String[] remaining = root.list();
			if (remaining != null && remaining.length == 0 && !root.delete())
				throw new IOException("Failed to delete folder " + root);
		}
		else if (root.exists() && (keep == null || !keep.accept(root)))
		{
			long length = root.length();
			if (!root.delete())
				throw new IOException("Failed to delete file " + root);
			bytesDeleted += length;
		}

		return bytesDeleted;
	}
}
