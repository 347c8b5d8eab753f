/*
 * Exercises the puzzle list screen and the two screens it leads to. It checks rows bound from the
 * collection data and from a statistics.txt line, the five difficulty buttons that switch
 * collections, and the rating row that follows the puzzles. It also covers StartPuzzleActivity's
 * Play, Continue and Restart buttons and FinishActivity's time label. The rating row is driven by
 * preferences.ratingQuestions, a state from 0 to 7. Some tests set that state directly and then
 * start a new screen, so the row is built again from the new value.
 */
package com.cyrolia.puzzlemanpronew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadedAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Browse the list, the rating row, open a puzzle, the finish screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectPuzzleTest {

    /**
     * Casts the found view to TextView, so an id that is missing from the given view or names
     * another widget type fails the test there.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void browseShowsRowsAndButtonsSwitchCollections() throws Exception {
        // The second field of the p001a line appears as the red row's 47% and, with this line
        // present, the red row shows the estrella2 star; p001b has no line, so the blue row stays
        // blank.
        Host.writeAndReload("statistics.txt", "p001a,47,1000,900,100\r\n");
        SelectPuzzleActivity screen = Host.start(SelectPuzzleActivity.class);

        View red = Host.row(screen, 0), blue = Host.row(screen, 1);
        assertEquals("Red square", text(red, R.id.PuzzleNameLabel));
        assertEquals("by Puzzle team", text(red, R.id.AuthorLabel));
        assertEquals("47%", text(red, R.id.PercentLabel));
        assertNotNull(((ImageView) red.findViewById(R.id.PuzzleImage)).getDrawable());
        ImageView star = red.findViewById(R.id.StarImage);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertSame(screen.getDrawable(R.drawable.estrella2).getConstantState(), star.getDrawable().getConstantState());
        assertEquals(View.GONE, red.findViewById(R.id.CandauImage).getVisibility());

        assertEquals("Blue square", text(blue, R.id.PuzzleNameLabel));
        // No statistics line for the blue square gives an empty percentage; the lock shows because
        // the free version is in use.
        assertEquals("", text(blue, R.id.PercentLabel));
        assertEquals(View.VISIBLE, blue.findViewById(R.id.CandauImage).getVisibility());
        assertEquals(View.GONE, blue.findViewById(R.id.StarImage).getVisibility());

        String[] names = {"My puzzles", "Easy", "Medium", "Hard", "Expert"};
        String[] firsts = {null, "Red square", "Green square", "Purple square", "Yellow square"};
        int[] buttons = {R.id.DifButton0, R.id.DifButton1, R.id.DifButton2, R.id.DifButton3, R.id.DifButton4};
        // Clicks run from Expert down to My puzzles; after each click all five buttons are
        // checked, so a highlight left over from an earlier click is also caught.
        for (int i = 4; i >= 0; i--) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(names[i], text(screen.getWindow().getDecorView(), R.id.CollectionNameLabel));
            for (int j = 0; j < 5; j++) {
                Button b = screen.findViewById(buttons[j]);
                // Only the selected button gets the 0xFF2EB6D7 background with white text; the
                // other four get 0xFFFFE6DC with black text.
                assertEquals(i == j ? 0xFF2EB6D7 : 0xFFFFE6DC, ((ColorDrawable) b.getBackground()).getColor());
                assertEquals(i == j ? Color.WHITE : Color.BLACK, b.getCurrentTextColor());
            }
            // The own collection (empty here) shows no row at all, not even the rating row.
            View first = Host.row(screen, 0);
            // firsts[0] is null because Host.row returns null when the empty own collection has no
            // rows.
            assertEquals(firsts[i], first == null ? null : text(first, R.id.PuzzleNameLabel));
        }

        screen.findViewById(R.id.BackButton).performClick();
        // Back finishes the list screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Indexed by the ratingQuestions state; questions exist for states 0 to 6, and state 7 removes
     * the row.
     */
    private static final int[] QUESTIONS = {R.string.RateQuestion_0, R.string.RateQuestion_1, R.string.RateQuestion_2,
            R.string.RateQuestion_3, R.string.RateQuestion_4, R.string.RateQuestion_5, R.string.RateQuestion_6};
    /**
     * Answer labels exist only for states 0 to 2, the only states whose row shows buttons. Yes at
     * state s moves to 2s+1 and no moves to 2s+2; from state 1, yes gives 3 and no gives 4.
     */
    private static final int[][] ANSWERS = {{R.string.RateButton0_0, R.string.RateButton0_1},
            {R.string.RateButton1_0, R.string.RateButton1_1}, {R.string.RateButton2_0, R.string.RateButton2_1}};

    /** On the rating row (after the two puzzles) in state from, clicks yes or no and checks the row moved to state to. */
    private static View answer(SelectPuzzleActivity screen, boolean yes, int from, int to) {
        // Row index 2 is the rating row because the collection opened by default holds the red and
        // the blue square.
        View row = Host.row(screen, 2);
        assertEquals(screen.getString(QUESTIONS[from]), text(row, R.id.QuestionLabel));
        Button button = row.findViewById(yes ? R.id.YesButton : R.id.NoButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(screen.getString(ANSWERS[from][yes ? 0 : 1]), button.getText().toString());
        button.performClick();
        // The click writes the new state into preferences at once, not later on pause.
        assertEquals(to, GameClass.getInstance().preferences.ratingQuestions);
        // The row is fetched again instead of reusing the old view, so the question check sees
        // what the list shows after the click.
        row = Host.row(screen, 2);
        assertEquals(screen.getString(QUESTIONS[to]), text(row, R.id.QuestionLabel));
        return row;
    }

    private static void assertAnswersGone(View row) {
        assertEquals(View.GONE, row.findViewById(R.id.YesButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.NoButton).getVisibility());
    }

    @Test
    public void ratingYesOpensStoreThenMail() {
        SelectPuzzleActivity screen = Host.start(SelectPuzzleActivity.class);
        answer(screen, true, 0, 1);
        // A first yes (state 0 to 1) only moves on to the next question.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertAnswersGone(answer(screen, true, 1, 3));
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes at state 1 (to 3) opens the store page for the app's own package through a market:
        // link.
        assertEquals("market://details?id=com.cyrolia.puzzlemanpronew", store.getDataString());

        // The state is set directly to reach the other branch; a new screen is started so the row
        // reads the new value.
        GameClass.getInstance().preferences.ratingQuestions = 2;
        screen = Host.start(SelectPuzzleActivity.class);
        assertAnswersGone(answer(screen, true, 2, 5));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Yes at state 2 (to 5) opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void ratingNoStartsNothingAndState7HidesTheRow() {
        SelectPuzzleActivity screen = Host.start(SelectPuzzleActivity.class);
        answer(screen, false, 0, 2);
        assertAnswersGone(answer(screen, false, 2, 6));
        // Answering no never starts an activity, whatever the state.
        assertNull(shadowOf(screen).getNextStartedActivity());

        GameClass.getInstance().preferences.ratingQuestions = 1;
        screen = Host.start(SelectPuzzleActivity.class);
        assertAnswersGone(answer(screen, false, 1, 4));
        assertNull(shadowOf(screen).getNextStartedActivity());

        GameClass.getInstance().preferences.ratingQuestions = 7;
        screen = Host.start(SelectPuzzleActivity.class);
        // At state 7 the adapter holds only the two puzzle rows and no rating row.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.selectpuzzle_ListPuzzles)).getAdapter().getItemCount());
    }

    private static void assertOpensGame(StartPuzzleActivity screen, int button, boolean restart) {
        // Restart is preset to the opposite of the expected value, so the assertion proves that
        // the click set it.
        GameClass.getInstance().llistaPuzzles.restart = !restart;
        screen.findViewById(button).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(restart, GameClass.getInstance().llistaPuzzles.restart);
    }

    @Test
    public void freePuzzleOpensStartScreenThatPlaysContinuesOrRestarts() throws Exception {
        SelectPuzzleActivity list = Host.start(SelectPuzzleActivity.class);
        Host.row(list, 0).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(StartPuzzleActivity.class.getName(), start.getComponent().getClassName());

        // The start screen is built from the intent the list started, just as the system would
        // build it.
        StartPuzzleActivity screen = Robolectric.buildActivity(StartPuzzleActivity.class, start).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.PuzzleImage)).getDrawable()).getBitmap());
        View root = screen.getWindow().getDecorView();
        assertEquals("Red square", text(root, R.id.PuzzleNameLabel));
        // p001a is a 4x6 puzzle, hence 24 pieces.
        assertEquals("24 pieces", text(root, R.id.PiecesLabel));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.PlayButton).getVisibility());
        // With no time played only Play is shown; Continue and Restart are INVISIBLE, so they
        // still take up their space in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ContinueButton).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.RestartButton).getVisibility());
        assertOpensGame(screen, R.id.PlayButton, false);
        // Playing records the puzzle as the last one selected.
        assertEquals("p001a", GameClass.getInstance().preferences.lastSelectedPuzzleId);

        // A nonzero tempsActual marks the puzzle as started, so a newly built screen swaps Play
        // for Continue and Restart.
        GameClass.getInstance().llistaPuzzles.selectedPuzzle.tempsActual = 5000;
        screen = Robolectric.buildActivity(StartPuzzleActivity.class, start).setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.PlayButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ContinueButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RestartButton).getVisibility());
        assertOpensGame(screen, R.id.RestartButton, true);
        assertOpensGame(screen, R.id.ContinueButton, false);

        // An interstitial that has loaded shows first; the game opens once it is closed.
        Field ad = StartPuzzleActivity.class.getDeclaredField("mInterstitialAd");
        // The private field is replaced by reflection; renaming mInterstitialAd breaks this test.
        ad.setAccessible(true);
        ad.set(screen, new LoadedAd((InterstitialAd) ad.get(screen)));
        // Clearing the id shows that the path through the ad also records the selected puzzle.
        GameClass.getInstance().preferences.lastSelectedPuzzleId = null;
        assertOpensGame(screen, R.id.RestartButton, true);
        assertEquals("p001a", GameClass.getInstance().preferences.lastSelectedPuzzleId);
        assertOpensGame(screen, R.id.ContinueButton, false);
    }

    @Test
    public void finishShowsTimeAndExitCloses() {
        PuzzleHdr puzzle = GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.get(0);
        // 3725000 ms is 3600 + 120 + 5 seconds, which the finish screen shows as 01:02:05.
        puzzle.tempsActual = 3725000;
        GameClass.getInstance().llistaPuzzles.selectedPuzzle = puzzle;
        FinishActivity screen = Host.start(FinishActivity.class);
        assertEquals("01:02:05", text(screen.getWindow().getDecorView(), R.id.TimeLabel));
        screen.findViewById(R.id.ExitButton).performClick();
        // Exit closes the finish screen.
        assertTrue(screen.isFinishing());
    }
}
