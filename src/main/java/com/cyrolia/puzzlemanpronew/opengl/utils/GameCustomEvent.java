package com.cyrolia.puzzlemanpronew.opengl.utils;

/**
 * One queued input event: its type code (see InGameClass), its position and a value (the scale).
 */
public class GameCustomEvent {
    public final int tipus;
    public final float posicioX;
    public final float posicioY;
    public final float valor;

    public GameCustomEvent(int tipus, float posicioX, float posicioY, float valor) {
        this.tipus = tipus;
        this.posicioX = posicioX;
        this.posicioY = posicioY;
        this.valor = valor;
    }
}
