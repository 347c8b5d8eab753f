/*
 * Tests own puzzles. CreatePuzzleActivity asks for an image with ACTION_GET_CONTENT, the test
 * answers with a generated PNG, and Create writes an image and a thumbnail under files/000, puts
 * the header first in collection 000, raises ownJigsawCounter and finishes. onPause then writes
 * puzzles_own.xml and onCreate reads it back. Deleting from SelectPuzzleActivity goes through a
 * popup added to the screen's root, and only one of its two buttons removes the puzzle. Before
 * each test, shared storage is created and the full version is turned on.
 */
package com.cyrolia.puzzlemanpronew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdrOwn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Create an own puzzle from a picked image, delete one. */
@RunWith(RobolectricTestRunner.class)
public class OwnPuzzleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void externalStorage() {
        // The device's shared storage, where the app keeps the picked image.
        Environment.getExternalStorageDirectory().mkdirs();
        GameClass.getInstance().preferences.fullVersion = true;
    }

    /**
     * Looks the collection up through getInstance on every call, so after onCreate it returns the
     * reloaded list.
     */
    private List<PuzzleHdr> own() {
        return GameClass.getInstance().llistaPuzzles.getCollectionByIdCollection("000").puzzles;
    }

    /**
     * Reads the file that onPause writes; it throws if the file doesn't exist.
     */
    private String ownXml() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "puzzles_own.xml").toPath()));
    }

    /**
     * Clicks SelectButton and answers the picker with a 90x120 PNG file: its URI, or no intent at
     * all with the image written to the EXTRA_OUTPUT file.
     */
    private void pickImage(CreatePuzzleActivity screen, boolean intoOutputFile) throws Exception {
        screen.findViewById(R.id.SelectButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // receiveResult below must be given this same intent, because Robolectric finds the
        // request code from it and the screen only handles request code 3.
        assertEquals(3, started.requestCode);
        // Both choices are file URIs, which FileOutputStream needs in order to open getPath().
        Uri picked = intoOutputFile ? started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(app.getCacheDir(), "picked.png"));
        try (FileOutputStream out = new FileOutputStream(picked.getPath())) {
            Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With no data intent, the screen has to fall back to the EXTRA_OUTPUT file it asked for.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, intoOutputFile ? null : new Intent().setData(picked));
    }

    @Test
    public void createWritesImagesAndPutsPuzzleFirstInOwnCollection() throws Exception {
        CreatePuzzleActivity screen = Host.start(CreatePuzzleActivity.class);
        pickImage(screen, false);
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.PuzzleImage)).getDrawable()).getBitmap());
        TextView pieces = screen.findViewById(R.id.PiecesLabel);
        // The count is 6*(d+2)^2 for difficulty d: the default 0 gives 24 and progress 3 gives
        // 6*5*5 = 150.
        assertEquals("24 pieces", pieces.getText().toString());
        ((SeekBar) screen.findViewById(R.id.PiecesSelector)).setProgress(3);
        assertEquals("150 pieces", pieces.getText().toString());
        ((EditText) screen.findViewById(R.id.NameLabel)).setText("Mine");
        // The counter is read before the click because the new puzzle's id is built from it; e.g.
        // a counter of 1 gives ownpuzzle1 and leaves 2 behind.
        int counter = GameClass.getInstance().preferences.ownJigsawCounter;

        screen.findViewById(R.id.CreateButton).performClick();
        String id = "ownpuzzle" + counter;
        // Both the full image and its _little thumbnail must exist and be non-empty.
        assertTrue(new File(app.getFilesDir(), "000/" + id + ".jpg").length() > 0);
        assertTrue(new File(app.getFilesDir(), "000/" + id + "_little.jpg").length() > 0);
        assertEquals(id, own().get(0).idPuzzle);
        assertEquals(counter + 1, GameClass.getInstance().preferences.ownJigsawCounter);
        assertTrue(screen.isFinishing());

        GameClass.getInstance().onPause(app);
        assertTrue(ownXml().contains("<name>Mine</name>"));
        // The name, the difficulty 3 from the seek bar and the raised counter must all survive the
        // save and the reload.
        GameClass.getInstance().onCreate(app);
        PuzzleHdrOwn reloaded = (PuzzleHdrOwn) own().get(0);
        assertEquals("Mine", reloaded.name);
        assertEquals(3, reloaded.dificultat);
        assertEquals(counter + 1, GameClass.getInstance().preferences.ownJigsawCounter);

        // Its start screen: its saved image and 6*(3+2)^2 pieces.
        GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("000");
        // StartPuzzleActivity reads the selected collection and puzzle, so both are set before it
        // starts.
        GameClass.getInstance().llistaPuzzles.selectedPuzzle = reloaded;
        StartPuzzleActivity start = Host.start(StartPuzzleActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) start.findViewById(R.id.PuzzleImage)).getDrawable()).getBitmap());
        assertEquals("150 pieces", ((TextView) start.findViewById(R.id.PiecesLabel)).getText().toString());
    }

    @Test
    public void anImageThePickerLeavesInTheOutputFileShowsAndCreates() throws Exception {
        CreatePuzzleActivity screen = Host.start(CreatePuzzleActivity.class);
        // Here the picker answers with no intent, so the image shown must come from the output
        // file.
        pickImage(screen, true);
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.PuzzleImage)).getDrawable()).getBitmap());
        ((EditText) screen.findViewById(R.id.NameLabel)).setText("Mine");
        screen.findViewById(R.id.CreateButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Mine", own().get(0).name);
    }

    @Test
    public void createWithoutNameOrImageShowsErrorAndCreatesNothing() throws Exception {
        CreatePuzzleActivity screen = Host.start(CreatePuzzleActivity.class);
        screen.findViewById(R.id.CreateButton).performClick();
        // The name is checked before the image: with neither, the name error shows, and only after
        // a name is typed does the image error appear.
        assertEquals(screen.getString(R.string.error_select_name), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.NameLabel)).setText("Mine");
        screen.findViewById(R.id.CreateButton).performClick();
        assertEquals(screen.getString(R.string.error_select_image), ShadowToast.getTextOfLatestToast());
        assertTrue(own().isEmpty());
        // A failed create uses no id, so the counter stays at 1 and the screen stays open.
        assertEquals(1, GameClass.getInstance().preferences.ownJigsawCounter);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        // One own puzzle, ownpuzzle7, is written and loaded before the screen starts, so it is the
        // only row in collection 000.
        Host.writeAndReload("puzzles_own.xml", "<puzzles>\n\t<puzzle>\n\t\t<idPuzzle>ownpuzzle7</idPuzzle>\n\t\t<imgFile>ownpuzzle7</imgFile>\n"
                + "\t\t<name>Mine</name>\n\t\t<author>user</author>\n\t\t<free>1</free>\n\t\t<dificultat>1</dificultat>\n\t</puzzle>\n</puzzles>\n");
        SelectPuzzleActivity screen = Host.start(SelectPuzzleActivity.class);
        ViewGroup root = screen.findViewById(R.id.selectPuzzleMainView);
        screen.findViewById(R.id.DifButton0).performClick();
        // Host.row idles the looper so the list has laid out its rows before row 0 is read.
        View row = Host.row(screen, 0);
        assertEquals("Mine", ((TextView) row.findViewById(R.id.PuzzleNameLabel)).getText().toString());
        View delete = row.findViewById(R.id.deleteButton);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        root.findViewById(R.id.shareButton).performClick();
        // The looper is run for one second of its clock so delayed work can take the popup off the
        // root before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // shareButton closes the popup and keeps the puzzle, so the collection still holds it.
        assertNull(root.findViewById(R.id.shareButton));
        assertEquals(1, own().size());

        delete.performClick();
        // closeButton is the one that deletes: the collection empties and the list shows no rows.
        root.findViewById(R.id.closeButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(root.findViewById(R.id.closeButton));
        assertTrue(own().isEmpty());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.selectpuzzle_ListPuzzles)).getChildCount());
        // onPause rewrites puzzles_own.xml, which must no longer name the deleted puzzle.
        GameClass.getInstance().onPause(app);
        assertFalse(ownXml().contains("ownpuzzle7"));
    }
}
