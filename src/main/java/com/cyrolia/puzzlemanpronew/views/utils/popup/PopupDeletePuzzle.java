/*
 * Shows a confirmation dialog over a dimming overlay inside a ConstraintLayout and forwards the
 * answer to an OnDeletePuzzleListener. The constructor inflates both views and loads the four
 * animations once. show attaches the overlay and the dialog to the given root, constrains the
 * dialog to the root's edges and plays the show animations. hide plays the hide animations and
 * detaches each view when its own animation ends. Both answer buttons call the listener before
 * hiding, and a static visible flag stops a second show while one is marked visible.
 */
package com.cyrolia.puzzlemanpronew.views.utils.popup;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.utils.Listeners;

public class PopupDeletePuzzle extends Popup {
    private final Listeners.OnDeletePuzzleListener onItemClickListener;

    /**
     * Static, so it is shared by every instance of this class; one visible popup blocks show on
     * all of them.
     */
    private static boolean visible = false;

    private final Animation popupAnimationShow, blackViewAnimationShow, popupAnimationHide, blackViewAnimationHide;

    public PopupDeletePuzzle(LayoutInflater inflater, Listeners.OnDeletePuzzleListener _onItemClickListener) {
        onItemClickListener = _onItemClickListener;

        // Inflated with no parent, so both views stay detached until show adds them to a root.
        popupView = inflater.inflate(R.layout.popup_delete_puzzle, null);
        blackView = inflater.inflate(R.layout.popup_blackview, null);

        // The view with id shareButton acts as the no answer, and the one with id closeButton as
        // the yes answer.
        Button buttonNo = popupView.findViewById(R.id.shareButton);
        Button buttonYes = popupView.findViewById(R.id.closeButton);

        popupAnimationShow = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_show);
        blackViewAnimationShow = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_blackview_show);

        popupAnimationHide = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_hide);
        blackViewAnimationHide = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_blackview_hide);

        // Listener buttons
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onNo();
                hide();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onYes();
                hide();
            }
        });

        // An empty click listener makes the overlay clickable, so it consumes taps instead of
        // passing them to the views beneath.
        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void hide() {
        // The flag is cleared at once, before either view has been removed.
        visible = false;
        popupView.startAnimation(popupAnimationHide);
        blackView.startAnimation(blackViewAnimationHide);

        // The listeners are attached right after the animations start, which still comes before
        // the end callbacks, because animations finish on later frames.
        popupAnimationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted as a later main-thread message rather than done inside the
                // view's own animation callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ((ViewGroup) popupView.getParent()).removeView(popupView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        blackViewAnimationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ((ViewGroup) blackView.getParent()).removeView(blackView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show(ViewGroup newRoot) {
        if (visible) {
            return;
        } else {
            visible = true;

            RelativeLayout.LayoutParams blackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The overlay is added first, so the dialog, added second, draws above it.
            newRoot.addView(blackView, blackParams);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            newRoot.addView(popupView, params);

            ConstraintSet cs = new ConstraintSet();
            // newRoot must be a ConstraintLayout, because the constraint set is cloned from and
            // applied to it.
            ConstraintLayout cl = (ConstraintLayout) newRoot;

            cs.clone(cl);

            // Connecting all four edges to the parent centers the dialog both horizontally and
            // vertically in the root.
            cs.centerHorizontally(popupView.getId(), ConstraintSet.PARENT_ID);
            cs.connect(popupView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            cs.connect(popupView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            cs.connect(popupView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            cs.connect(popupView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

            cs.applyTo(cl);

            popupView.startAnimation(popupAnimationShow);
            blackView.startAnimation(blackViewAnimationShow);
        }
    }
}
