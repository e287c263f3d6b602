package au.com.zaldanor.radps.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

/**
 * Installs the app's disk cache as Glide's (declared in the manifest), so that a pin can copy the browse
 * page's images out of it.
 */
public class DpsGlideModule implements GlideModule {

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return DpsDiskLruCacheWrapper.get(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR),
                        DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
