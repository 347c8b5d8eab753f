/*
 * Keeps the user's own puzzles, storing their headers in a private file, puzzles_own.xml, in the
 * app's files directory instead of a bundled resource. parse fills the inherited puzzles list from
 * that file when it exists. add puts new headers at the front. save rewrites the whole file from
 * the list in its current order, so the newest puzzle is still first after a reload. Each entry is
 * handled as a PuzzleHdrOwn, which both add and parse create or require.
 */
package com.cyrolia.puzzlemanpronew.model;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OwnCollection extends Collection {

	/** Afegeix l'Hdr en la posició zero */
	public void add(final PuzzleHdrOwn hdr) {
		// Inserting at index 0 keeps the newest puzzle first: with A and B in the list, adding C
		// gives C, A, B, and save writes them in that order.
		puzzles.add(0,hdr);
	}
	
	/* Llegeix la informació de la collecció */
	public void parse(final Context context) {
		final String nameKey = "name_" + this.idCollection;
		final int nameResId = context.getResources().getIdentifier(nameKey, "string",context.getPackageName());				//Està al fitxer de traduccions
		this.name = context.getResources().getString(nameResId);		//text del fitxer de traduccions a partir de la clau
		//el puzzle propi es genera intern
        final File[] arxius= context.getFilesDir().listFiles();
        if (arxius!=null) {
            for (final File arxiu : arxius) {
                Log.d("DEBUG", arxiu.getName());
            }
        }
        // When no saved file exists yet, the collection gets only its name and puzzles is left
        // unchanged.
        if (new File(context.getFilesDir() + "/puzzles_own.xml").exists()){
	        InputStream inputStream=null;
			try {
	            inputStream = context.openFileInput("puzzles_own.xml");
	
	            if (inputStream != null) {
	            	final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            	factory.setNamespaceAware(true);
					final XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(inputStream, "UTF-8");	            	
	                
	                int eventType = xpp.getEventType();
	                while (eventType != XmlPullParser.END_DOCUMENT) {
	                    switch (eventType) {
	                        case XmlPullParser.START_TAG:
	                            final String tagName = xpp.getName();
								// Headers are appended to the existing list, which is not cleared
								// here, and each child tag fills the header opened most recently.
								if (tagName.equalsIgnoreCase("puzzle")) {
	                                final PuzzleHdrOwn aux = new PuzzleHdrOwn();
	                                puzzles.add(aux);
	                            } else if (tagName.equalsIgnoreCase("idPuzzle")) {
	                                puzzles.get(puzzles.size()-1).idPuzzle = xpp.nextText();
	                            } else if (tagName.equalsIgnoreCase("imgFile")) {
	                                puzzles.get(puzzles.size()-1).imgFile = xpp.nextText().toLowerCase();
	                            } else if (tagName.equalsIgnoreCase("name")) {
	                                puzzles.get(puzzles.size()-1).name = xpp.nextText();
	                            } else if (tagName.equalsIgnoreCase("author")) {
	                            	puzzles.get(puzzles.size()-1).author = xpp.nextText();
	                            } else if (tagName.equalsIgnoreCase("free")) {
	                            	final String aux = xpp.nextText();
	                            	puzzles.get(puzzles.size()-1).free = aux.equals("1");
	                            } else if (tagName.equalsIgnoreCase("dificultat")) {
	                            	// parseInt throws on text that is not a number; the catch
	                            	// below logs it and parsing stops, but the headers read so far
	                            	// stay in the list.
	                            	final String aux = xpp.nextText();
	                            	((PuzzleHdrOwn)puzzles.get(puzzles.size()-1)).dificultat = Integer.parseInt(aux);
	                            }
	
	                    }
	                    eventType = xpp.next();
	                }            			
	            }        
		    } catch (Exception e) {
		    	Crashlytics.logException(e);
	        } finally {
	            try {
                    if (inputStream!=null)
		                inputStream.close();
		        } catch (Exception e) {
		        	Crashlytics.logException(e);
		        }
	        }
        }
	}

	/** Escapa els caràcters especials de l'XML (null es manté null) */
	private static String escapeXml(final String text) {
		if (text == null)
			return null;
		// & is replaced first so the entities added for < and > are not escaped again: "a<b"
		// becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void save(final Context context) {
	    //Guardem el puzzles_own.xml
		//Completatge del XML
		final StringBuilder xmlEditat = new StringBuilder();
	    xmlEditat.append("<puzzles>\n");
	    for (int i=0;i<puzzles.size();i++){
	        xmlEditat.append("\t<puzzle>\n");
	        xmlEditat.append("\t\t<idPuzzle>");xmlEditat.append(escapeXml(this.puzzles.get(i).idPuzzle));xmlEditat.append("</idPuzzle>\n");
	        xmlEditat.append("\t\t<imgFile>");xmlEditat.append(escapeXml(this.puzzles.get(i).imgFile));xmlEditat.append("</imgFile>\n");
	        xmlEditat.append("\t\t<name>");xmlEditat.append(escapeXml(this.puzzles.get(i).name));xmlEditat.append("</name>\n");
	        xmlEditat.append("\t\t<author>");xmlEditat.append(escapeXml(this.puzzles.get(i).author));xmlEditat.append("</author>\n");
	        // Every own puzzle is written as free, whatever its free field holds.
	        xmlEditat.append("\t\t<free>1</free>\n");
	        // The cast requires each entry to be a PuzzleHdrOwn, and it runs outside the try, so a
	        // plain PuzzleHdr here would throw out of save.
	        xmlEditat.append("\t\t<dificultat>");xmlEditat.append(((PuzzleHdrOwn)this.puzzles.get(i)).dificultat);xmlEditat.append("</dificultat>\n");
	        xmlEditat.append("\t</puzzle>\n");
	    }
	    xmlEditat.append("</puzzles>\n");
	    
		FileOutputStream outputStream=null;
	    try {
	    	// MODE_PRIVATE replaces any previous file, so the full list is written every time.
	    	outputStream = context.openFileOutput("puzzles_own.xml" , Context.MODE_PRIVATE);
	        outputStream.write((xmlEditat.toString()).getBytes());        
        } catch (Exception e) {
        	Crashlytics.logException(e);
		} finally {
		    try {
                if (outputStream!=null)
			        outputStream.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
        xmlEditat.delete(0,xmlEditat.length());		//Eliminem el contingut
	}
}
