/*
 * Shows the main menu, whose buttons open the puzzle-selection screen, the instructions screen, or
 * the full-version purchase through the shared GameClass singleton. The purchase result returns
 * through onActivityResult, which hands it to GameClass and then re-reads preferences.fullVersion
 * to enable or dim the purchase button. A banner ad is requested only while the full version is
 * not owned, and pausing is forwarded to GameClass.onPause.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.Preferences;

public class MenuActivity extends Activity {
    /**
     * Kept in a field rather than as a local because onActivityResult has to update it after the
     * purchase flow returns.
     */
    private Button fullVersionButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log("MenuActivity onResult");
        // GameClass sees the result first; the framework default runs only when GameClass returns
        // false.
        if (!GameClass.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The purchase button is re-evaluated after every result because its click handler
        // disabled it. It is enabled again if the full version is still not owned, or dimmed to
        // 30% alpha and left disabled if it now is.
        if (!GameClass.getInstance().preferences.fullVersion) {
            fullVersionButton.setEnabled(true);
        } else {
            fullVersionButton.setAlpha(0.3f);
            fullVersionButton.setEnabled(false);
        }

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Crashlytics.log("MenuActivity onCreate");

        setContentView(R.layout.screen_menu);

        Context context = getApplicationContext();

        Button menuButton = (Button) findViewById(R.id.MenuButton);
        Button instructionsButton = (Button) findViewById(R.id.InstructionsButton);
        fullVersionButton = (Button) findViewById(R.id.FullVersionButton);

        // When this Preferences check returns true, the purchase button is hidden and disabled and
        // a short toast with R.string.AppOfTheDay is shown instead.
        if (Preferences.isAppturboUnlockable(context)) {
            fullVersionButton.setVisibility(View.INVISIBLE);
            fullVersionButton.setEnabled(false);
            Toast.makeText(context, R.string.AppOfTheDay, Toast.LENGTH_SHORT).show();
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MenuActivity.this, SelectPuzzleActivity.class);
                MenuActivity.this.startActivity(myIntent);
            }
        });
        instructionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MenuActivity.this, InstructionsActivity.class);
                MenuActivity.this.startActivity(myIntent);

            }
        });

        // The purchase handler and the banner ad are set up only without the full version. With
        // it, the button is dimmed and disabled the same way onActivityResult does.
        if (GameClass.getInstance().preferences.fullVersion == false) {
            fullVersionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Disabling the button before starting the purchase stops repeated taps from
                    // launching several purchases. onActivityResult decides whether it becomes
                    // usable again.
                    v.setEnabled(false);
                    GameClass.getInstance().purchaseManager.purchaseFullVersion(MenuActivity.this);
                }
            });

            AdView adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            fullVersionButton.setAlpha(0.3f);
            fullVersionButton.setEnabled(false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Crashlytics.log("MenuActivity onPause");
        // Pause handling is passed to GameClass along with this activity.
        GameClass.getInstance().onPause(this);
    }
}
