package com.cyrolia.puzzlemanpronew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.puzzlemanpronew.main.GameClass;

import java.io.File;
import java.io.FileWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * What Android does between activities, which Robolectric leaves to the test.
 */
public class Host {

    public static <T extends Activity> T start(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Runs the activity that caller started for a result and hands its answer back to caller.
     */
    public static void returnResult(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity callee = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Writes a file into the app's files dir, then restarts the game state from the files, as a new app start does. */
    public static void writeAndReload(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
            w.write(text);
        }
        GameClass.getInstance().onCreate(RuntimeEnvironment.getApplication());
    }

    /** The row at position of the puzzle list once posted work and layout have run (null if there is none). */
    public static View row(Activity activity, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.selectpuzzle_ListPuzzles);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
