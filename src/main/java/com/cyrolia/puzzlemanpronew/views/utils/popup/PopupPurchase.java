/*
 * Shows a purchase offer over a dimming overlay inside a ConstraintLayout, with the price taken
 * from the GameClass purchase manager. The constructor inflates both views, loads the show and
 * hide animations and writes the price into the info text. show attaches and animates the views,
 * and hide animates them out and detaches them. The close button reports onClose and hides, while
 * the purchase button only reports onPurchase and leaves the popup open. A static visible flag
 * stops repeated show calls.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.utils.Listeners;

public class PopupPurchase extends Popup {
    private final Listeners.OnSubscriptionListener subscriptionListener;

    /**
     * Static, so it is shared by every PopupPurchase, and each constructor resets it to false.
     */
    private static boolean visible = false;
    private final Animation popupAnimationShow, blackViewAnimationShow, popupAnimationHide, blackViewAnimationHide;

    public PopupPurchase(LayoutInflater inflater, final Listeners.OnSubscriptionListener listener) {
        subscriptionListener = listener;

        // Inflated with no parent, so both views stay detached until show adds them to a root.
        popupView = inflater.inflate(R.layout.popup_purchase, null);
        blackView = inflater.inflate(R.layout.popup_blackview, null);

        Button closeButton = popupView.findViewById(R.id.button_close);
        Button purchaseButton = popupView.findViewById(R.id.button_week);
        TextView infoLabel = popupView.findViewById(R.id.infoLabel);

        popupAnimationShow = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_show);
        blackViewAnimationShow = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_blackview_show);

        popupAnimationHide = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_hide);
        blackViewAnimationHide = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.popup_blackview_hide);

        // Replaces the XXX placeholder in the layout's text with the store price, so a price
        // string of 2.99 appears in place of XXX; while the price is null, the fixed text 1$ is
        // used instead.
        if (GameClass.getInstance().purchaseManager.price != null)
            infoLabel.setText(infoLabel.getText().toString().replace("XXX", GameClass.getInstance().purchaseManager.price));
        else
            infoLabel.setText(infoLabel.getText().toString().replace("XXX", "1$"));



        // An empty click listener makes the overlay clickable, so taps on the dimmed area are
        // consumed instead of reaching the views beneath.
        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Listener buttons
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the constructor argument directly; it is the same object stored in
                // subscriptionListener.
                listener.onClose();
                hide();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays open after a purchase tap, so closing it is left to a later hide
                // call.
                subscriptionListener.onPurchase();
            }
        });

        // Resetting the shared flag lets a newly built popup show even if another instance is
        // still marked visible.
        visible = false;
    }

    public void hide() {
        // The flag is cleared at once, before the views are removed.
        visible = false;
        popupView.startAnimation(popupAnimationHide);
        blackView.startAnimation(blackViewAnimationHide);

        popupAnimationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted as a later main-thread message, so the view is detached
                // outside its own animation callback.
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

        // The overlay has its own end listener, so each view is detached when its own animation
        // finishes.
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
            // The overlay is added before the popup, so the popup draws above it.
            newRoot.addView(blackView, blackParams);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            newRoot.addView(popupView, params);

            ConstraintSet cs = new ConstraintSet();
            // newRoot must be a ConstraintLayout, because the constraint set is cloned from and
            // applied to it.
            ConstraintLayout cl = (ConstraintLayout) newRoot;

            cs.clone(cl);

            // Connecting all four edges to the parent centers the popup both horizontally and
            // vertically.
            cs.centerHorizontally(popupView.getId(), ConstraintSet.PARENT_ID);
            cs.connect(popupView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            cs.connect(popupView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            cs.connect(popupView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            cs.connect(popupView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

            cs.applyTo(cl);

            // Both show animations start together on the views that were just attached.
            popupView.startAnimation(popupAnimationShow);
            blackView.startAnimation(blackViewAnimationShow);
        }
    }
}
