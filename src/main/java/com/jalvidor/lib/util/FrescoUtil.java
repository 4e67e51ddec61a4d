package com.jalvidor.lib.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class FrescoUtil {

    private FrescoUtil() {
    }

    /**
     * Drops the image of url from the memory and disk caches, so the next load fetches it again.
     */
    public static void evict(String url) {
        Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
    }

    public static boolean inMemoryCache(Uri uri) {
        return Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
    }
}
