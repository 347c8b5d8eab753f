package com.cyrolia.puzzlemanpronew.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.Constants;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * A puzzle collection whose name and puzzle list come from app resources named after idCollection.
 */
public class Collection {
	public String idCollection;	//Identificador únic de la col·lecció
	public String name;			//nom de la col·lecció. Provindrà del fitxer de translations
	public final ArrayList<PuzzleHdr> puzzles = new ArrayList<>();

	/**
	 * Compares two collections by their identifier
	 *
	 * @param o
	 * @return true if both have the same non-empty idCollection
	 */
	@Override
	public boolean equals(final Object o) {
		if(o==null) return false;
		if(!o.getClass().equals(this.getClass())) return false;
		final Collection other = ((Collection)o);
		// Both ids must be non-null and this id non-empty, so a collection with a null or empty id
		// is never equal to any collection, itself included.
		return ((idCollection!=null)&&(other.idCollection!=null)&&(!"".equals(idCollection))&&(idCollection.equals(other.idCollection)));
	}

	/**
	 * Returns PuzzleHdr in puzzles array with same id
	 *
	 * @param id
	 * @return if id exists, otherwise null
	 */
	PuzzleHdr getHdrById(final String id) {
		// Returns the first header with a matching id; a null id returns null.
		for (int i=0; i<puzzles.size(); i++) {
			if (puzzles.get(i).idPuzzle.equals(id))
				return puzzles.get(i);
		}
		return null;
	}
	
	public boolean isOwn() {
		// Id "000" marks the user's own collection; load in Preferences creates a directory with
		// the same name.
		return Constants.OWN_COLLECTION_ID.equals(this.idCollection);
	}
	
	/* Llegeix la informació de la collecció */
	public void parse(final Context context) {
		int resId;
		final String nameKey = "name_" + this.idCollection;
		// Resource names are built from the id, e.g. id "01" looks up string name_01 and xml
		// puzzles_01. An unknown name gives id 0 and getString throws.
		final int nameResId = context.getResources().getIdentifier(nameKey, "string", context.getPackageName());				//Està al fitxer de traduccions
		this.name = context.getResources().getString(nameResId);		//text del fitxer de traduccions a partir de la clau
		final String puzzlesFile = "puzzles_" + this.idCollection; // nom del fitxer de la collecció
		resId = context.getResources().getIdentifier(puzzlesFile, "xml", context.getPackageName());
		final XmlResourceParser xpp = context.getResources().getXml(resId);
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						final String tagName = xpp.getName();
						if (tagName.equalsIgnoreCase("puzzle")) {
							final PuzzleHdr aux = new PuzzleHdr();
							puzzles.add(aux);
						} else if (tagName.equalsIgnoreCase("idPuzzle")) {
							// Field tags fill the most recently added puzzle, so every <puzzle>
							// must open before its fields.
							puzzles.get(puzzles.size()-1).idPuzzle = xpp.nextText();
						} else if (tagName.equalsIgnoreCase("imgFile")) {
							// Lowercased, e.g. "Sea.JPG" is stored as "sea.jpg".
							puzzles.get(puzzles.size()-1).imgFile = xpp.nextText().toLowerCase();
						} else if (tagName.equalsIgnoreCase("name")) {
							puzzles.get(puzzles.size()-1).name = xpp.nextText();
						} else if (tagName.equalsIgnoreCase("author")) {
							puzzles.get(puzzles.size()-1).author = xpp.nextText();
						} else if (tagName.equalsIgnoreCase("free")) {
							final String free = xpp.nextText();
							// Only the exact text "1" makes a puzzle free; "true" or " 1" do not.
							puzzles.get(puzzles.size()-1).free = free.equals("1");
						}

				}
				eventType = xpp.next();
			}
			
		} catch (Exception e) {
			// A parse error stops reading, keeps the puzzles already added and is only logged.
			Crashlytics.logException(e);
		} finally {
			xpp.close();
		}
	}

	public void save(final Context context){
		//No fem res: només es desen a nivell intern les propies
	}

	/** Elimina l'hdr de la col·lecció */
	public void remove(final PuzzleHdr hdr) {
		puzzles.remove(hdr);
	}
}
