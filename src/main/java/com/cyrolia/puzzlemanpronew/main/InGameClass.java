/*
 * Runs one puzzle session. UI input callbacks turn touches and gestures into GameCustomEvent
 * records in a queue, and processEvents drains that queue and drives MainGame through a small
 * state machine: idle, dragging a piece, panning or zooming. createObjects must run first to build
 * the textures, Puzzle and MainGame. start then loads or restarts the selected puzzle,
 * loadTextures uploads its image, and update advances the play clock and MainGame on each call. A
 * deltaTime of -1 marks the clock as stopped after start, pause or resume.
 */
package com.cyrolia.puzzlemanpronew.main;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.model.Collection;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.opengl.MainGame;
import com.cyrolia.puzzlemanpronew.opengl.Texture;
import com.cyrolia.puzzlemanpronew.opengl.TextureFromFile;
import com.cyrolia.puzzlemanpronew.opengl.TextureFromResource;
import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.model.Puzzle;
import com.cyrolia.puzzlemanpronew.opengl.objects.BarraOpcions;
import com.cyrolia.puzzlemanpronew.opengl.utils.GameCustomEvent;

import java.util.ArrayList;

public class InGameClass {
    private static InGameClass INSTANCE = null;
    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InGameClass();
        }
    }

    public static InGameClass getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    public Puzzle puzzle;
    public Texture textureFondo;
    public Texture texturePieces;
    public Texture texturePuzzle;
    public MainGame mainGame;

    /**
     * States of the input machine: INICIAL waits for a touch, FICHA_MOVE drags a piece,
     * SCREEN_MOVE pans the board and ZOOM runs a pinch gesture.
     */
    private final static int ESTAT_INICIAL = 0;
    private final static int ESTAT_FICHA_MOVE = 1;
    private final static int ESTAT_SCREEN_MOVE = 2;
    private final static int ESTAT_ZOOM = 3;

    private boolean rotationEnabled;

    private int estat;
    private boolean backButtonPressed;
    /**
     * Holds the elapsedRealtime of the previous update, or -1 when timing must restart. The
     * gesture callbacks below drop their events while it is -1.
     */
    private long deltaTime;

    /**
     * Callbacks append to events; processEvents moves them into eventsToProcess under that list's
     * lock and handles them there. Event codes are 0 down, 1 move, 2 up, 3 cancel, 4 double tap, 5
     * zoom begin, 6 zoom and 7 zoom end.
     */
    private final ArrayList<GameCustomEvent> events = new ArrayList<>();
    private final ArrayList<GameCustomEvent> eventsToProcess = new ArrayList<>();

    /**
     * Last pointer position while panning, used to turn each move into a relative scroll.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    public void createObjects(Context context, BarraOpcions barraOpcions) {
        Crashlytics.log("InGameClass_createObjects1");
        texturePieces = new TextureFromResource(R.drawable.masks);
        texturePuzzle = null;
        // The background drawable is found by its resource name at runtime.
        int imgID = context.getResources().getIdentifier("fondo0", "drawable", context.getPackageName());
        textureFondo = new TextureFromResource(imgID);

        puzzle = new Puzzle();

        mainGame = new MainGame(barraOpcions);
        estat = ESTAT_INICIAL;

        backButtonPressed = false;
        Crashlytics.log("InGameClass_createObjects2");
    }

    public void draw(TextureManager pTextureManager) {
        mainGame.draw(pTextureManager);
    }

    /**
     * Needs a selected puzzle in llistaPuzzles. The background and mask textures are loaded first,
     * then the previous puzzle texture is unloaded, and then a new one is built for the selected
     * puzzle and loaded.
     */
    public void loadTextures(Context context, TextureManager pTextureManager) {
        pTextureManager.loadTexture(this.textureFondo);
        pTextureManager.loadTexture(this.texturePieces);

        pTextureManager.unLoadTexture(getInstance().texturePuzzle);

        PuzzleHdr puzzle = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
        Collection collection = GameClass.getInstance().llistaPuzzles.getSelectedCollection();

        // Pictures in the own collection are files under the app's files directory at <collection
        // id>/<puzzle id>.jpg; other puzzles use a drawable named by imgFile.
        if (collection.idCollection.equals(Constants.OWN_COLLECTION_ID)) {
            String filePath = context.getFilesDir() + "/" + collection.idCollection + "/" + puzzle.idPuzzle + ".jpg";
            getInstance().texturePuzzle = new TextureFromFile(filePath);
        } else {
            int imgID = context.getResources().getIdentifier(puzzle.imgFile, "drawable", context.getPackageName());
            getInstance().texturePuzzle = new TextureFromResource(imgID);
        }

        pTextureManager.loadTexture(getInstance().texturePuzzle);
    }

    public void onDoubleTapEvent(float x, float y) {
        if (deltaTime == -1) {
            return;
        }
        // The Y coordinate is flipped from the top-left origin of Android touch events to a bottom
        // origin, so with GAME_HEIGHT 1920 a tap at y 100 becomes 1820. Every queued event below
        // does the same.
        events.add(new GameCustomEvent(4, x, Constants.GAME_HEIGHT - y, 0.0f));
    }

    public void onPause(Context context) {
        // Resets the clock so the time spent paused is not added by the next update.
        deltaTime = -1;
        if (puzzle != null) {
            Crashlytics.log("GameClass_OnPauseSave");
            puzzle.save(context);
        }
    }

    /**
     * Requires createObjects to have run, since mainGame is used here.
     */
    public void onResume() {
        estat = ESTAT_INICIAL;
        deltaTime = -1;
        mainGame.onResume();
    }

    public void onScaleEnd() {
        if (deltaTime == -1) {
            return;
        }
        events.add(new GameCustomEvent(7, 0, 0, 0.0f));
    }

    public void onScaleEvent(float scaleFactor, float focusX, float focusY) {
        if (deltaTime == -1) {
            return;
        }
        events.add(new GameCustomEvent(6, focusX, Constants.GAME_HEIGHT - focusY, scaleFactor));
    }

    public void onScaleEventBegin(float focusX, float focusY) {
        if (deltaTime == -1) {
            return;
        }
        events.add(new GameCustomEvent(5, focusX, Constants.GAME_HEIGHT - focusY, 1.0f));
    }

    /**
     * Unlike the gesture callbacks, raw touches are queued even while deltaTime is -1. Other
     * action types, such as secondary pointers going down or up, are ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                events.add(new GameCustomEvent(0, event.getX(), Constants.GAME_HEIGHT - event.getY(), 0.0f));
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                events.add(new GameCustomEvent(1, event.getX(), Constants.GAME_HEIGHT - event.getY(), 0.0f));
                break;
            }
            case MotionEvent.ACTION_UP: {
                events.add(new GameCustomEvent(2, event.getX(), Constants.GAME_HEIGHT - event.getY(), 0.0f));
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                events.add(new GameCustomEvent(3, event.getX(), Constants.GAME_HEIGHT - event.getY(), 0.0f));
                break;
            }
        }
    }

    public boolean processEvents() {
        synchronized (eventsToProcess) {
            // Working on a copy lets callbacks keep appending to events while this batch is
            // handled.
            eventsToProcess.clear();
            eventsToProcess.addAll(events);
            events.clear();
            try {
                for (GameCustomEvent ev : eventsToProcess) {
                    if (ev.tipus == 5) {
                        //zoom comença
                        if (estat == ESTAT_FICHA_MOVE) {
                            mainGame.touchesEnded();
                        }
                        estat = ESTAT_ZOOM;
                        mainGame.zoom(ev.valor, true, ev.posicioX, ev.posicioY);
                    } else if (ev.tipus == 6) {
                        //zoom
                        mainGame.zoom(ev.valor, false, ev.posicioX, ev.posicioY);
                    } else if (ev.tipus == 7) {
                        //end zoom
                        mainGame.zoomEnd();
                        estat = ESTAT_INICIAL;
                    } else if (ev.tipus == 4 && rotationEnabled) {
                        // Double taps are ignored unless rotationEnabled is set, which start does.
                        mainGame.doubleTap(ev.posicioX, ev.posicioY);
                        estat = ESTAT_INICIAL;
                    } else if (ev.tipus == 0) {
                        //down
                        if (estat == ESTAT_INICIAL) {
                            //estat inicial. Mirem on cau el touch
                            int ele = mainGame.touchesBegan(ev.posicioX, ev.posicioY);
                            // A down only starts an action from INICIAL, so it is ignored during a
                            // zoom, drag or pan. touchesBegan reports what was hit, and for a
                            // board hit the start point is kept for panning.
                            if (ele == 0) {
                                // Pressed puzzle piece
                                estat = ESTAT_FICHA_MOVE;
                            } else if (ele == 1) {
                                // Pressed puzzle board
                                estat = ESTAT_SCREEN_MOVE;
                                this.offsetX = ev.posicioX;
                                this.offsetY = ev.posicioY;
                            } else {
                                // Pressed elsewhere
                                estat = ESTAT_INICIAL;
                            }
                        }
                    } else if (ev.tipus == 1) {
                        //move
                        Log.d("DEBUG",ev.posicioX + "," + ev.posicioY);
                        // In SCREEN_MOVE, the scroll amount is the previous position minus the
                        // current one, and the current position then becomes the reference: moving
                        // from x 100 to x 120 scrolls by -20. A move in INICIAL or ZOOM does
                        // nothing.
                        if (estat == ESTAT_FICHA_MOVE) {
                            //hem de moure une fitxa
                            mainGame.touchesMoved(ev.posicioX, ev.posicioY);
                        } else if (estat == ESTAT_SCREEN_MOVE) {
                            //moure la pantalla
                            mainGame.scroll(this.offsetX - ev.posicioX, this.offsetY - ev.posicioY);

                            this.offsetX = ev.posicioX;
                            this.offsetY = ev.posicioY;
                        }

                    } else if (ev.tipus == 2) {
                        //up
                        if (estat == ESTAT_FICHA_MOVE) {
                            // An up ends the drag or the pan; in ZOOM or INICIAL it does nothing.
                            mainGame.touchesEnded();
                            estat = ESTAT_INICIAL;
                        } else if (estat == ESTAT_SCREEN_MOVE) {
                            estat = ESTAT_INICIAL;
                            mainGame.scrollEnd();
                        }
                    } else if (ev.tipus == 3) {
                        //cancel
                        mainGame.touchesEnded();
                        estat = ESTAT_INICIAL;
                    }
                }
            } catch (Exception e) {

            }
            // When backButtonPressed is set, events queued since the copy are dropped, the flag is
            // cleared and true is returned to the caller; otherwise the result is false.
            if (backButtonPressed) {
                events.clear();
                backButtonPressed = false;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Requires createObjects and a selected puzzle. Both queues and the state are cleared so
     * nothing from the previous session is replayed.
     */
    public void start(Context context) {
        Crashlytics.log("InGameClass_start1");
        estat = ESTAT_INICIAL;
        backButtonPressed = false;
        events.clear();
        eventsToProcess.clear();

        PuzzleHdr puzzle = GameClass.getInstance().llistaPuzzles.selectedPuzzle;

        this.rotationEnabled = true;

        // A continued puzzle resumes the clock from the header's saved tempsActual; a restart sets
        // it to 0.
        if (!GameClass.getInstance().llistaPuzzles.restart) {
            mainGame.time = puzzle.tempsActual;
            mainGame.startPuzzle(context);
        } else {
            mainGame.time = 0;
            mainGame.restartPuzzle(context);
        }

        // The next update then takes its first timestamp without adding any elapsed time.
        deltaTime = -1;
        Crashlytics.log("InGameClass_start2");
    }

    /**
     * Adds the real time since the last call to mainGame.time unless the puzzle is solved, then
     * returns MainGame's own update result. For example, a last stamp of 5000 and a current time
     * of 5016 add 16 ms.
     */
    public int update() {
        if (deltaTime == -1) {
            deltaTime = SystemClock.elapsedRealtime();
        }

        if (!mainGame.puzzleResolt)
            mainGame.time += SystemClock.elapsedRealtime() - deltaTime;

        deltaTime = SystemClock.elapsedRealtime();

        return mainGame.update();
    }
}
