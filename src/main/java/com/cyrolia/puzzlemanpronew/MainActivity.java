/*
 * Serves as the entry screen. It hides the title, status bar and action bar, opens MenuActivity on
 * any tap of the main layout, and sets the full-version flag when Preferences.isAppturboUnlockable
 * allows it. Activity results and pauses are handed to GameClass, and Crashlytics logging is
 * skipped until Fabric is initialized.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.Preferences;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends Activity {
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode,
	      Intent imageReturnedIntent) {
		
		if (Fabric.isInitialized()) {
            Crashlytics.log("MainActivity onResult");
        }        
        // GameClass returns true when it has handled the result; otherwise the result goes to the
        // default Activity handling.
        if(!GameClass.getInstance().onActivityResult(requestCode,resultCode,imageReturnedIntent)) super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);        
        ActionBar actionBar = getActionBar();
        // getActionBar can return null, for example after FEATURE_NO_TITLE, so it is only hidden
        // when present.
        if (actionBar!=null) actionBar.hide();
        
		setContentView(R.layout.screen_init);
		
		final ViewGroup mainv;
		mainv = (ViewGroup)findViewById(R.id.init_main);
		
		mainv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    
                    // A new MenuActivity is started on each tap; this screen stays on the back
                    // stack.
                    Intent menuIntent = new Intent(MainActivity.this, MenuActivity.class);
                    MainActivity.this.startActivity(menuIntent);
            }
       });
        
        // The flag is only ever set to true here, never cleared.
        if (Preferences.isAppturboUnlockable(this)) GameClass.getInstance().preferences.fullVersion = true;
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (Fabric.isInitialized()) Crashlytics.log("MainActivity onPause");		
		GameClass.getInstance().onPause(this);
	}
	
}
