package com.cyrolia.puzzlemanpronew.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.List;

/**
 * This class manages the save and load of user preferences.
 * 
 */
public class Preferences {

    /**
     * Key names are what is stored on the device, so renaming one makes load fall back to its
     * default for existing installs.
     */
    private static final String KEY_FIRST_TIME = "firstTime2";
    private static final String KEY_RATING_QUESTIONS = "RatingQuestions";
    private static final String KEY_FULL_VERSION = "fullVersion";
    private static final String KEY_OWN_JIGSAW_COUNTER = "OwnjigsawCounter";
    private static final String KEY_PREFERED_PREVIEW = "PreferedPreview";
    private static final String KEY_LAST_SELECTED_PUZZLE_ID = "LastSelectedPuzzleId";
    private static final String KEY_PERMISSIONS_ASKED = "PermissionsAsked";
    private static final String KEY_PERMISSIONS_READ_CONCEDED = "PermissionsReadConceded";
    private static final String KEY_PERMISSIONS_WRITE_CONCEDED = "PermissionsWriteConceded";

    /**
     * Fixed at true and never stored in preferences.
     */
    public final boolean blockPieces=true;

    // Actual preferences handled by this class
    public boolean permissionsAsked;
    public boolean permissionsReadConceded;
    public boolean permissionsWriteConceded;
    public int ratingQuestions;
    public int preferedPreview;
    public boolean fullVersion;
    public int ownJigsawCounter;
    public String lastSelectedPuzzleId;

    /**
     * Checks whether an Appturbo app is installed or the appturbo://check scheme can be handled.
     *
     * @param context Application context.
     * @return true if the app can be unlocked through Appturbo
     */
    public static boolean isAppturboUnlockable(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        // Returns true on the first installed package matching one of the four names, ignoring
        // case; otherwise falls back to asking whether any activity handles the custom check URI.
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015")
                    || packageInfo.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")
                    || packageInfo.packageName.equalsIgnoreCase("com.appturbo.appofthenight")
                    || packageInfo.packageName.equalsIgnoreCase("com.appturbo.gameoftheday")) {
                return true;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("appturbo://check"));
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones a
        // plain startActivity with this intent could launch.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Load user preferences from Android storage
     *
     * @param ctx Application context.
     */
    public synchronized void load(Context ctx) {
        if (ctx == null)
            Crashlytics.log("Preferences load, context=null");
        // Load and save must use the same file name and private mode, or they read and write
        // different stores.
        SharedPreferences appPrefs = ctx.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

        // Obtenim el valor de la enquesta de valoració
        this.ratingQuestions = appPrefs.getInt(Preferences.KEY_RATING_QUESTIONS, 0);
        // Comprovem que el valor és correcte. Possibles valors: 0, 1, 2 i 7
        if ((this.ratingQuestions != 0) && (this.ratingQuestions != 1) && (this.ratingQuestions != 2))
            this.ratingQuestions = 7;

        // Llegim si és la primera vegada que juguem o no
        final boolean firstTime = appPrefs.getBoolean(Preferences.KEY_FIRST_TIME, true);
        // Above, any stored rating value other than 0, 1 or 2 loads as 7 (for example 5 becomes
        // 7), and the next save writes that 7 back.
        this.fullVersion = appPrefs.getBoolean(Preferences.KEY_FULL_VERSION, false);
        // When the key has never been saved, the counter starts at 1, not 0.
        this.ownJigsawCounter = appPrefs.getInt(Preferences.KEY_OWN_JIGSAW_COUNTER, 1);
        this.preferedPreview = appPrefs.getInt(Preferences.KEY_PREFERED_PREVIEW, 0);
        this.permissionsAsked = appPrefs.getBoolean(Preferences.KEY_PERMISSIONS_ASKED, false);
        this.permissionsReadConceded = appPrefs.getBoolean(Preferences.KEY_PERMISSIONS_READ_CONCEDED, false);
        this.permissionsWriteConceded = appPrefs.getBoolean(Preferences.KEY_PERMISSIONS_WRITE_CONCEDED, false);

        // En cas que sigui la primera vegada cal crear els directoris interns
        // (si ja n'hi hagués creats, no ha de passar res)
        if (firstTime) {
            (new File(ctx.getFilesDir(), "jigsaws")).mkdir();
            (new File(ctx.getFilesDir() + "/000/")).mkdir();
        }

        // Null until a puzzle has been selected and saved; save writes it back as it is.
        this.lastSelectedPuzzleId = appPrefs.getString(Preferences.KEY_LAST_SELECTED_PUZZLE_ID, null);
    }

    /**
     * Save user preferences to Android storage
     *
     * @param ctx Application context.
     */
    public synchronized void save(Context ctx) {
        // Synchronized like load, so the fields are never written to storage while a load on the
        // same instance is filling them.
        SharedPreferences appPrefs = ctx.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();

        // Guardem els diferents preferencies
        prefsEditor.putInt(Preferences.KEY_RATING_QUESTIONS, this.ratingQuestions);
        // The first-time flag is never kept in a field: every save stores false, so load creates
        // the directories only until the first save.
        prefsEditor.putBoolean(Preferences.KEY_FIRST_TIME, false);
        prefsEditor.putBoolean(Preferences.KEY_FULL_VERSION, this.fullVersion);
        prefsEditor.putInt(Preferences.KEY_OWN_JIGSAW_COUNTER, this.ownJigsawCounter);
        prefsEditor.putInt(Preferences.KEY_PREFERED_PREVIEW, this.preferedPreview);
        prefsEditor.putString(Preferences.KEY_LAST_SELECTED_PUZZLE_ID, this.lastSelectedPuzzleId);
        prefsEditor.putBoolean(Preferences.KEY_PERMISSIONS_ASKED, this.permissionsAsked);
        prefsEditor.putBoolean(Preferences.KEY_PERMISSIONS_READ_CONCEDED, this.permissionsReadConceded);
        prefsEditor.putBoolean(Preferences.KEY_PERMISSIONS_WRITE_CONCEDED, this.permissionsWriteConceded);

        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure, so a later load in this process sees the new values.
        prefsEditor.apply();
    }
}
