/*
 * Builds one-piece GrupFiches through Ficha's constructor and tests two kinds of fit. encaixar
 * tests one group against a neighbour group, and its second argument is 0 for no filter or 1 for
 * the border-piece filter. encaixarPosicio and inPlace test a group against its own place on the
 * board. Piece size is 66, and a piece's neighbour position depends on its rotation. The @Before
 * hook sets the 400x600 game size and a MainGame on the InGameClass singleton before any piece is
 * built.
 */
package com.cyrolia.puzzlemanpronew.opengl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.opengl.MainGame;
import com.cyrolia.puzzlemanpronew.opengl.utils.Costats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules pieces fit by: to each other by side and rotation, and to their place on the board.
 * Pieces of a 4x6 puzzle on a 2:3 screen; (x, y) is a piece's column and row, row 0 on top.
 */
@RunWith(RobolectricTestRunner.class)
public class FitRulesTest {

    @Before
    public void board() {
        Constants.GAME_WIDTH = 400;
        Constants.GAME_HEIGHT = 600;
        // MainGame is built with null; only the instance stored on the singleton matters here.
        InGameClass.getInstance().mainGame = new MainGame(null);
    }

    private static GrupFiches grup(float posX, float posY, int x, int y, int rotacio, Costats costats) {
        GrupFiches grup = new GrupFiches();
        grup.addFicha(new Ficha(posX, posY, costats, x, y, rotacio, 4, 6));
        return grup;
    }

    private static Costats middle() {
        // A middle piece, with nonzero values on all four sides; a side value of 0 marks an edge,
        // as the border-filter test relies on.
        return new Costats(1, 3, 5, 7);
    }

    @Test
    public void aGroupFitsItsNeighbourOnlyOnTheRotatedSideWithTheSameRotation() {
        // Upright, the left neighbour sits 66 to the left; turned 90 degrees, 66 above.
        GrupFiches dragged = grup(203, 270, 0, 1, 90, middle());
        // Dragged is 3 off in x and 4 off in y from the spot 66 above its neighbour (200, 266),
        // near enough to fit.
        GrupFiches right = grup(200, 200, 1, 1, 90, middle());
        assertTrue(dragged.encaixar(right, 0));
        assertEquals(2, dragged.fiches.size());
        // A fit moves the other group's pieces into the dragged group, leaving the other group
        // empty.
        assertEquals(0, right.fiches.size());
        assertEquals(200, dragged.fiches.get(0).posicioX, 0.001);
        // The dragged piece snaps to the exact spot, (200, 266).
        assertEquals(266, dragged.fiches.get(0).posicioY, 0.001);

        // Turned 90 degrees, the spot 66 to the left is the wrong side, so there is no fit.
        assertFalse(grup(134, 200, 0, 1, 90, middle()).encaixar(grup(200, 200, 1, 1, 90, middle()), 0));
        // Upright, 66 to the left is the right side.
        assertTrue(grup(134, 200, 0, 1, 0, middle()).encaixar(grup(200, 200, 1, 1, 0, middle()), 0));
        // Same place but with rotations that differ (0 and 180), so there is no fit.
        assertFalse(grup(134, 200, 0, 1, 0, middle()).encaixar(grup(200, 200, 1, 1, 180, middle()), 0));
        // 26 below the right spot is too far to fit.
        assertFalse(grup(134, 226, 0, 1, 0, middle()).encaixar(grup(200, 200, 1, 1, 0, middle()), 0));
        // Not neighbours.
        assertFalse(grup(134, 200, 0, 1, 0, middle()).encaixar(grup(200, 200, 2, 1, 0, middle()), 0));
    }

    @Test
    public void withTheBorderFilterOnlyGroupsHoldingAnEdgePieceFit() {
        // With filter 1, two middle pieces don't fit each other.
        assertFalse(grup(134, 200, 0, 1, 0, middle()).encaixar(grup(200, 200, 1, 1, 0, middle()), 1));
        // A group holding a piece with one zero side passes the filter.
        assertTrue(grup(134, 200, 0, 1, 0, middle()).encaixar(grup(200, 200, 1, 1, 0, new Costats(0, 3, 5, 7)), 1));
        // A corner piece, with two zero sides, passes it as well.
        assertTrue(grup(134, 200, 0, 1, 0, middle()).encaixar(grup(200, 200, 1, 1, 0, new Costats(0, 0, 5, 7)), 1));
        // over with filter 1 doesn't report a middle piece under the point; with 0 it does.
        assertFalse(grup(200, 200, 1, 1, 0, middle()).over(200, 200, 1));
        assertTrue(grup(200, 200, 1, 1, 0, middle()).over(200, 200, 0));
    }

    @Test
    public void aPieceSnapsToItsPlaceWhenUprightAndNear() {
        // Piece (1, 0)'s place: x = 1.5 * 66, y = 6 * 66 - 0.5 * 66.
        GrupFiches near = grup(99 + 15, 363 - 15, 1, 0, 0, middle());
        // 15 right of and 15 below its place, the piece is not in place yet.
        assertFalse(near.inPlace());
        assertTrue(near.encaixarPosicio(false));
        assertTrue(near.inPlace());
        // Snapping sets the piece exactly on its place, x = 99.
        assertEquals(99, near.fiches.get(0).posicioX, 0);

        // A piece turned 90 degrees doesn't snap to its place even when near.
        assertFalse(grup(99 + 15, 363 - 15, 1, 0, 90, middle()).encaixarPosicio(false));
        // 20 off on each axis is too far to snap.
        assertFalse(grup(99 + 20, 363 - 20, 1, 0, 0, middle()).encaixarPosicio(false));
    }
}
