/*
 * Shows the completed puzzle's time, formatted by Constants.getTimeStr from the selected puzzle's
 * tempsActual. The exit button closes the screen, and a banner ad is loaded unless the full
 * version is active.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;

public class FinishActivity extends Activity {
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.log("FinishActivity onCreate");
		setContentView(R.layout.screen_finishpuzzle);
		
		final TextView timeText = (TextView) findViewById(R.id.TimeLabel);
		final Button button = (Button) findViewById(R.id.ExitButton);
		
		timeText.setText(Constants.getTimeStr(GameClass.getInstance().llistaPuzzles.selectedPuzzle.tempsActual));
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	FinishActivity.this.finish();				    		
			}
		});
		
		// Without the full version a banner is requested; with it, nothing is loaded into the ad
		// view.
		if (!GameClass.getInstance().preferences.fullVersion) {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}
}
