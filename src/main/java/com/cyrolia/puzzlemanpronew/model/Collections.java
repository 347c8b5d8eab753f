/*
 * Reads the list of puzzle collections from the collections XML resource and finds collections or
 * puzzle headers across them. parse must run before any other method, since it creates
 * allCollections. It first records each collection with its id, then clears the selection and has
 * each collection parse its own puzzles: a plain Collection reads its resource file, and an
 * OwnCollection reads the internally stored file.
 */
package com.cyrolia.puzzlemanpronew.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Collections and OwnCollections
 *
 */
public class Collections {
	private ArrayList<Collection> allCollections;
	public Collection selectedCollection;

	/**
	 * Returns the live list, not a copy, so a caller's changes affect later lookups.
	 */
	public ArrayList<Collection> getAllCollections() {
		return allCollections;
	}

	/**
	 * Returns a collections by id
	 *
	 * @param idCollection
	 * @return if id exists, otherwise null
	 */
	public Collection getCollectionByIdCollection(final String idCollection) {
		for (int i=0; i<allCollections.size(); i++) {
			if (allCollections.get(i).idCollection.equals(idCollection))
				return allCollections.get(i);
		}
		return null;
	}

	/**
	 * Returns PuzzleHdr by id
	 *
	 * @param idPuzzle
	 * @return if idPuzzle exists, otherwise null
	 */
	public PuzzleHdr getHdrById(final String idPuzzle) {
		// Collections are searched in list order and the first matching header is returned, so an
		// id repeated in a later collection is never found.
		for (int i=0; i<allCollections.size(); i++) {
			final PuzzleHdr hdr = allCollections.get(i).getHdrById(idPuzzle);
			if (hdr!=null)
				return hdr;
		}
		return null;
	}

	public void parse(final Context context) {
		allCollections = new ArrayList<>();
		final int resId = context.getResources().getIdentifier("collections", "xml", context.getPackageName());
		final XmlResourceParser xpp = context.getResources().getXml(resId);
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						final String tagName = xpp.getName();
						if (tagName.equalsIgnoreCase("collection")) {
							final Collection aux = new Collection();
							allCollections.add(aux);
						} else if (tagName.equalsIgnoreCase("ownCollection")) {
							final OwnCollection aux = new OwnCollection();
							allCollections.add(aux);
						} else if (tagName.equalsIgnoreCase("idCollection")) {
							// An idCollection tag fills the collection opened most recently, so it
							// must follow a collection or ownCollection tag.
							final int last = allCollections.size()-1;
							allCollections.get(last).idCollection = xpp.nextText();
						}

				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			xpp.close();
		}
		selectedCollection = null;
		for (int i=0; i<allCollections.size(); i++)
			allCollections.get(i).parse(context);
	}

	public void save(final Context context) {
		// Only the first collection is saved, and a plain Collection's save does nothing, so this
		// writes only when the first entry is an OwnCollection.
		allCollections.get(0).save(context);
	}

    @Override public String toString(){
        String text = "\nResum de Collections:";
        text = text + "\nallCollections:" + allCollections.toString();
        if (selectedCollection!=null)
            text = text + "selectedCollection:" + selectedCollection.toString();
        else
            text = text + "selectedCollection: null";
        return text;
    }
}
