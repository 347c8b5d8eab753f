package com.cyrolia.puzzlemanpronew.opengl.objects;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.utils.Listeners;

/**
 * The options bar of the game screen: mainButton shows and hides it; inside it the preview, the
 * border-pieces filter and exit. MainGame calls restart, enable, disable and touchesBegan on the
 * GL thread, so their view changes are posted to the main looper.
 */
public class BarraOpcions {
    private static final int[] TEXTOS_PREVIEW = {R.string.preview_0, R.string.preview_1, R.string.preview_2};
    private static final int[] TEXTOS_SELECCIO = {R.string.border_0, R.string.border_1};

    private final View barra;
    private final View mainButton;
    private final Button previewButton;
    private final Button borderButton;
    private final Listeners.GameListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 0 draws and moves every piece; 1 only groups that hold an edge or corner piece.
     */
    private volatile int fichaSelection;
    private int estatPreview;
    private volatile boolean visible;

    public BarraOpcions(View bar, View mainButton, Listeners.GameListener listener) {
        this.barra = bar;
        this.mainButton = mainButton;
        this.listener = listener;
        previewButton = (Button) bar.findViewById(R.id.PreviewButton);
        borderButton = (Button) bar.findViewById(R.id.BorderPiecesButton);

        mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (visible) {
                    amagar();
                } else {
                    mostrar();
                }
            }
        });
        // The preview steps 0 -> 1 -> 2 -> 0.
        previewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                estatPreview = (estatPreview + 1) % 3;
                previewButton.setText(TEXTOS_PREVIEW[estatPreview]);
                BarraOpcions.this.listener.onSetPreview(estatPreview);
            }
        });
        borderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fichaSelection = 1 - fichaSelection;
                borderButton.setText(TEXTOS_SELECCIO[fichaSelection]);
            }
        });
        bar.findViewById(R.id.ExitGameButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BarraOpcions.this.listener.onExit();
            }
        });
    }

    private void mostrar() {
        visible = true;
        barra.setVisibility(View.VISIBLE);
        listener.onShowBar();
    }

    private void amagar() {
        visible = false;
        barra.setVisibility(View.GONE);
        listener.onHideBar();
    }

    private void activar(final boolean actiu) {
        handler.post(new Runnable() {
            public void run() {
                if (!actiu && visible) {
                    amagar();
                }
                mainButton.setEnabled(actiu);
                mainButton.setAlpha(actiu ? 1.0f : 0.3f);
            }
        });
    }

    public void disable() {
        activar(false);
    }

    public void enable() {
        activar(true);
    }

    public int getFichaSelection() {
        return fichaSelection;
    }

    /**
     * Back to all pieces with the bar hidden; the preview button shows the preferred preview.
     */
    public void restart() {
        fichaSelection = 0;
        estatPreview = GameClass.getInstance().preferences.preferedPreview;
        handler.post(new Runnable() {
            public void run() {
                amagar();
                previewButton.setText(TEXTOS_PREVIEW[estatPreview]);
                borderButton.setText(TEXTOS_SELECCIO[0]);
            }
        });
    }

    /**
     * A touch on the board hides the bar if it is shown.
     */
    public void touchesBegan() {
        if (visible) {
            handler.post(new Runnable() {
                public void run() {
                    if (visible) {
                        amagar();
                    }
                }
            });
        }
    }
}
