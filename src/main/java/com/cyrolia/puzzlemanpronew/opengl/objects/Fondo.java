package com.cyrolia.puzzlemanpronew.opengl.objects;

import android.opengl.GLES10;

import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The board's background: InGameClass's textureFondo tiled over a rectangle.
 */
public class Fondo {
    /**
     * World units covered by one repeat of the texture.
     */
    private static final float TAMANY_RAJOLA = 128.0f;

    private final FloatBuffer vertexs = nouBuffer();
    private final FloatBuffer coordenades = nouBuffer();

    public Fondo(CGRect rectangle) {
        setRectangle(rectangle);
    }

    public void setRectangle(CGRect rectangle) {
        posaQuad(vertexs, rectangle.originX, rectangle.originY, rectangle.originX + rectangle.sizeX, rectangle.originY + rectangle.sizeY);
        posaQuad(coordenades, 0, rectangle.sizeY / TAMANY_RAJOLA, rectangle.sizeX / TAMANY_RAJOLA, 0);
    }

    public void draw(TextureManager textureManager) {
        dibuixaQuad(textureManager, InGameClass.getInstance().textureFondo.idTexture, GLES10.GL_REPEAT, vertexs, coordenades);
    }

    static FloatBuffer nouBuffer() {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asFloatBuffer();
    }

    /**
     * Writes a triangle strip from (x1, y1) to (x2, y2): bottom left, bottom right, top left, top
     * right. That order is counter-clockwise, so GL_CULL_FACE keeps it.
     */
    static void posaQuad(FloatBuffer buffer, float x1, float y1, float x2, float y2) {
        buffer.clear();
        buffer.put(new float[]{x1, y1, x2, y1, x1, y2, x2, y2});
        buffer.position(0);
    }

    /**
     * Draws the quad with texture unit 0 alone; Puzzle.draw enables unit 1 again. Both client
     * units keep their coordinate arrays enabled, so both point at this quad's coordinates.
     */
    static void dibuixaQuad(TextureManager textureManager, int idTextura, int wrap, FloatBuffer vertexs, FloatBuffer coordenades) {
        textureManager.setActiveTexture(GLES10.GL_TEXTURE1);
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        textureManager.bindTexture(idTextura);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, wrap);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, wrap);
        textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, coordenades);
        textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, coordenades);
        GLES10.glLoadIdentity();
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexs);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
