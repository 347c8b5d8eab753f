/*
 * Lists the puzzles of the collection currently selected in GameClass.getInstance().llistaPuzzles
 * and lets the player switch among five collections and delete, open, rate or mail about a puzzle.
 * Each difficulty button changes the selected collection, then notifies the PuzzleAdapter and
 * repaints the buttons through updateButtonsState. The adapter's row callbacks all arrive through
 * one OnSelectPuzzleListener. Opening a puzzle stores the chosen difficulty and puzzle in
 * llistaPuzzles before starting StartPuzzleActivity, which reads them back. Puzzles not marked
 * free, and the create screen, require preferences.fullVersion; otherwise a purchase popup is
 * shown.
 */
package com.cyrolia.puzzlemanpronew;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.model.Collection;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.utils.Listeners;
import com.cyrolia.puzzlemanpronew.views.utils.PuzzleAdapter;
import com.cyrolia.puzzlemanpronew.views.utils.popup.PopupDeletePuzzle;
import com.cyrolia.puzzlemanpronew.views.utils.popup.PopupPurchase;

public class SelectPuzzleActivity extends Activity {

    /**
     * Background colours for the difficulty buttons: unselected buttons use the default colour
     * with black text, and the selected one uses the other colour with white text.
     */
    private final int defaultColor = Color.parseColor("#ffe6dc");
    private final int selectedColor = Color.parseColor("#2EB6D7");
    private PuzzleAdapter adapter;

    /**
     * Repaints the five difficulty buttons from the current selection. Every button is first reset
     * to the default background and black text, then the one matching the selected collection's
     * idCollection, "000" to "004", is highlighted. Any other id leaves every button
     * unhighlighted, and the collection name label is updated either way. The selected collection
     * must not be null, since its name and id are read directly.
     */
    private void updateButtonsState() {

        final Button difButton0 = (Button) findViewById(R.id.DifButton0);
        final Button difButton1 = (Button) findViewById(R.id.DifButton1);
        final Button difButton2 = (Button) findViewById(R.id.DifButton2);
        final Button difButton3 = (Button) findViewById(R.id.DifButton3);
        final Button difButton4 = (Button) findViewById(R.id.DifButton4);

        TextView collectionName = (TextView) findViewById(R.id.CollectionNameLabel);

        difButton0.setBackgroundColor(defaultColor);
        difButton1.setBackgroundColor(defaultColor);
        difButton2.setBackgroundColor(defaultColor);
        difButton3.setBackgroundColor(defaultColor);
        difButton4.setBackgroundColor(defaultColor);
        difButton0.setTextColor(Color.BLACK);
        difButton1.setTextColor(Color.BLACK);
        difButton2.setTextColor(Color.BLACK);
        difButton3.setTextColor(Color.BLACK);
        difButton4.setTextColor(Color.BLACK);

        Collection col = GameClass.getInstance().llistaPuzzles.getSelectedCollection();
        collectionName.setText(col.name);

        switch(col.idCollection) {
            case "000": {
                difButton0.setBackgroundColor(selectedColor);
                difButton0.setTextColor(Color.WHITE);
                break;
            }
            case "001": {
                difButton1.setBackgroundColor(selectedColor);
                difButton1.setTextColor(Color.WHITE);
                break;
            }
            case "002": {
                difButton2.setBackgroundColor(selectedColor);
                difButton2.setTextColor(Color.WHITE);
                break;
            }
            case "003": {
                difButton3.setBackgroundColor(selectedColor);
                difButton3.setTextColor(Color.WHITE);
                break;
            }
            case "004": {
                difButton4.setBackgroundColor(selectedColor);
                difButton4.setTextColor(Color.WHITE);
                break;
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log("SelectPuzzleActivity onResult");
        // Results go to GameClass first, and the framework default runs only when GameClass
        // returns false.
        if (!GameClass.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("SelectPuzzleActivity onCreate");
        setContentView(R.layout.screen_selectpuzzle);

        final ViewGroup mainView = ((ViewGroup)findViewById(R.id.selectPuzzleMainView));

        Button backButton = (Button) findViewById(R.id.BackButton);
        Button createButton = (Button) findViewById(R.id.CreateButton);

        final Button difButton0 = (Button) findViewById(R.id.DifButton0);
        final Button difButton1 = (Button) findViewById(R.id.DifButton1);
        final Button difButton2 = (Button) findViewById(R.id.DifButton2);
        final Button difButton3 = (Button) findViewById(R.id.DifButton3);
        final Button difButton4 = (Button) findViewById(R.id.DifButton4);

        // Asignamos el RecyclerView
        RecyclerView lstPuzzles = (RecyclerView) findViewById(R.id.selectpuzzle_ListPuzzles); // Cargamos el recycleView
        // A single listener serves every adapter callback. The positions it receives are used as
        // indexes into the puzzles list of whatever collection is selected when the callback runs.
        Listeners.OnSelectPuzzleListener listener = new Listeners.OnSelectPuzzleListener() { //Creamos un listener para el adapter
            @Override
            public void onDelete (final int position){
                // Deletion waits for confirmation in a popup shown over mainView; choosing No does
                // nothing.
                new PopupDeletePuzzle(LayoutInflater.from (getApplicationContext ()), new Listeners.OnDeletePuzzleListener () {
                    @Override
                    public void onYes () {
                        // The puzzle is looked up by position only when Yes is tapped and removed
                        // from the selected collection. The whole list is then redrawn through
                        // notifyDataSetChanged.
                        PuzzleHdr ph =  GameClass.getInstance ().llistaPuzzles.getSelectedCollection ().puzzles.get(position);
                        GameClass.getInstance ().llistaPuzzles.getSelectedCollection ().remove (ph);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNo () {

                    }
                }).show (mainView);
            }

            @Override
            public void onSelect (final int position) {
                Collection selectedCollection = GameClass.getInstance().llistaPuzzles.getSelectedCollection();

                // A puzzle opens if it is marked free or the full version is owned. Otherwise the
                // purchase popup is offered, and closing it does nothing.
                if(!selectedCollection.puzzles.get(position).free && !GameClass.getInstance().preferences.fullVersion) {
                    new PopupPurchase(LayoutInflater.from (getApplicationContext ()), new Listeners.OnSubscriptionListener () {
                        @Override
                        public void onPurchase () {
                            GameClass.getInstance().purchaseManager.purchaseFullVersion(SelectPuzzleActivity.this);
                        }

                        @Override
                        public void onClose () {

                        }
                    }).show(mainView);
                } else {
                		// The collection id doubles as the difficulty number; for example "002"
                		// parses to 2, which StartPuzzleActivity uses for the piece count of
                		// built-in puzzles. Both fields must be set before the activity starts
                		// because that screen reads them in onCreate.
                		GameClass.getInstance().llistaPuzzles.selectedDificulty = Integer.parseInt(selectedCollection.idCollection);
                    GameClass.getInstance().llistaPuzzles.selectedPuzzle = selectedCollection.puzzles.get (position);
                    Intent myIntent = new Intent(SelectPuzzleActivity.this, StartPuzzleActivity.class);
                    SelectPuzzleActivity.this.startActivity(myIntent);
                }
            }

            @Override
            public void onMessage () {
                // Builds a mail intent with a fixed recipient and subject and a body from
                // R.string.RateMail. The message/rfc822 type aims the chooser at apps that handle
                // email. If no app can take it, the exception is only logged to Crashlytics.
                Intent intent=new Intent(Intent.ACTION_SEND);
                String[] recipients={"contact@mail.example"};
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT,"Jigsaw Puzzle Man for Android");
                intent.putExtra(Intent.EXTRA_TEXT,mainView.getContext().getResources().getString(R.string.RateMail));
                intent.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onRate () {
                // Tries the store app's market: scheme first, opened as a separate task kept out
                // of history. If no app handles that scheme, it falls back to the store's web page
                // for the same package name.
                String url = "market://details?id=" + mainView.getContext ().getPackageName ();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                try {
                    i.addFlags(flags);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mainView.getContext().getPackageName())));
                }
            }
        };

        // Creamos el adapter, ya se encargará de poner los items en el leyout
        adapter = new PuzzleAdapter (listener);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back simply finishes this activity, returning to whatever screen started it.
                SelectPuzzleActivity.this.finish();
            }
        });

        // Paints the initial highlight. The adapter already exists at this point, and the click
        // handlers below use the same field.
        updateButtonsState();

        // Each of the five handlers selects one collection by id, then refreshes the list contents
        // and the highlighted button, so both show the same selection.
        difButton0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("000");
                adapter.notifyDataSetChanged();
                updateButtonsState();
            }
        });

        difButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("001");
                adapter.notifyDataSetChanged();
                updateButtonsState();
            }
        });

        difButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("002");
                adapter.notifyDataSetChanged();
                updateButtonsState();
            }
        });


        difButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("003");
                adapter.notifyDataSetChanged();
                updateButtonsState();
            }
        });

        difButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameClass.getInstance().llistaPuzzles.setSelectedCollectionById("004");
                adapter.notifyDataSetChanged();
                updateButtonsState();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Creating a puzzle needs the full version. Without it, the same purchase popup
                // used for locked puzzles appears and closing it does nothing.
                if(GameClass.getInstance().preferences.fullVersion) {
                    Intent myIntent = new Intent(SelectPuzzleActivity.this, CreatePuzzleActivity.class);
                    SelectPuzzleActivity.this.startActivity(myIntent);
                } else {
                    new PopupPurchase(LayoutInflater.from (getApplicationContext ()), new Listeners.OnSubscriptionListener () {
                        @Override
                        public void onPurchase () {
                            GameClass.getInstance().purchaseManager.purchaseFullVersion(SelectPuzzleActivity.this);
                        }

                        @Override
                        public void onClose () {

                        }
                    }).show(mainView);
                }

            }
        });

        // SI quiere fixar el tamaño del recycleView
        lstPuzzles.setHasFixedSize(true);

        // LayoutManager sin scroll horizontal
        LinearLayoutManager llm = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // A vertical list that is not reversed. The setHasFixedSize call above tells the
        // RecyclerView that changes to its items do not change its own size.
        lstPuzzles.setLayoutManager(llm);

        // Finalmente, inicializamos el adapter en el RecycleVie
        lstPuzzles.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("SelectPuzzleActivity onResume");

        // Buttons and list are refreshed each time the activity comes to the front, not only on
        // creation, so they match llistaPuzzles as it stands then.
        updateButtonsState();
        adapter.notifyDataSetChanged();
    }

}
