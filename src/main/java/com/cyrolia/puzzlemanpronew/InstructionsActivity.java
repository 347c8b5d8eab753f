/*
 * Shows the instructions text in a scrollable label and closes on the back button. A banner ad is
 * loaded unless the full version is active.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrolia.puzzlemanpronew.main.GameClass;

public class InstructionsActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("InstructionsActivity onCreate");
        setContentView(R.layout.screen_instructions);
        
        final TextView instructionsText;
        final Button quitButton;
        
        instructionsText = (TextView) findViewById(R.id.InstructionsText);
        quitButton = (Button) findViewById(R.id.BackButton);
        // Lets the TextView scroll its text without a surrounding ScrollView.
        instructionsText.setMovementMethod(new ScrollingMovementMethod());
        
        String replaceText = System.getProperty("line.separator");
        String res = getApplicationContext().getText(R.string.instructions_text) + "";
        // The resource text marks line breaks with the word SPACE, and each occurrence is replaced
        // by the platform line separator. SPACE has no regex metacharacters, so replaceAll matches
        // it literally.
        instructionsText.setText(res.replaceAll("SPACE", replaceText));

        
        quitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    InstructionsActivity.this.finish();    
            }
        });
        
		if (!GameClass.getInstance().preferences.fullVersion) {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
        
    }
}
