package com.cyrolia.puzzlemanpronew.opengl.objects;

import android.opengl.GLES10;

import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;

import java.nio.FloatBuffer;

/**
 * The whole puzzle image, InGameClass's texturePuzzle, stretched over a rectangle. The current
 * colour's alpha sets how faint it is.
 */
public class Preview {
    private final FloatBuffer vertexs = Fondo.nouBuffer();
    private final FloatBuffer coordenades = Fondo.nouBuffer();

    public Preview(CGRect rectangle) {
        Fondo.posaQuad(vertexs, rectangle.originX, rectangle.originY, rectangle.originX + rectangle.sizeX, rectangle.originY + rectangle.sizeY);
        // The image's first row is its top, as in Ficha's texture coordinates.
        Fondo.posaQuad(coordenades, 0, 1, 1, 0);
    }

    public void draw(TextureManager textureManager) {
        Fondo.dibuixaQuad(textureManager, InGameClass.getInstance().texturePuzzle.idTexture, GLES10.GL_CLAMP_TO_EDGE, vertexs, coordenades);
    }
}
