/*
 * Plays the board end to end. StartPuzzleActivity's button starts GameActivity, and the test
 * itself calls MySurfaceView's renderer callbacks with a GL proxy that does no drawing. play must
 * run first in each test: it selects the first puzzle of difficulty 1, builds the game, runs
 * onSurfaceCreated and onSurfaceChanged, and caches the puzzle the helpers work on. frames
 * advances the main looper and draws, and touch maps board coordinates to screen pixels. Private
 * state (areaVisible, textureManager.textures, mInterstitialAd) is reached by reflection, so
 * renaming those fields breaks these tests.
 */
package com.cyrolia.puzzlemanpronew.opengl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cyrolia.puzzlemanpronew.FinishActivity;
import com.cyrolia.puzzlemanpronew.GameActivity;
import com.cyrolia.puzzlemanpronew.Host;
import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.StartPuzzleActivity;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.main.LlistaPuzzles;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.opengl.MainGame;
import com.cyrolia.puzzlemanpronew.opengl.MySurfaceView;
import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The board, from StartPuzzleActivity's buttons through GameActivity, with the GL thread's part
 * (the renderer's callbacks) played by the test. Puzzle p001a has 4x6 pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * A 2:3 surface, so once the intro ends the screen shows the puzzle plus 30% on each side.
     */
    private static final int W = 400, H = 600;

    /**
     * The proxy implements GL10 and GL11ExtensionPack; calls returning int get 0 and all others
     * get null, so no real GL work happens.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class, GL11ExtensionPack.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
    private ActivityController<GameActivity> game;
    private MySurfaceView view;
    private Puzzle puzzle;
    /**
     * Each touch adds 100 ms, giving every event its own increasing time.
     */
    private long eventTime;

    private void play(int buttonId) {
        LlistaPuzzles llista = GameClass.getInstance().llistaPuzzles;
        llista.selectedDificulty = 1;
        llista.selectedPuzzle = llista.getSelectedCollection().puzzles.get(0);
        StartPuzzleActivity start = Host.start(StartPuzzleActivity.class);
        // Continue is visible only once time has been saved, so play(ContinueButton) needs an
        // earlier pause.
        assertEquals(View.VISIBLE, start.findViewById(buttonId).getVisibility());
        start.findViewById(buttonId).performClick();
        // GameActivity is built from the intent that the start screen's click started.
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        view = game.get().findViewById(R.id.glSurfaceId);
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, W, H);
        // The puzzle is read after onSurfaceChanged, so each call to play replaces the cached
        // instance.
        puzzle = InGameClass.getInstance().puzzle;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame idles the main looper 100 ms before drawing, so 31 frames is 3.1 s; that
            // is enough for the intro to end and the main button to be enabled.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            view.onDrawFrame(gl);
        }
    }

    /**
     * Touches the screen over the world point (x, y), the whole board being on screen.
     */
    private void touch(int action, float x, float y) {
        // unit is board units per pixel: the screen shows 1.6 times the board's height (the puzzle
        // plus 30% on each side), so for 6 rows unit = 1.6 * 66 * 6 / 600 = 1.056. The board point
        // (132, 198) maps to x = (132 + 79.2) / 1.056 = 200 and y = 600 - (198 + 118.8) / 1.056 =
        // 300, the screen centre; y is flipped because board y grows upward.
        float unit = 1.6f * 66 * puzzle.numeroFichesY / H;
        eventTime += 100;
        view.onTouchEvent(MotionEvent.obtain(eventTime, eventTime, action,
                (x + 0.3f * 66 * puzzle.numeroFichesX) / unit, H - (y + 0.3f * 66 * puzzle.numeroFichesY) / unit, 0));
    }

    private void drag(Ficha ficha, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, ficha.posicioX, ficha.posicioY);
        touch(MotionEvent.ACTION_MOVE, x, y);
        // An update moves the piece to the last move before the drop is handled.
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        // One more frame handles the drop and any fit it makes.
        frames(1);
    }

    private void doubleTap(Ficha ficha) {
        for (int i = 0; i < 2; i++) {
            // Two down and up pairs at the same point form a double tap, which turns the piece 90
            // degrees.
            touch(MotionEvent.ACTION_DOWN, ficha.posicioX, ficha.posicioY);
            touch(MotionEvent.ACTION_UP, ficha.posicioX, ficha.posicioY);
        }
        // Nine steps of 10 degrees.
        frames(10);
    }

    private Ficha top() {
        // The first piece of the last group in grupsFiches, the group the tests treat as on top.
        return puzzle.grupsFiches.lastElement().fiches.firstElement();
    }

    private Ficha piece(int x, int y) {
        for (GrupFiches grup : puzzle.grupsFiches) {
            for (Ficha ficha : grup.fiches) {
                if (ficha.coordenadaX == x && ficha.coordenadaY == y) {
                    return ficha;
                }
            }
        }
        // Fails the test when no group holds a piece at those coordinates.
        throw new AssertionError("no piece " + x + "," + y);
    }

    private Ficha neighbour(Ficha ficha) {
        // The left neighbour, or the right one (column 1) for a piece in column 0.
        return piece(ficha.coordenadaX == 0 ? 1 : ficha.coordenadaX - 1, ficha.coordenadaY);
    }

    /**
     * Drops the piece a little off its place beside its row neighbour, which must be upright.
     */
    private void dropBesideNeighbour(Ficha ficha) {
        Ficha neighbour = neighbour(ficha);
        // The drop point is the neighbour's position shifted 66 per column of difference, plus 10
        // right and 10 down; e.g. a piece one column right of a neighbour at (66, 33) is dropped
        // at (142, 23).
        drag(ficha, neighbour.posicioX + (ficha.coordenadaX - neighbour.coordenadaX) * 66 + 10, neighbour.posicioY - 10);
    }

    private List<String> pieces() {
        List<String> pieces = new ArrayList<>();
        for (GrupFiches grup : puzzle.grupsFiches) {
            for (Ficha f : grup.fiches) {
                // Each entry records coordinates, position, rotation and sides, so comparing two
                // lists compares the whole layout in grupsFiches order.
                pieces.add(f.coordenadaX + "," + f.coordenadaY + " at " + f.posicioX + "," + f.posicioY + " turned " + f.rotacio
                        + " sides " + f.costats.nord + " " + f.costats.est + " " + f.costats.sud + " " + f.costats.oest);
            }
        }
        return pieces;
    }

    private CGRect areaVisible() throws Exception {
        Field field = MainGame.class.getDeclaredField("areaVisible");
        field.setAccessible(true);
        CGRect area = (CGRect) field.get(InGameClass.getInstance().mainGame);
        // A copy is returned, so a snapshot keeps its values even if MainGame later changes that
        // rectangle in place.
        return new CGRect(area.originX, area.originY, area.sizeX, area.sizeY);
    }

    private List<?> loadedTextures() throws Exception {
        Field manager = MySurfaceView.class.getDeclaredField("textureManager");
        manager.setAccessible(true);
        Field textures = TextureManager.class.getDeclaredField("textures");
        textures.setAccessible(true);
        // Returns the list held by the view's private texture manager.
        return (List<?>) textures.get(manager.get(view));
    }

    @Test
    public void piecesAreShuffledTurnedAndFittedUntilThePuzzleIsSolved() throws Exception {
        play(R.id.PlayButton);
        frames(31);
        // The pieces' masks stay loaded beside the puzzle image.
        assertTrue(loadedTextures().contains(InGameClass.getInstance().texturePieces));
        // After the shuffle there is one group per piece (24), and none is in place.
        assertEquals(24, puzzle.grupsFiches.size());
        for (GrupFiches grup : puzzle.grupsFiches) {
            assertFalse(grup.inPlace());
        }

        Ficha ficha = top();
        int rotacio = ficha.rotacio;
        doubleTap(ficha);
        // One double tap adds 90 modulo 360; from 270 it wraps to 0.
        assertEquals((rotacio + 90) % 360, ficha.rotacio);
        // The piece is turned until upright, since a fit needs the same rotation as the solved
        // neighbour.
        while (ficha.rotacio != 0) {
            doubleTap(ficha);
        }

        // Every other piece stands in its place, as one group.
        GrupFiches dragged = puzzle.grupsFiches.lastElement();
        GrupFiches rest = new GrupFiches();
        for (GrupFiches grup : puzzle.grupsFiches) {
            // The dragged group is skipped, so only the other 23 pieces are solved and merged into
            // rest.
            for (Ficha f : grup == dragged ? new ArrayList<Ficha>() : grup.fiches) {
                f.resoldre();
                rest.addFicha(f);
            }
        }
        puzzle.grupsFiches.clear();
        puzzle.grupsFiches.add(rest);
        // rest is added first and dragged last, so the dragged group stays the last one, which
        // top() relies on.
        puzzle.grupsFiches.add(dragged);

        dropBesideNeighbour(ficha);
        // The drop fits the last piece into rest, leaving one group.
        assertEquals(1, puzzle.grupsFiches.size());
        assertTrue(ficha.inPlace());
        // 22 frames (2.2 s) pass before the game marks the puzzle solved and starts
        // FinishActivity.
        frames(22);
        assertTrue(InGameClass.getInstance().mainGame.puzzleResolt);
        assertEquals(FinishActivity.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        game.pause();
        // Pausing a solved game records 100 as the puzzle's best completion.
        assertEquals(100, GameClass.getInstance().llistaPuzzles.selectedPuzzle.millorCompletat);
    }

    @Test
    public void aTurnThatFitsTheLastPieceToTwoGroupsSolvesThePuzzle() {
        play(R.id.PlayButton);
        frames(31);
        // Every piece in its place, in two groups, but the top one, which is turned.
        Ficha ficha = top();
        // The neighbour sits alone in side; every other piece but ficha goes into rest, so the
        // turned piece touches two groups.
        Ficha neighbour = neighbour(ficha);
        GrupFiches dragged = puzzle.grupsFiches.lastElement();
        GrupFiches side = new GrupFiches();
        GrupFiches rest = new GrupFiches();
        for (GrupFiches grup : puzzle.grupsFiches) {
            for (Ficha f : grup.fiches) {
                f.resoldre();
                if (f != ficha) {
                    (f == neighbour ? side : rest).addFicha(f);
                }
            }
        }
        // At 270, one double tap brings the piece to 0, where it fits both groups at once.
        ficha.rotacio = 270;
        puzzle.grupsFiches.clear();
        puzzle.grupsFiches.add(rest);
        puzzle.grupsFiches.add(side);
        puzzle.grupsFiches.add(dragged);

        doubleTap(ficha);
        // The single turn merges all three groups into one.
        assertEquals(1, puzzle.grupsFiches.size());
        frames(22);
        assertTrue(InGameClass.getInstance().mainGame.puzzleResolt);
    }

    @Test
    public void aViewInflatedFromALayoutTakesSurfaceChangesWithoutAListener() {
        // The AttributeSet constructor, used by layout inflation, still passes surface size into
        // GAME_WIDTH with no listener attached.
        new MySurfaceView(RuntimeEnvironment.getApplication(), (AttributeSet) null).onSurfaceChanged(gl, W, H);
        assertEquals(W, Constants.GAME_WIDTH);
    }

    @Test
    public void pausingSavesTheGameThatContinueRestoresAndRestartShufflesAnew() throws Exception {
        play(R.id.PlayButton);
        frames(31);
        Ficha ficha = top();
        // Only the neighbour is solved, and the piece is made upright so the drop can fit it.
        neighbour(ficha).resoldre();
        ficha.rotacio = 0;
        dropBesideNeighbour(ficha);
        // One fit merges two of the 24 groups, leaving 23.
        assertEquals(23, puzzle.grupsFiches.size());
        List<String> left = pieces();
        // Pausing saves the game; the saved layout is kept in left for comparison.
        game.pause();

        Context context = RuntimeEnvironment.getApplication();
        PuzzleHdr hdr = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
        long time = InGameClass.getInstance().mainGame.time;
        // The header gets completatActual 4 and the current time, and statistics.txt gets the line
        // id, completion, time, -1, 0.
        assertEquals(4, hdr.completatActual);
        assertEquals(time, hdr.tempsActual);
        // The layout is saved under jigsaws/ with the puzzle id as its name.
        assertTrue(new File(context.getFilesDir(), "jigsaws/p001a.xml").exists());
        assertTrue(new String(Files.readAllBytes(new File(context.getFilesDir(), "statistics.txt").toPath()))
                .contains("p001a,4," + time + ",-1,0\r\n"));

        play(R.id.ContinueButton);
        // Continue loads the saved layout and time unchanged.
        assertEquals(left, pieces());
        assertEquals(time, InGameClass.getInstance().mainGame.time);

        play(R.id.RestartButton);
        // Restart resets the time to 0 and shuffles all 24 pieces again into a different layout.
        assertEquals(0, InGameClass.getInstance().mainGame.time);
        assertEquals(24, puzzle.grupsFiches.size());
        assertNotEquals(left, pieces());
    }

    @Test
    public void optionsBarSetsThePreviewAndTheBorderFilterAndExits() {
        play(R.id.PlayButton);
        View mainButton = game.get().findViewById(R.id.MainButtonId);
        View bar = game.get().findViewById(R.id.barraOpcionsConstraintLayout);
        frames(5);
        // During the intro the main button is disabled; after 31 frames in all it works.
        assertFalse(mainButton.isEnabled());
        frames(26);
        mainButton.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Opening the options bar also shows the ad view.
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.adView).getVisibility());

        // 0 -> 1 -> 2 -> 0; the whole image (2) is never kept as the preferred preview.
        Button preview = game.get().findViewById(R.id.PreviewButton);
        // Each click on the preview button steps the mode 0, 1, 2, then back to 0.
        preview.performClick();
        assertEquals(1, GameClass.getInstance().preferences.preferedPreview);
        preview.performClick();
        assertEquals("Preview: full", preview.getText().toString());
        // At mode 2 (full image) the saved preference stays at 1.
        assertEquals(1, GameClass.getInstance().preferences.preferedPreview);
        preview.performClick();
        assertEquals(0, GameClass.getInstance().preferences.preferedPreview);

        // With the border filter a middle piece can't be picked up; a touch on the board hides the bar.
        // Set alone in the middle of the puzzle, which is empty after the shuffle.
        Ficha ficha = piece(1, 1);
        // The piece is placed at the puzzle centre (132, 198), which touch maps to the screen
        // centre.
        ficha.posicioX = 132;
        ficha.posicioY = 198;
        float x = ficha.posicioX;
        // Turning the border filter on makes the drag below leave the middle piece where it is;
        // that touch also hides the bar.
        game.get().findViewById(R.id.BorderPiecesButton).performClick();
        drag(ficha, x + 20, ficha.posicioY);
        assertEquals(x, ficha.posicioX, 0);
        assertEquals(View.GONE, bar.getVisibility());
        game.get().findViewById(R.id.BorderPiecesButton).performClick();
        drag(ficha, x + 20, ficha.posicioY);
        // With the filter off again, the same drag moves the piece 20 units.
        assertEquals(x + 20, ficha.posicioX, 0.01);

        game.get().findViewById(R.id.ExitGameButton).performClick();
        // Exit finishes the game activity.
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void pinchZoomsAndABoardDragScrollsAndSpringsBackInside() throws Exception {
        play(R.id.PlayButton);
        frames(31);
        CGRect board = areaVisible();
        InGameClass events = InGameClass.getInstance();
        events.onScaleEventBegin(W / 2f, H / 2f);
        // A pinch factor of 1.5 about the centre narrows the visible area to 0.75 of its width.
        events.onScaleEvent(1.5f, W / 2f, H / 2f);
        events.onScaleEnd();
        frames(1);
        CGRect zoomed = areaVisible();
        assertEquals(board.sizeX * 0.75f, zoomed.sizeX, 0.01);

        // The middle of the puzzle is empty after the shuffle.
        touch(MotionEvent.ACTION_DOWN, 132, 198);
        // Dragging empty board 30 units to the right moves the visible area's origin left, so the
        // content follows the finger.
        touch(MotionEvent.ACTION_MOVE, 162, 198);
        touch(MotionEvent.ACTION_UP, 162, 198);
        frames(1);
        assertTrue(areaVisible().originX < zoomed.originX);

        events.onScaleEventBegin(W / 2f, H / 2f);
        // A pinch of 0.2 zooms out until more than the board's width is visible.
        events.onScaleEvent(0.2f, W / 2f, H / 2f);
        frames(1);
        assertTrue(areaVisible().sizeX > board.sizeX);
        events.onScaleEnd();
        // After the pinch ends, 12 frames bring the view back to the area it had before any zoom.
        frames(12);
        CGRect back = areaVisible();
        assertEquals(board.originX, back.originX, 0.01);
        assertEquals(board.originY, back.originY, 0.01);
        assertEquals(board.sizeX, back.sizeX, 0.01);
        assertEquals(board.sizeY, back.sizeY, 0.01);
    }
}
