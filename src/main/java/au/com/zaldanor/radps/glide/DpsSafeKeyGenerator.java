package au.com.zaldanor.radps.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's equivalent of Glide 3.7.0's package-private SafeKeyGenerator: turns a Glide Key into
 * the file-name-safe string Glide's disk cache stores it under, the lower-case hex SHA-256 of the
 * bytes the key writes in updateDiskCacheKey. Recent results are kept, as Glide does.
 */
@Singleton
public class DpsSafeKeyGenerator {

    private final LruCache<Key, String> _loadIdToSafeHash = new LruCache<Key, String>(1000);

    @Inject
    public DpsSafeKeyGenerator() {
    }

    public String getSafeKey(Key key) {
        String safeKey;
        synchronized (_loadIdToSafeHash) {
            safeKey = _loadIdToSafeHash.get(key);
        }
        if (safeKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(messageDigest);
                safeKey = Util.sha256BytesToHex(messageDigest.digest());
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            synchronized (_loadIdToSafeHash) {
                _loadIdToSafeHash.put(key, safeKey);
            }
        }
        return safeKey;
    }
}
