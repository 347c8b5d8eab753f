/*
 * Texture decoded from an app resource, with edge clamping on both axes. Two listed resources get
 * a mipmap chain built by repeated halving; all others get nearest filtering with no mipmaps. Two
 * instances are equal when they hold the same resource id other than -1.
 */
package com.cyrolia.puzzlemanpronew.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.utils.ImageUtilities;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextureFromResource extends Texture {
    private final int idResource;

    public TextureFromResource(int idResource) {
        super();
        this.idResource = idResource;
        // The shared counter gives each instance its own internalCode, even when equals matches it
        // to another instance.
        internalCode = counter++;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null && o.getClass().equals(TextureFromResource.class)) {
            // An id of -1 never matches, not even another -1.
            ret = idResource != -1 && ((TextureFromResource) o).idResource != -1 &&
                    idResource == ((TextureFromResource) o).idResource;
        }
        return ret;
    }

    @Override
    public void loadTexture(Context contexto, int idGenerado) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap textura = BitmapFactory.decodeResource(
                contexto.getResources(), idResource, options);
        //si la imagen no es potencia de 2 , le aplicamos el resize mejor encajado por mas cercano
        textura = ImageUtilities.resizeBitmapIfNecessary(textura);
        if (textura != null) {
            android.opengl.GLES10.glBindTexture(GL10.GL_TEXTURE_2D, idGenerado);
            // This upload is level 0, so the loop below skips level 0.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textura, 0);
            android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // Only these two resources get mipmaps and the GL_LINEAR_MIPMAP_NEAREST minifying
            // filter.
            if (idResource == R.drawable.masks || idResource == R.drawable.fondo0) {//mipmaps
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, 1);
                //GL_LINEAR cambiara para cada textura ser una media
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
                // sube cada nivel de mipmap reduciendo la imagen a la mitad
                int newWidth = textura.getWidth();
                int newHeight = textura.getHeight();
                int level = 0;
                // Each pass halves both sides and uploads the result as the next level, stopping
                // once either side reaches 1. Example with 256x128: levels 1 to 7 are 128x64,
                // 64x32, 32x16, 16x8, 8x4, 4x2 and 2x1; after 2x1 is uploaded the height is 1 and
                // the loop breaks. Because the shorter side stops the loop, a non-square image
                // never gets 1x1 or narrower levels.
                while (newHeight >= 1 || newWidth >= 1) {
                    if (level != 0) {
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, textura, 0);
                    }
                    if (newHeight == 1 || newWidth == 1) {
                        break;
                    }
                    level++;
                    newHeight /= 2;
                    newWidth /= 2;
                    Bitmap tmp = Bitmap.createScaledBitmap(textura, newWidth, newHeight,
                            true);
                    // The bitmap just uploaded is freed before the smaller copy takes its place.
                    textura.recycle();
                    textura = tmp;
                }
            } else {
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                android.opengl.GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, 0);
            }
            // In the mipmap branch this frees the last, smallest bitmap; earlier ones were freed
            // inside the loop.
            textura.recycle();
            // idTexture is set only when the decode succeeded.
            this.idTexture = idGenerado;
        }
    }
}
