/*
 * Builds Fresco controllers that load a low-resolution variant of an image URL first and then the
 * full URL, without tap-to-retry or auto-played animation, reusing the old controller.
 */
package com.jalvidor.base.common.util;

import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fresco 图片加载帮助类
 */
public class FrescoHelper {
    // 图片加载大小
    public static final String IMAGE_SUFFIX_SIZE = "?154_154";

    public static String appendSizeSuffix(String url) {
        if (!TextUtils.isEmpty(url)) {
            int dotIndex = url.lastIndexOf(".");
            // Only the text from the last dot counts. "a/b.JPG" becomes "a/b.JPG?154_154",
            // "a/b.GIF" is unchanged, and a URL with no dot gets the suffix appended.
            String suffix = dotIndex >= 0 ? url.substring(dotIndex, url.length()) : "";
            if (!suffix.equalsIgnoreCase(".gif")) {
                url = url + IMAGE_SUFFIX_SIZE;
            }
        } else {
            url = "";
        }
        return url;
    }

    public static DraweeController buildDraweeController(DraweeController oldController, String urlStr) {
        return Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(appendSizeSuffix(urlStr)))
                .setImageRequest(ImageRequest.fromUri(urlStr))
                .setTapToRetryEnabled(false)
                .setOldController(oldController)
                .setAutoPlayAnimations(false)
                .build();
    }
}
