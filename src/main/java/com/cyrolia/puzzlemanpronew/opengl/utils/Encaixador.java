package com.cyrolia.puzzlemanpronew.opengl.utils;

/**
 * The shared result of a fit test: whether the pieces fit and how far the proposed piece lies
 * from its expected spot.
 */
public class Encaixador {
    private static final Encaixador INSTANCE = new Encaixador();

    public boolean encaixa;
    public float offsetX;
    public float offsetY;

    public static Encaixador getInstance() {
        return INSTANCE;
    }

    public void clear() {
        encaixa = false;
        offsetX = 0;
        offsetY = 0;
    }
}
