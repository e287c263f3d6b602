package au.com.zaldanor.radps.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The app's copy of Glide 3.7.0's package-private OriginalKey: the key Glide's disk cache files a
 * source (original) image under, made of the data id (for a URL, GlideUrl.getCacheKey()) and a
 * signature. Its disk cache bytes are the id in UTF-8 followed by the signature's bytes, so it
 * finds the same entries Glide wrote.
 */
public class DpsOriginalKey implements Key {

    private final String _id;
    private final Key _signature;

    public DpsOriginalKey(String id, Key signature) {
        _id = id;
        _signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DpsOriginalKey that = (DpsOriginalKey) o;
        return _id.equals(that._id) && _signature.equals(that._signature);
    }

    @Override
    public int hashCode() {
        int result = _id.hashCode();
        result = 31 * result + _signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        messageDigest.update(_id.getBytes(STRING_CHARSET_NAME));
        _signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public String toString() {
        return "DpsOriginalKey{id=" + _id + ", signature=" + _signature + "}";
    }
}
