/*
 * Texture read from an image file path, decoded as RGB 565 and uploaded with nearest filtering and
 * no mipmaps. Two instances count as equal when they name the same non-null path, so
 * TextureManager can reuse the GL name of one already loaded.
 */
package com.cyrolia.puzzlemanpronew.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.utils.ImageUtilities;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextureFromFile extends Texture {
    private final String filePath;

    public TextureFromFile(String filename) {
        super();
        filePath = filename;
        // Each instance takes the next value of the shared counter, so internalCode tells apart
        // instances that equals treats as the same.
        internalCode = counter++;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // Only an exact TextureFromFile matches; a null path on either side never matches, not
        // even another null path.
        if (o != null && o.getClass().equals(TextureFromFile.class)) {
            ret = filePath != null && ((TextureFromFile) o).filePath != null &&
                    filePath.equals(((TextureFromFile) o).filePath);
        }
        return ret;
    }

    @Override
    public void loadTexture(Context contexto, int idGenerado) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the file's pixel size, with no density scaling.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap textura = BitmapFactory.decodeFile(filePath, options);
            //si la imagen no es potencia de 2 , le aplicamos el resize mejor encajado por mas cercano
            textura = ImageUtilities.resizeBitmapIfNecessary(textura);
            // A failed decode leaves idTexture at -1 and uploads nothing.
            if (textura != null) {
                android.opengl.GLES10.glBindTexture(GL10.GL_TEXTURE_2D, idGenerado);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textura, 0);
                //GL_NEAREST
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                //GL_LINEAR cambiara para cada textura ser una media
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, 0);
                textura.recycle();
                idTexture = idGenerado;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
