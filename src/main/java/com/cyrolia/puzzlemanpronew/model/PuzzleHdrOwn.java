package com.cyrolia.puzzlemanpronew.model;

public class PuzzleHdrOwn extends PuzzleHdr {
    /**
     * Stored in puzzles_own.xml as an integer; 0 when never set.
     */
    public int dificultat;		//Dificultat del puzzle
}
