/*
 * Shrinks photos in place, turns them upright, and renders views to PNG files. scaleAndRotateImage
 * decodes in two passes: first the bounds only, then a power-of-two subsample. It finishes the
 * size with a Matrix scale combined with the EXIF rotation, and rewrites the same file as JPEG
 * through write. saveBitmapByView draws a view into a new bitmap and writes it through the same
 * helper. Both methods recycle their bitmaps even when writing fails.
 */
package com.jalvidor.lib.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtil {

    /** Longest side, in pixels, of an image after {@link #scaleAndRotateImage}. */
    private static final int MAX_SIDE = 1280;

    private ImageUtil() {
    }

    /**
     * Shrinks a photo so its longest side is at most 1280 pixels, turns it upright as its EXIF
     * orientation says, and writes it back into the same file as JPEG.
     */
    public static File scaleAndRotateImage(Context context, File file) throws IOException {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode returns sizes, not a bitmap; a non-positive size means the file
        // could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        // The sample doubles only while one more halving still leaves the longest side at least
        // 1280. For example, 4000 px: 4000/2 = 2000 ≥ 1280 gives sample 2, and 4000/4 = 1000 stops
        // it, so the decode is 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }

        Matrix matrix = new Matrix();
        // This brings the longest side to exactly 1280; 2000 px gives 0.64. Images already at or
        // under 1280 get no scale, so they are never enlarged.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int degrees = rotationDegrees(path);
        if (degrees != 0) {
            // The rotation is concatenated after the scale, and createBitmap sizes its output to
            // the rotated bounds, so 90 or 270 swaps width and height.
            matrix.postRotate(degrees);
        }
        Bitmap result = matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            write(result, Bitmap.CompressFormat.JPEG, 85, file);
        } finally {
            // result is the decoded bitmap itself when no transform was needed, so it is recycled
            // only once.
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
        return file;
    }

    /**
     * Draws the view as it is laid out into a PNG at path, making the missing folders.
     */
    public static File saveBitmapByView(View view, String path) throws IOException {
        // The view must already be laid out with a nonzero size, because createBitmap rejects zero
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try {
            write(bitmap, Bitmap.CompressFormat.PNG, 100, file);
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    private static int rotationDegrees(String path) throws IOException {
        // Flip and transpose orientations, like a missing tag, fall to 0 and leave the pixels
        // unrotated.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            // A false from compress becomes an IOException; the stream still closes and may leave
            // a partly written file.
            if (!bitmap.compress(format, quality, os)) {
                throw new IOException("cannot write " + file);
            }
        }
    }
}
