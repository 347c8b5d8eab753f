package com.cyrolia.puzzlemanpronew.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap decoding and resizing for previews, thumbnails and GL textures.
 */
public class ImageUtilities {

    /**
     * The largest power of two that keeps both sides at least the requested size. For example,
     * 1024x1536 asked at 320x480 gives 2 (512x768), since 4 would give 256x384.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Returns null when the resource can't be read.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns null when the file can't be read.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Always a new bitmap of exactly width x height, so the caller may recycle the source.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {
        Bitmap resized = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, (int) width, (int) height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resized;
    }

    /**
     * The power of two nearest to size; ties go up. For example, 600 gives 512 and 800 gives 1024.
     */
    private static int nearestPowerOfTwo(int size) {
        int lower = Integer.highestOneBit(size);
        int upper = lower * 2;
        return (size - lower < upper - size) ? lower : upper;
    }

    /**
     * GL ES 1.x textures need power-of-two sides. A bitmap already right comes back as it is; any
     * other is scaled to the nearest power of two on each side and the source is recycled.
     */
    public static Bitmap resizeBitmapIfNecessary(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = nearestPowerOfTwo(bitmap.getWidth());
        int height = nearestPowerOfTwo(bitmap.getHeight());
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return resized;
    }
}
