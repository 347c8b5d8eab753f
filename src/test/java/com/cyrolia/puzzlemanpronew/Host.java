package com.cyrolia.puzzlemanpronew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.Robolectric;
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
}
