package au.com.zaldanor.radps.image;

import android.graphics.Bitmap;

/**
 * A rendered Bitmap shared by several holders (renderers, views). It starts with one reference,
 * held by whoever created it; each further holder calls {@link #retain()}, every holder calls
 * {@link #release()} when done, and the bitmap is recycled when the last reference goes.
 */
public class RefCountedBitmap {

    private final Bitmap _bitmap;
    private int _refCount = 1;

    public RefCountedBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    /**
     * The bitmap; valid only while the caller holds a reference.
     */
    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Adds a reference.
     */
    public synchronized RefCountedBitmap retain() {
        _refCount++;
        return this;
    }

    /**
     * Drops a reference, recycling the bitmap when it was the last.
     */
    public synchronized void release() {
        _refCount--;
        if (_refCount == 0 && _bitmap != null) {
            _bitmap.recycle();
        }
    }
}
