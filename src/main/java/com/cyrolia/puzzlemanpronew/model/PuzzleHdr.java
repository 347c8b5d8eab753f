package com.cyrolia.puzzlemanpronew.model;

public class PuzzleHdr {
	//generals de l'XML: no canvien
	public String idPuzzle;				//Identificador únic
	public String imgFile;				//Nom de la imatge original
	public String name;					//nom del puzzle
	public String author;				//Autor
	public boolean free;				//true si el puzzle és gratuït. Els puzzles propis es desen tots com a free
	//personals
	public int completatActual = 0;		//Completat actual
	public int tempsActual = 0;			//Temps actual
	public int millorTemps = -1;		//Millor temps (-1 si encara no n'hi ha)
	public int millorCompletat = 0;		//Millor completat

	/**
	 * A header has default values when no current time and no best time are recorded; completion
	 * values are not checked.
	 */
	public boolean isDefaultValues() {
		return (tempsActual==0)&&(millorTemps==-1);
	}
}
