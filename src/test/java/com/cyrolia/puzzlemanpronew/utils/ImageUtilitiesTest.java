/*
 * Checks two ImageUtilities helpers under Robolectric: resizing bitmaps to power-of-two sides, and
 * decoding a JPEG written to the app's files directory at a reduced sample size no smaller than
 * requested.
 */
package com.cyrolia.puzzlemanpronew.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilitiesTest {

    @Test
    public void texturesGetPowerOfTwoSidesNearestToTheirOwn() {
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        assertSame(square, ImageUtilities.resizeBitmapIfNecessary(square));
        // 100 sits 28 from 128 but 36 from 64, and 300 sits 44 from 256 but 212 from 512, so the
        // expected sides are 128 and 256.
        Bitmap resized = ImageUtilities.resizeBitmapIfNecessary(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
        assertEquals(128, resized.getWidth());
        assertEquals(256, resized.getHeight());
        assertNull(ImageUtilities.resizeBitmapIfNecessary(null));
    }

    @Test
    public void decodingKeepsBothSidesAtLeastTheRequestedSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1024, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 60, out);
        }
        Bitmap preview = ImageUtilities.decodeSampledBitmapFromPath(file.getPath(), 320, 480);
        // Halving 1024x1536 once gives 512x768, still at least 320x480; halving again would give
        // 256x384, below it.
        assertEquals(512, preview.getWidth());
        assertEquals(768, preview.getHeight());
    }
}
