/*
 * Base for the game's GL textures: both ids start at -1 until a subclass uploads pixels through
 * loadTexture.
 */
package com.cyrolia.puzzlemanpronew.opengl;

import android.content.Context;

public abstract class Texture {
    static int counter;
    public int idTexture;
    public int internalCode;

    public Texture() {
        idTexture = -1;
        internalCode = -1;
    }

    public abstract void loadTexture(Context context, int externalCode);
}
