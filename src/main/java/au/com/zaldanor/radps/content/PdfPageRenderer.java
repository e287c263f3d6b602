/*
 * Opens the PDF read-only, renders page _pageIndex into a new bitmap sized to the page and wraps
 * it as a RefCountedBitmap. The file, renderer and page are opened afresh and closed on each
 * render call, so nothing is held between calls.
 */
package au.com.zaldanor.radps.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import au.com.zaldanor.radps.image.RefCountedBitmap;
import au.com.zaldanor.radps.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Renders one page of a PDF file of an article, at the page's size (one pixel a point), with the framework's
 * PdfRenderer.
 */
public class PdfPageRenderer extends AbstractRenderer
{
	private final File _file;
	private final int _pageIndex;

	public PdfPageRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler, File file, int pageIndex)
	{
		super(taskScheduler);
		_file = file;
		_pageIndex = pageIndex;
	}

	@Override
	public RefCountedBitmap render() throws ExecutionException
	{
		// Try-with-resources closes the page, then the renderer, then the descriptor; PdfRenderer
		// needs the page closed before the renderer.
		try (ParcelFileDescriptor input = ParcelFileDescriptor.open(_file, ParcelFileDescriptor.MODE_READ_ONLY);
				PdfRenderer renderer = new PdfRenderer(input);
				PdfRenderer.Page page = renderer.openPage(_pageIndex))
		{
			// Page sizes are in points, so a 612 by 792 point page gives a 612 by 792 bitmap,
			// about 1.9 MB at four bytes a pixel.
			Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
			// The renderer draws only the page's content, so the bitmap is filled white first.
			bitmap.eraseColor(Color.WHITE);
			// A null clip and transform scale the whole page to fill the bitmap.
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			return new RefCountedBitmap(bitmap);
		}
		catch (IOException e)
		{
			// Failures opening or parsing the file come out through render's checked exception.
			throw new ExecutionException(e);
		}
	}
}
