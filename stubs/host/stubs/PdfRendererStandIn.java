/*
 * STAND-IN for the framework's PDF renderer, android.graphics.pdf.PdfRenderer, where the app's host (Robolectric,
 * which has no PDF engine) does not run it: a Robolectric shadow, named in src/test/resources/robolectric.properties.
 * It renders no PDF content. It reads the page count and each page's size (its MediaBox, in points) from the file,
 * and draws each page as a white sheet with a frame, its number and its size.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class PdfRendererStandIn
{
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
	private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	@RealObject
	private PdfRenderer _real;
	/** Width and height of each page, in points. */
	private final List<int[]> _pageSizes = new ArrayList<>();

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException
	{
		// The stream is left open: closing it would close the caller's descriptor.
		String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
		if (!pdf.startsWith("%PDF"))
			throw new IOException("not a PDF file");
		Matcher firstBox = MEDIA_BOX.matcher(pdf);
		int[] documentSize = firstBox.find() ? size(firstBox) : new int[] {612, 792};
		Matcher page = PAGE.matcher(pdf);
		while (page.find())
		{
			int end = pdf.indexOf("endobj", page.end());
			Matcher box = MEDIA_BOX.matcher(pdf).region(page.end(), end < 0 ? pdf.length() : end);
			_pageSizes.add(box.find() ? size(box) : documentSize);
		}
	}

	private static int[] size(Matcher box)
	{
		return new int[] {Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
				Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
	}

	@Implementation
	protected int getPageCount()
	{
		return _pageSizes.size();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index)
	{
		return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {_real, index});
	}

	@Implementation
	protected void close()
	{
	}

	/**
	 * A page of the stand-in: its size, and a drawing of its number and size.
	 */
	@Implements(PdfRenderer.Page.class)
	public static class PageStandIn
	{
		private int[] _size;
		private int _index;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index)
		{
			_size = ((PdfRendererStandIn) Shadow.extract(renderer))._pageSizes.get(index);
			_index = index;
		}

		@Implementation
		protected int getIndex()
		{
			return _index;
		}

		@Implementation
		protected int getWidth()
		{
			return _size[0];
		}

		@Implementation
		protected int getHeight()
		{
			return _size[1];
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
		{
			Canvas canvas = new Canvas(destination);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			canvas.drawRect(2, 2, destination.getWidth() - 2, destination.getHeight() - 2, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(destination.getWidth() / 12f);
			canvas.drawText("Page " + (_index + 1), destination.getWidth() / 10f, destination.getHeight() / 3f, paint);
			canvas.drawText(_size[0] + " x " + _size[1] + " pt", destination.getWidth() / 10f, destination.getHeight() / 2f, paint);
		}

		@Implementation
		protected void close()
		{
		}
	}
}
