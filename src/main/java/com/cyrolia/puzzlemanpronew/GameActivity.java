/*
 * Hosts a puzzle game. It inflates screen_game, caches the device's screen size in Constants, and
 * builds the options bar with a listener that changes preview mode, shows or hides the ad, or
 * exits. It then creates the game objects through InGameClass and adds an OpenGL surface behind
 * the other views. The game starts on the first surface creation, and a finished puzzle opens
 * FinishActivity. Pause and resume are forwarded to the surface, InGameClass and GameClass.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.opengl.MySurfaceView;
import com.cyrolia.puzzlemanpronew.opengl.objects.BarraOpcions;
import com.cyrolia.puzzlemanpronew.utils.Listeners;

public class GameActivity extends Activity {
	
	private MySurfaceView     glSurfaceView; 	
	private AdView mAdView;
	/**
	 * Ensures InGameClass.start runs once for this activity even if the surface is created again,
	 * for example after a pause and resume.
	 */
	private Boolean started = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		Crashlytics.log("GameActivity onCreate");
		final ViewGroup myView;
		myView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.screen_game, null);
		
		// Only logs the selected collection, puzzle and difficulty for crash reports; it does not
		// change any state.
		if (GameClass.exists()) {
			Crashlytics.log("GameClass exists");
			
			Crashlytics.log("Collection = " + GameClass.getInstance().llistaPuzzles.getSelectedCollection().idCollection);
			Crashlytics.log("puzzle = " + GameClass.getInstance().llistaPuzzles.selectedPuzzle.idPuzzle);
			Crashlytics.log("diff = " + GameClass.getInstance().llistaPuzzles.selectedDificulty);
			
		}
		else Crashlytics.log("GameClass not exists");
		
		/***** CREATE BARRA OPCIONS *****/
		if (Constants.DEVICE_WIDTH == 0 || Constants.DEVICE_HEIGHT == 0) {
			// Filled only while either dimension is still zero. On API 17 and above getRealSize
			// supplies the full display size; older versions fall back to the display metrics.
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				DisplayMetrics outMetrics = new DisplayMetrics ();
				windowManager.getDefaultDisplay().getMetrics(outMetrics);
				if (android.os.Build.VERSION.SDK_INT >= 17){
				    Point point = new Point();
				    windowManager.getDefaultDisplay().getRealSize(point);
				    Constants.DEVICE_WIDTH = point.x;
				    Constants.DEVICE_HEIGHT = point.y;	
				}
				else {
					Constants.DEVICE_WIDTH = outMetrics.widthPixels;
					Constants.DEVICE_HEIGHT = outMetrics.heightPixels;
				}
			}
		}
		
		BarraOpcions bo = new BarraOpcions(myView.findViewById(R.id.barraOpcionsConstraintLayout),myView.findViewById(R.id.MainButtonId),new Listeners.GameListener() {			
			public void onSetPreview(int estat) {
				InGameClass.getInstance().mainGame.setEstatPreview(estat);
				// Preview state 2 is applied to the game but not saved as the preferred preview.
				if (estat != 2) GameClass.getInstance().preferences.preferedPreview = estat;
			}				
			public void onHideBar() {
				// mAdView is assigned near the end of onCreate, so this callback and onShowBar
				// depend on being invoked after onCreate has finished.
				mAdView.setVisibility(View.INVISIBLE);
			}
			public void onExit() {
				GameActivity.this.finish();
			}
			public void onShowBar() {
				mAdView.setVisibility(View.VISIBLE);
			}							
		});
		Crashlytics.log("GameActivity_createObjects1");
		// Game objects are created before the surface exists, so they are ready when
		// onSurfaceCreated calls start.
		InGameClass.getInstance().createObjects(getApplicationContext(),bo);
		Crashlytics.log("GameActivity_createObjects2");
		/***** CREATE OPENGL VIEW SURFACE *****/				
        glSurfaceView = new MySurfaceView(getApplicationContext(),new Listeners.SurfaceListener() {			
			public void onSurfaceCreated() {
				/***** START GAME *****/
				if (!started) {
					Crashlytics.log("GameActivity_onSurfaceCreated");
					InGameClass.getInstance().start(getApplicationContext());
					started = true;
				}
			}			
			public void onFinish() {
				Crashlytics.log("GameActivity_onFinish");
				// FinishActivity is started on top; this activity is not finished here.
				Intent p = new Intent(GameActivity.this, FinishActivity.class);
				GameActivity.this.startActivity(p);
			}
			public void onBackButton() {
				GameActivity.this.finish();
			}
		});
       	
        // Index 0 places the surface below the layout's other children, so the bar and ad draw
        // over it.
        myView.addView(glSurfaceView,0);

       	// Pins all four sides of the surface to the parent so it fills the layout, centred
       	// horizontally.
       	ConstraintSet set = new ConstraintSet();
    	ConstraintLayout  constraintLayout = (ConstraintLayout)myView;
    	 
    	set.clone(constraintLayout);
    	 
    	set.centerHorizontally(glSurfaceView.getId(), ConstraintSet.PARENT_ID);
    	set.connect(glSurfaceView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
    	set.connect(glSurfaceView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
    	set.connect(glSurfaceView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
    	set.connect(glSurfaceView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
    	 
    	set.applyTo(constraintLayout);
		
       	// Must run before findViewById below, which searches the content view.
       	setContentView(myView);
       	
		mAdView = (AdView) findViewById(R.id.adView);
		if (!GameClass.getInstance().preferences.fullVersion) {
		
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			// The ad is loaded but hidden until onShowBar makes it visible.
			mAdView.setVisibility(View.INVISIBLE);
		}
		else mAdView.setVisibility(View.INVISIBLE);
		
	}	
	
	/**
	 * The GL surface pauses first, then InGameClass and GameClass save their state.
	 */
	protected void onPause() {
		super.onPause();
		Crashlytics.log("GameActivity onPause");
		glSurfaceView.onPause();
		InGameClass.getInstance().onPause(this);
		GameClass.getInstance().onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		Crashlytics.log("GameActivity onResume");
		// Resumes the surface before the game so rendering is ready when the game continues.
		glSurfaceView.onResume();
		InGameClass.getInstance().onResume();		
	}

}
