/*
 * Decodes an image file into a RefCountedBitmap at its full pixel size, for the scheduler handed
 * to AbstractRenderer, and turns a file that cannot be decoded into an ExecutionException.
 */
package au.com.zaldanor.radps.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import au.com.zaldanor.radps.image.RefCountedBitmap;
import au.com.zaldanor.radps.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Renders an image file of an article, such as a raster page tile, at its own size.
 */
public class ImageFileRenderer extends AbstractRenderer
{
	private final File _file;

	public ImageFileRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler, File file)
	{
		super(taskScheduler);
		_file = file;
	}

	@Override
	public RefCountedBitmap render() throws ExecutionException
	{
		Bitmap bitmap = BitmapFactory.decodeFile(_file.getPath());
		// BitmapFactory.decodeFile returns null instead of throwing when the file is missing or
		// not a decodable image, so that case is wrapped here to match render's checked exception.
		if (bitmap == null)
			throw new ExecutionException(new IOException("Not an image: " + _file));
		return new RefCountedBitmap(bitmap);
	}
}
