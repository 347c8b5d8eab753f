/*
 * Groups the callback interfaces that screens implement and that views and popups call;
 * BarraOpcions, for one, drives GameListener from its buttons.
 */
package com.cyrolia.puzzlemanpronew.utils;

/**
 * Listener interfaces that the screens implement and the views and popups call.
 */
public class Listeners {

    public interface OnSelectPuzzleListener {
        void onSelect(int position);

        void onDelete(int position);

        void onRate();

        void onMessage();
    }

    public interface OnDeletePuzzleListener {
        void onYes();

        void onNo();
    }

    public interface OnSubscriptionListener {
        void onPurchase();

        void onClose();
    }

    /**
     * BarraOpcions calls onSetPreview with 0, 1 or 2 as its preview button cycles, and onShowBar
     * or onHideBar each time it shows or hides the bar.
     */
    public interface GameListener {
        void onSetPreview(int estat);

        void onHideBar();

        void onShowBar();

        void onExit();
    }

    public interface SurfaceListener {
        void onSurfaceCreated();

        void onFinish();

        void onBackButton();
    }
}
