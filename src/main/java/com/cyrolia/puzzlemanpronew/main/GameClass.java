/*
 * Lazily created singleton that holds the app-wide puzzle catalogue, preferences and purchase
 * handling. onCreate builds all three and loads them from a Context, and onPause writes
 * preferences and puzzle data back. Activity results are passed on to the purchase manager.
 */
package com.cyrolia.puzzlemanpronew.main;

import android.content.Context;
import android.content.Intent;

import com.cyrolia.puzzlemanpronew.utils.PurchaseManager;

public class GameClass {
	private static GameClass INSTANCE = null;

	/**
	 * It is synchronized and checks for null again, so concurrent first calls from getInstance
	 * create only one object.
	 */
	private static synchronized void createInstance() {
		if (INSTANCE == null) { 
			INSTANCE = new GameClass();
		}
	}

	/**
	 * Tells if this singleton is alive or not.
	 * 
	 * @return TRUE if the single instance still exists.
	 */
	public static boolean exists() {
		return (INSTANCE != null);
	}

	public static GameClass getInstance() {
		if (INSTANCE == null) { 
			createInstance();
		}
		return INSTANCE;
	}
	
    public LlistaPuzzles llistaPuzzles;
    public Preferences preferences;
    public PurchaseManager purchaseManager;


    private void savePreferences(Context context) {
    	if (preferences!=null)
    		preferences.save(context);
    }

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

    /**
     * Requires onCreate to have run, since purchaseManager is only assigned there.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return purchaseManager.onActivityResult(requestCode, resultCode, data);
    }
    public void onCreate(Context pContext) {
    	preferences = new Preferences();
    	preferences.load(pContext);

        llistaPuzzles = new LlistaPuzzles();
        llistaPuzzles.loadAll(pContext);

        purchaseManager = new PurchaseManager();
        purchaseManager.onCreate(pContext);
    }

    /**
     * The null checks let this run before onCreate without failing. Preferences are saved before
     * the puzzle lists.
     */
    public void onPause(Context pContext) {
    	savePreferences(pContext);
    	if (llistaPuzzles!=null)
            llistaPuzzles.saveAll(pContext);
    }
}
