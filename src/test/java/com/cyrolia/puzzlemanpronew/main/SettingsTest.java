/*
 * Checks that preferences survive a round trip through GameClass. Values are set on the
 * singleton's preferences, onPause saves them, and onCreate loads them again. After onCreate the
 * preferences field is read again, so the asserts check what was loaded. The second test shows
 * that loading also normalizes one rating state.
 */
package com.cyrolia.puzzlemanpronew.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsSurviveARestartOfTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = GameClass.getInstance().preferences;
        preferences.fullVersion = true;
        preferences.ownJigsawCounter = 5;
        preferences.preferedPreview = 1;
        preferences.ratingQuestions = 2;
        preferences.lastSelectedPuzzleId = "p002a";
        preferences.permissionsAsked = true;
        preferences.permissionsWriteConceded = true;
        // onPause must run before onCreate, because onCreate loads whatever was last saved.
        GameClass.getInstance().onPause(context);

        GameClass.getInstance().onCreate(context);
        preferences = GameClass.getInstance().preferences;
        assertTrue(preferences.fullVersion);
        assertEquals(5, preferences.ownJigsawCounter);
        assertEquals(1, preferences.preferedPreview);
        assertEquals(2, preferences.ratingQuestions);
        assertEquals("p002a", preferences.lastSelectedPuzzleId);
        assertTrue(preferences.permissionsAsked);
        // permissionsReadConceded was never set, so it comes back false.
        assertEquals(false, preferences.permissionsReadConceded);
        assertTrue(preferences.permissionsWriteConceded);
    }

    @Test
    public void aRatingQuestionAnsweredForGoodIsNotAskedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        GameClass.getInstance().preferences.ratingQuestions = 4;
        GameClass.getInstance().onPause(context);
        GameClass.getInstance().onCreate(context);
        // State 4 (no at state 1) loads as 7, the state in which the list shows no rating row, so
        // that question is not asked again.
        assertEquals(7, GameClass.getInstance().preferences.ratingQuestions);
    }
}
