package com.cyrolia.puzzlemanpronew.opengl.utils;

/**
 * The four side ids of a piece. 0 is a flat border side; matching sides pair as 1-2, 3-4 ... 13-14.
 */
public class Costats {
    public short nord;
    public short est;
    public short sud;
    public short oest;

    public Costats(int nord, int est, int sud, int oest) {
        this.nord = (short) nord;
        this.est = (short) est;
        this.sud = (short) sud;
        this.oest = (short) oest;
    }
}
