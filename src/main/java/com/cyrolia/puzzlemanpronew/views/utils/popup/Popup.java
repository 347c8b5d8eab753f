/*
 * Base for overlay popups: subclasses fill popupView and blackView, then attach and detach them
 * through show and hide.
 */
package com.cyrolia.puzzlemanpronew.views.utils.popup;

import android.view.View;
import android.view.ViewGroup;

abstract class Popup {
    View popupView;
    View blackView;

    public abstract void show(ViewGroup newRoot);

    public abstract void hide();
}
