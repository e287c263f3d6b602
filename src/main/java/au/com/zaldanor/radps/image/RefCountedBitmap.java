package au.com.zaldanor.radps.image;

import android.graphics.Bitmap;

/**
 * A rendered Bitmap shared by several holders (renderers, views): the result type of a render.
 */
public class RefCountedBitmap {

    private final Bitmap _bitmap;

    public RefCountedBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }
}
