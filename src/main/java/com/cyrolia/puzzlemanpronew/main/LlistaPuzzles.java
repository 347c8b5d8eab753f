/*
 * Keeps the puzzle catalogue and the selections shared by the screens. loadAll parses the
 * collections, overlays per-puzzle progress read from a private statistics.txt file, and selects a
 * default collection. saveAll writes the statistics back and lets Collections save itself. Each
 * statistics line is a puzzle id followed by four integers: current completion, current time, best
 * time and best completion.
 */
package com.cyrolia.puzzlemanpronew.main;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.model.Collection;
import com.cyrolia.puzzlemanpronew.model.Collections;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LlistaPuzzles {
	public int selectedDificulty;
	public boolean restart;
	public PuzzleHdr selectedPuzzle;
	private Collections collections;
	
	/**
	 * Returns whatever loadAll or setSelectedCollectionById last set.
	 */
	public Collection getSelectedCollection(){
		return this.collections.selectedCollection; 
		
	}
	
	public Collection getCollectionByIdCollection(String id){
		return this.collections.getCollectionByIdCollection(id);
	}
	
	public void setSelectedCollectionById(String id){
	     this.collections.selectedCollection = this.getCollectionByIdCollection(id);
	}
	
	private void setSelectedCollection(Collection col){
		collections.selectedCollection = col;
	}			
	
	/**
	 * retorna hdr per id de puzzle
	 * @param id format id de puzzle
	 * @return capçalera del puzzle
	 */
	private PuzzleHdr getHdrById(String id){
	    return collections.getHdrById(id);
	}
	
	/**
	 * carrega els valors de les estadistiques dels puzzles (els valors de getHdrById)
	 */
	private void loadStatistics(Context pContext){
		InputStream fis = null;
        BufferedReader br = null;
        
		try {
			String inputRows = "";
			
			// A missing file is expected before the first save and leaves every header as parsed
			// from the collections.
			fis = pContext.openFileInput("statistics.txt");	
			br = new BufferedReader(new InputStreamReader(fis));
			
			while ((inputRows = br.readLine()) != null) {
				if (!"".equals(inputRows)){
					String[] hdrStr = inputRows.split(",");
					// Lines without exactly five fields are skipped, so a line like "id,1,2,3" is
					// ignored.
					if (hdrStr.length == 5){
						PuzzleHdr hdr = this.getHdrById(hdrStr[0]);
						hdr.completatActual = Integer.parseInt(hdrStr[1]);
						hdr.tempsActual = Integer.parseInt(hdrStr[2]);
						hdr.millorTemps = Integer.parseInt(hdrStr[3]);
						hdr.millorCompletat = Integer.parseInt(hdrStr[4]);
					}					
				}
			}
		}
		catch (FileNotFoundException e){
			return;
		} 
		catch (Exception ex){
			Crashlytics.logException(ex);
		}
		finally {
    		// Each stream is closed in its own try, so a failure closing one still lets the other
    		// be closed.
    		try {
    			if (fis!=null)
    				fis.close();					
    		}catch(Exception e){
    			Crashlytics.logException(e);
    		}
    		try {
    			if (br!=null)
    				br.close();					
    		}catch(Exception e){
    			Crashlytics.logException(e);
    		}
    	}
	}

	private void saveStatistics(Context pContext){
		FileOutputStream fos = null;
		StringBuffer temp = null;
		
		try {
			// MODE_PRIVATE replaces the whole file, so only the lines written in this pass remain.
			fos = pContext.openFileOutput("statistics.txt", Context.MODE_PRIVATE);
			temp = new StringBuffer();
			
			for (int i = 0; i < collections.getAllCollections().size(); i++){
				ArrayList<PuzzleHdr> alHdr = collections.getAllCollections().get(i).puzzles;
				for (int j = 0; j < alHdr.size(); j++){
					// Headers still at their default values are not written, and loadStatistics
					// leaves such headers as parsed.
					if (!alHdr.get(j).isDefaultValues()){
						temp.append(alHdr.get(j).idPuzzle);
						temp.append(",");
						temp.append(alHdr.get(j).completatActual);
						temp.append(",");
						temp.append(alHdr.get(j).tempsActual);
						temp.append(",");
						temp.append(alHdr.get(j).millorTemps);
						temp.append(",");
						temp.append(alHdr.get(j).millorCompletat);
						// readLine accepts CRLF line ends when the file is loaded.
						temp.append("\r\n");
					}
				}
			}
			
			fos.write(temp.toString().getBytes());
		}
		catch (Exception e){
			Crashlytics.logException(e);
		}
		finally {
    		try {
    			if (fos!=null)
    				fos.close();					
    		}catch(Exception e){
    			Crashlytics.logException(e);
    		}
    		if (temp!=null) temp.delete(0, temp.length());
    	}
		
	}
	
	/**
	 * Package-private and called from GameClass.onCreate. Statistics must load after parse,
	 * because they are written onto the parsed headers. The default selection is the collection at
	 * index 1, so parse must produce at least two collections.
	 */
	void loadAll(Context pContext){
		selectedPuzzle = null;
		this.collections = new Collections();
		this.collections.parse(pContext);
		this.loadStatistics(pContext);	
		
		
		/* deixo aqui indicada la col·lecció seleccionada de base per mostrar-la a les activitats
		 * que la necessitin*/
		this.setSelectedCollection(this.collections.getAllCollections().get(1));
	}
	
	/**
	 * Called from GameClass.onPause; statistics are written before the collections are saved.
	 */
	void saveAll(Context pContext){
		this.saveStatistics(pContext);
		this.collections.save(pContext);
	}
	
	@Override
	public String toString() {
		String result = "\n\n resum de LListaPuzzles\n";
		result += "selectedDificulty: " + this.selectedDificulty + "\n";
		
		if (this.selectedPuzzle != null){
			result += "selectedPuzzle: " + this.selectedPuzzle.name + "\n";
		}
		else{
			result += "selectedPuzzle: null\n";
		}
		
		if (this.collections != null){
			result += "collections: " + this.collections.toString() + "\n";
		}
		else{
			result += "collections: null\n";
		}
		
		result += "\n\n";
		
		return result;
	}
}
