/*
 * Shows the selected puzzle's preview, name and piece count before play. It offers Play, or
 * Continue and Restart when tempsActual is non-zero, and each of these leads to GameActivity. The
 * puzzle and difficulty come from what the selection screen stored in
 * GameClass.getInstance().llistaPuzzles. Before the game starts, the activity writes
 * llistaPuzzles.restart and preferences.lastSelectedPuzzleId. Without the full version an
 * interstitial ad is loaded; if it is ready when a button is tapped, it is shown first and its
 * close callback opens the game.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.model.Collection;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdrOwn;
import com.cyrolia.puzzlemanpronew.utils.ImageUtilities;

public class StartPuzzleActivity extends Activity {
    /**
     * Created in onCreate only when the full version is not owned, and stays null otherwise.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("StartPuzzleActivity onCreate");
        setContentView(R.layout.screen_startpuzzle);

        Button backButton = (Button) findViewById(R.id.BackButton);

        TextView puzzleNameLabel = (TextView) findViewById(R.id.PuzzleNameLabel);

        Button playButton = (Button) findViewById(R.id.PlayButton);
        Button continueButton = (Button) findViewById(R.id.ContinueButton);
        Button restartButton = (Button) findViewById(R.id.RestartButton);

        TextView piecesLabel = (TextView) findViewById(R.id.PiecesLabel);

        ImageView puzzleImage = (ImageView) findViewById(R.id.PuzzleImage);

        // This is the puzzle set by SelectPuzzleActivity. It must be non-null here, as its fields
        // are read without checks.
        final PuzzleHdr puzzleSelected = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
        Resources res = getApplicationContext().getResources();

        Collection curCollection = GameClass.getInstance().llistaPuzzles.getSelectedCollection();
        boolean isOwn = curCollection.isOwn();

        // Built-in puzzles load the drawable whose resource name equals imgFile. Own puzzles load
        // imgFile, lower-cased with .jpg added, from the 000 folder under the app's files
        // directory. Both decodes are sampled for a 320 by 480 target.
        if(!isOwn) {
            int resID = res.getIdentifier(puzzleSelected.imgFile , "drawable", getApplicationContext().getPackageName());
            puzzleImage.setImageBitmap(ImageUtilities.decodeSampledBitmapFromResource(getApplicationContext().getResources(), resID, 320, 480));
        } else {
            puzzleImage.setImageBitmap(ImageUtilities.decodeSampledBitmapFromPath(getApplicationContext().getFilesDir() + "/000/" +
                    (puzzleSelected.imgFile.toLowerCase() + ".jpg"), 320, 480));
        }

        puzzleNameLabel.setText(puzzleSelected.name);
        final String pieces;
        // The piece count is n*6*n. Own puzzles use their dificultat plus 2, so 0 gives 2*6*2 =
        // 24. Built-in puzzles use the selected difficulty plus 1, so 2 gives 3*6*3 = 54.
        if(isOwn) {
            pieces = String.format(res.getString(R.string.pieces), ((((PuzzleHdrOwn)puzzleSelected).dificultat + 2) * 6 * (((PuzzleHdrOwn)puzzleSelected).dificultat + 2)) );
        } else {
            pieces = String.format(res.getString(R.string.pieces), (GameClass.getInstance().llistaPuzzles.selectedDificulty + 1) * 6 * (GameClass.getInstance().llistaPuzzles.selectedDificulty + 1));
        }

        piecesLabel.setText(pieces);

        // A non-zero tempsActual hides Play and shows Continue and Restart; zero shows only Play.
        if (puzzleSelected.tempsActual != 0) {
            playButton.setVisibility(View.INVISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.VISIBLE);

        } else {
            playButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.INVISIBLE);
            restartButton.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                StartPuzzleActivity.this.finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // fullVersion is tested first, so when the full version was owned at creation the
                // null ad is never touched. The restart flag is set before the ad is shown because
                // onAdClosed opens the game without knowing which button was tapped. If no ad is
                // loaded, the game opens at once.
                if( (GameClass.getInstance().preferences.fullVersion == false) && (mInterstitialAd.isLoaded()) ) {
                    GameClass.getInstance().llistaPuzzles.restart = false;
                    mInterstitialAd.show();
                } else {
                    GameClass.getInstance().llistaPuzzles.restart = false;
                    GameClass.getInstance().preferences.lastSelectedPuzzleId = puzzleSelected.idPuzzle;
                    final Intent myIntent = new Intent(StartPuzzleActivity.this, GameActivity.class);
                    StartPuzzleActivity.this.startActivity(myIntent);
                }

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Continue behaves exactly like Play: both clear the restart flag before showing
                // the ad or opening the game.
                if( (GameClass.getInstance().preferences.fullVersion == false) && (mInterstitialAd.isLoaded()) ) {
                    GameClass.getInstance().llistaPuzzles.restart = false;
                    mInterstitialAd.show();
                } else {
                    GameClass.getInstance().llistaPuzzles.restart = false;
                    GameClass.getInstance().preferences.lastSelectedPuzzleId = puzzleSelected.idPuzzle;
                    final Intent myIntent = new Intent(StartPuzzleActivity.this, GameActivity.class);
                    StartPuzzleActivity.this.startActivity(myIntent);
                }
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if( (GameClass.getInstance().preferences.fullVersion == false) && (mInterstitialAd.isLoaded()) ) {
                    // Restart differs from Play only in setting llistaPuzzles.restart to true,
                    // before either path.
                    GameClass.getInstance().llistaPuzzles.restart = true;
                    mInterstitialAd.show();
                } else {
                    GameClass.getInstance().llistaPuzzles.restart = true;
                    GameClass.getInstance().preferences.lastSelectedPuzzleId = puzzleSelected.idPuzzle;
                    final Intent myIntent = new Intent(StartPuzzleActivity.this, GameActivity.class);
                    StartPuzzleActivity.this.startActivity(myIntent);
                }
            }
        });


        // The ad is requested as soon as the screen opens so it may be ready by the time a button
        // is tapped. The listener is attached after loadAd, and only onAdClosed does anything.
        if(GameClass.getInstance().preferences.fullVersion == false) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Prepare the Interstitial Ad
            mInterstitialAd = new InterstitialAd(this);
            // Insert the Ad Unit ID
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


            mInterstitialAd.loadAd(adRequest);
            // Prepare an Interstitial Ad Listener
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    // The game screen opens once the ad is dismissed, with the restart flag that the
                    // tapped button set.
                    GameClass.getInstance().preferences.lastSelectedPuzzleId = puzzleSelected.idPuzzle;
                    final Intent myIntent = new Intent(StartPuzzleActivity.this, GameActivity.class);
                    StartPuzzleActivity.this.startActivity(myIntent);

                }
            });
        }

    }

}
