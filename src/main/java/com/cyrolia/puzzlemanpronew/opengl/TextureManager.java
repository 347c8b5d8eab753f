/*
 * Queues texture loads and unloads, and applies them in unloadLoadLoop, which the renderer calls
 * at the start of each frame on the GL thread. Equal textures share one GL texture name, and that
 * name is deleted only when the last equal entry goes. The manager also caches the bound texture
 * per unit and the active and client-active units, so repeated calls skip GL; -1 in any cache
 * forces the next call to reach GL.
 */
package com.cyrolia.puzzlemanpronew.opengl;

import android.content.Context;
import android.opengl.GLES10;

import java.util.ArrayList;
import java.util.Collections;

public final class TextureManager {
    /**
     * Texture bound on unit GL_TEXTURE0; the next field covers every other unit.
     */
    private int idTexturaChanel1;
    private int idTexturaChanel2;
    private int activeTexture;
    private int clientActiveTexture;
    /**
     * Holds one entry per applied load request, so equal textures can appear more than once, all
     * sharing one idTexture.
     */
    private final ArrayList<Texture> textures;
    private final ArrayList<Texture> texturesToLoad;
    private final ArrayList<Texture> texturesToUnLoad;

    public TextureManager() {
        idTexturaChanel1 = -1;
        idTexturaChanel2 = -1;
        activeTexture = -1;
        clientActiveTexture = -1;
        textures = new ArrayList<Texture>();
        texturesToLoad = new ArrayList<Texture>();
        texturesToUnLoad = new ArrayList<Texture>();
    }

    private static int newTextureID() {
        int[] temp = new int[1];
        GLES10.glGenTextures(1, temp, 0);
        return temp[0];
    }

    /**
     * Used after the GL context is recreated: every loaded texture goes back to the front of the
     * load queue with id -1, keeping its order because each insert at index 0 happens while
     * walking backwards. The caches are reset because the new context holds none of the old state.
     */
    private synchronized void reloadAllTextures() {
        for (int i = textures.size() - 1; i >= 0; i--) {
            textures.get(i).idTexture = -1;
            texturesToLoad.add(0, textures.get(i));
            textures.remove(i);
        }
        textures.clear();
        idTexturaChanel1 = -1;
        idTexturaChanel2 = -1;
        activeTexture = -1;
        clientActiveTexture = -1;
    }

    /**
     * activeTexture picks the cache; any value other than GL_TEXTURE0, including -1, uses the
     * second one.
     */
    public void bindTexture(int idTextura) {
        if (activeTexture == GLES10.GL_TEXTURE0) {
            if (idTexturaChanel1 != idTextura) {
                idTexturaChanel1 = idTextura;
                GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, idTextura);
            }
        } else {
            if (idTexturaChanel2 != idTextura) {
                idTexturaChanel2 = idTextura;
                GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, idTextura);
            }
        }
    }

    public void loadTexture(Texture texture) {
        texturesToLoad.add(texture);
    }

    public void reload() {
        reloadAllTextures();
    }

    public void setActiveTexture(int canal) {
        if (canal != activeTexture) {
            activeTexture = canal;
            GLES10.glActiveTexture(canal);
        }
    }

    public void setClientActiveTexture(int canal) {
        if (canal != clientActiveTexture) {
            clientActiveTexture = canal;
            GLES10.glClientActiveTexture(canal);
        }
    }

    public void unLoadTexture(Texture texture) {
        if (texture != null) {
            texturesToUnLoad.add(texture);
        }
    }

    /**
     * Runs three passes, then empties both queues. Example: two equal resource textures are loaded
     * and one is unloaded; frequency is 2, so pass 1 keeps the GL name and pass 3 removes only
     * that instance by internalCode.
     */
    public void unloadLoadLoop(Context contexto) {
        if (!texturesToLoad.isEmpty() || !texturesToUnLoad.isEmpty()) {
            for (int i = texturesToUnLoad.size() - 1; i >= 0; i--) {
                final Texture texture = texturesToUnLoad.get(i);
                // The GL name is deleted only when no equal texture is waiting to load and exactly
                // one equal entry is loaded.
                if (!texturesToLoad.contains(texture) && Collections.frequency(textures, texture) == 1) {
                    int[] temp = new int[1];
                    temp[0] = texture.idTexture;
                    GLES10.glDeleteTextures(1, temp, 0);
                    textures.remove(texture);
                }
            }
            for (int i = texturesToLoad.size() - 1; i >= 0; i--) {
                final Texture texture = texturesToLoad.get(i);
                // An equal texture already loaded lends its GL name, so no second upload happens.
                if (textures.contains(texture)) {
                    for (int j = 0; j < textures.size(); j++) {
                        if (textures.get(j).equals(texture)) {
                            texture.idTexture = textures.get(j).idTexture;
                            break;
                        }
                    }
                } else {
                    // A failed load still adds the entry, with idTexture left at -1.
                    texture.loadTexture(contexto, newTextureID());
                }
                textures.add(texture);
                // A cached binding with this id is dropped, so the next bindTexture call reaches
                // GL.
                if (idTexturaChanel1 == texture.idTexture) {
                    idTexturaChanel1 = -1;
                }
                if (idTexturaChanel2 == texture.idTexture) {
                    idTexturaChanel2 = -1;
                }
            }
            // Removes at most one entry per unload request, found by internalCode, even where pass
            // 1 kept the shared GL name.
            for (int i = texturesToUnLoad.size() - 1; i >= 0; i--) {
                for (int j = 0; j < textures.size(); j++) {
                    if (texturesToUnLoad.get(i).internalCode == textures.get(j).internalCode) {
                        textures.remove(j);
                        break;
                    }
                }
            }
            texturesToUnLoad.clear();
            texturesToLoad.clear();
        }
    }
}
