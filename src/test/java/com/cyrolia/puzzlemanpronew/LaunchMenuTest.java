/*
 * Drives the launch screen, menu and instructions screen under Robolectric, checking which
 * activity each button asks for, and tests the statistics file end to end. Host.writeAndReload
 * puts the file in place and reruns GameClass.onCreate, onPause writes it back, and a second
 * onCreate reads it again.
 */
package com.cyrolia.puzzlemanpronew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.LlistaPuzzles;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch, menu, instructions; and the statistics file the launch reads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchMenuTest {

    @Test
    public void launchLoadsCollectionsAndTapOpensMenu() {
        MainActivity main = Host.start(MainActivity.class);
        GameClass game = GameClass.getInstance();
        assertNotNull(game.preferences);
        // After launch the selected collection is 001; the loop then checks that the own
        // collection 000 and the others can each be found by id.
        assertEquals("001", game.llistaPuzzles.getSelectedCollection().idCollection);
        PuzzleHdr first = game.llistaPuzzles.getSelectedCollection().puzzles.get(0);
        assertEquals("Red square", first.name);
        assertEquals(2, game.llistaPuzzles.getSelectedCollection().puzzles.size());
        for (String id : new String[]{"000", "002", "003", "004"})
            assertNotNull(id, game.llistaPuzzles.getCollectionByIdCollection(id));
        assertTrue(main.findViewById(R.id.init_main).isShown());

        main.findViewById(R.id.init_main).performClick();
        // getNextStartedActivity only returns the recorded intent, so the menu is not really
        // opened and the test compares class names.
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensPuzzlesAndInstructions() {
        MenuActivity menu = Host.start(MenuActivity.class);
        menu.findViewById(R.id.MenuButton).performClick();
        // Each call takes the next recorded intent, so the two checks must follow the order of the
        // clicks.
        assertEquals(SelectPuzzleActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.InstructionsButton).performClick();
        assertEquals(InstructionsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void instructionsShowLineBreaksScrollAndBackCloses() {
        InstructionsActivity screen = Host.start(InstructionsActivity.class);
        TextView text = screen.findViewById(R.id.InstructionsText);
        String shown = text.getText().toString();
        assertFalse(shown.contains("SPACE"));
        // The shown text must hold no literal SPACE and must split its paragraphs with two of the
        // platform's line separators.
        assertTrue(shown.contains("one group." + System.lineSeparator() + System.lineSeparator() + "Double tap"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);

        screen.findViewById(R.id.BackButton).performClick();
        // isFinishing turns true once the back button has called finish.
        assertTrue(screen.isFinishing());
    }

    /** statistics.txt: a bad line or an unknown id doesn't break loading; a save writes only played puzzles and a reload reads them back. */
    @Test
    public void statisticsLoadSkipBadLinesAndRoundTrip() throws Exception {
        // Each line is an id and four integers, read as completatActual, tempsActual, millorTemps,
        // millorCompletat, as the check below shows. The second line has too few fields and the
        // third names no puzzle; both must be skipped without stopping the load of p001a, the
        // first puzzle of 001.
        Host.writeAndReload("statistics.txt", "p001a,47,3000,2000,100\r\nnot,a,line\r\nnobody,1,2,3,4\r\n");
        LlistaPuzzles list = GameClass.getInstance().llistaPuzzles;
        PuzzleHdr red = list.getCollectionByIdCollection("001").puzzles.get(0);
        assertArrayEquals(new int[]{47, 3000, 2000, 100}, new int[]{red.completatActual, red.tempsActual, red.millorTemps, red.millorCompletat});

        PuzzleHdr medium = list.getCollectionByIdCollection("002").puzzles.get(0);
        medium.completatActual = 12;
        medium.tempsActual = 600;
        GameClass.getInstance().onPause(RuntimeEnvironment.getApplication());
        String saved = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "statistics.txt").toPath()));
        // Only played puzzles are written: red from the loaded line, then medium with its two new
        // values. A puzzle with no best result writes -1 and 0, giving ",12,600,-1,0". The skipped
        // lines are not written back.
        assertEquals("p001a,47,3000,2000,100\r\n" + medium.idPuzzle + ",12,600,-1,0\r\n", saved);

        GameClass.getInstance().onCreate(RuntimeEnvironment.getApplication());
        // The header is fetched from the list again, so the checks read what onCreate loaded
        // rather than the values set above.
        medium = GameClass.getInstance().llistaPuzzles.getCollectionByIdCollection("002").puzzles.get(0);
        assertEquals(12, medium.completatActual);
        assertEquals(600, medium.tempsActual);
        assertEquals(-1, medium.millorTemps);
    }
}
