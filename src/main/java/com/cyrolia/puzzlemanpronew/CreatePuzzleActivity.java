/*
 * Lets the user build a personal puzzle from an image: pick an image, choose a piece count on a
 * seek bar, enter a name, then press create. imageUri and imageSelected are shared between the
 * lifecycle methods and the button listeners. onCreate sets them, onActivityResult fills the image
 * file and marks it selected, and the create listener reads that file back. The create listener
 * writes a large and a small JPEG under the files directory's "000" folder and adds a PuzzleHdrOwn
 * header to the own collection. onCreate also asks for storage permissions once, and
 * onRequestPermissionsResult records the answer in the preferences.
 */
package com.cyrolia.puzzlemanpronew;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.model.OwnCollection;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdrOwn;
import com.cyrolia.puzzlemanpronew.utils.ImageUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CreatePuzzleActivity extends Activity {
	
	/**
	 * Set to false in onCreate and to true only once a picked image has been saved and previewed;
	 * while false, the create button shows an error toast instead of building a puzzle.
	 */
	private boolean imageSelected;
	/**
	 * Points at newOwnImage.jpg in the external storage root. It is the picker's EXTRA_OUTPUT
	 * target, the destination when the picker returns a data URI, and the source the create step
	 * decodes.
	 */
	private Uri imageUri;
	
	/**
	 * Any other request code, and any result that is not RESULT_OK, leaves the preview and
	 * imageSelected unchanged.
	 */
	@Override
	  protected void onActivityResult(int requestCode, int resultCode,
	      Intent imageReturnedIntent) {
	    
	    Crashlytics.log("CreatePuzzlectivity onResult");
	    // The request code matches the startActivityForResult call in the select button's listener.
	    switch(requestCode) { 
	    case Constants.ACTIVITY_RESULT_SELECT_IMAGE:	    	
	        if(resultCode == RESULT_OK){  
	        	ImageView im;
	            im = (ImageView) findViewById(R.id.PuzzleImage);
	            
	            // When the result carries no intent or no data URI, the else branch reads the preview
	            // from imageUri, the file passed as EXTRA_OUTPUT.
	            Uri selectedImage = imageReturnedIntent != null ? imageReturnedIntent.getData() : null;
	            if (selectedImage!=null) {
	            	
	            	try 
	            	{
	            		BitmapFactory.Options options = new BitmapFactory.Options();
	            		// The picked content is decoded at full size with default options, then
	            		// re-encoded to the same path as imageUri, so the create step reads one
	            		// file whichever branch ran.
	            		InputStream in = getApplicationContext().getContentResolver().openInputStream(selectedImage);
			    		Bitmap resizedBitmap = BitmapFactory.decodeStream(in, null, options);
			    		if (in!=null)in.close();
			    		
			    		
			    		//enviament a fitxer
			    		FileOutputStream fos = new FileOutputStream(android.os.Environment.getExternalStorageDirectory() + "/newOwnImage.jpg");
		        		if (resizedBitmap!=null) {
		        			// JPEG quality 90 here; the puzzle files written on create use quality
		        			// 60.
		        			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		        		}
		        		fos.close();
		        		if (resizedBitmap!=null) {
		        			// The preview is scaled by ImageUtilities.resizeBitmap with 320 and
		        			// 480 as its bounds, and the full decode is then recycled.
		        			im.setImageBitmap(ImageUtilities.resizeBitmap(resizedBitmap, 320.0F, 480.0F));
		        			resizedBitmap.recycle();
		        		}
		        		
		        		// Reached only if no exception was thrown above; on an exception
		        		// imageSelected keeps its previous value and the message is only printed.
		        		this.imageSelected = true;
	        			
	            	} catch (Exception e) { 
	            		System.out.println(e.getMessage());
	            	}	            
	            }
	            else {
	            	// The picker wrote the image to imageUri; it counts as selected once it decodes.
	            	Bitmap preview = ImageUtilities.decodeSampledBitmapFromPath(this.imageUri.getPath(), 320, 480);
	            	im.setImageBitmap(preview);
	            	this.imageSelected = preview != null;
	            }

	        }
	    }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("CreatePuzzlectivity onCreate");
        
		// Same path that onActivityResult writes to, so all three steps share one file.
		this.imageUri = Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory() + "/newOwnImage.jpg")) ;
		this.imageSelected = false;
        
        // The own collection is selected on entry and again after a puzzle is added.
        GameClass.getInstance().llistaPuzzles.setSelectedCollectionById(Constants.OWN_COLLECTION_ID);
        setContentView(R.layout.screen_createpuzzle);
        
        final ViewGroup mainv;
        final EditText nameLabel;
        final Button selectButton;
        final TextView piecesLabel;
        final SeekBar dificultBar;
        final Button createButton;
        final Button backButton;
        
        mainv = (ViewGroup) findViewById(R.id.createPuzzle_main);
        nameLabel = (EditText) findViewById(R.id.NameLabel);
        selectButton = (Button) findViewById(R.id.SelectButton);
        piecesLabel = (TextView) findViewById(R.id.PiecesLabel);
        dificultBar = (SeekBar) findViewById(R.id.PiecesSelector);
        createButton = (Button) findViewById(R.id.CreateButton);
        backButton = (Button) findViewById(R.id.BackButton);
        
        nameLabel.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
        // Piece count is 6*(progress+2)^2. For example, progress 0 gives 6*2*2 = 24 and progress 1
        // gives 6*3*3 = 54.
        piecesLabel.setText(getApplicationContext().getString(R.string.pieces, 3*2*(dificultBar.getProgress()+2)*(dificultBar.getProgress()+2)));
              
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {  
            	// Leaves without saving anything.
            	CreatePuzzleActivity.this.finish();
            }
       });
        
        selectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {  
            	// The extras ask pickers that honour them for a 320:480 crop scaled to 1024x1536.
            	// MediaStore.EXTRA_OUTPUT names imageUri, which the else branch of
            	// onActivityResult reads when no data URI comes back.
            	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            	intent.setType("image/*");
            	
            	intent.putExtra("crop", "true");
            	intent.putExtra("aspectX", 320);
            	intent.putExtra("aspectY", 480);
            	intent.putExtra("outputX", 1024);
            	intent.putExtra("outputY", 1536);
            	intent.putExtra("return-data", true);
            	intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            	intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
            	
            	startActivityForResult(intent, Constants.ACTIVITY_RESULT_SELECT_IMAGE);
            }
        });
        
        dificultBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
			public void onStopTrackingTouch(SeekBar seekBar) {}			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {	            	   
	        		// Uses the same formula as the initial label; dificultBar and seekBar are the
	        		// same bar here.
	        		piecesLabel.setText(seekBar.getContext().getString(R.string.pieces, 3*2*(dificultBar.getProgress()+2)*(dificultBar.getProgress()+2)));
	           }

        });
        
        // Tapping the background clears focus from the name field and hides the soft keyboard.
        mainv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
					nameLabel.clearFocus();								
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm != null){						
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
         
            }
       });
        
        createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {  
            	
            	// Checks run in order: an empty name is reported first, then a missing image.
            	if (nameLabel.getText().length() == 0) {
            		Toast t = Toast.makeText(v.getContext(), R.string.error_select_name, Toast.LENGTH_SHORT);
            		t.show();
            	}
            	else if (!CreatePuzzleActivity.this.imageSelected) {
            		Toast t = Toast.makeText(v.getContext(), R.string.error_select_image, Toast.LENGTH_SHORT);
            		t.show();
            	}
            	else {            	
            		if (CreatePuzzleActivity.this.imageUri!=null) {
		            	PuzzleHdrOwn nouPrv = new PuzzleHdrOwn();
		            	// The id comes from the running counter; for example, counter 3 gives
		            	// "ownpuzzle3" and the files ownpuzzle3.jpg and ownpuzzle3_little.jpg.
		            	nouPrv.idPuzzle = "ownpuzzle" + GameClass.getInstance().preferences.ownJigsawCounter;
		            	nouPrv.imgFile = nouPrv.idPuzzle;
		            	nouPrv.name = nameLabel.getText().toString();
		            	nouPrv.author = "user";
		            	nouPrv.free = true;
		            	// Stores the raw seek bar progress, not the piece count derived from it.
		            	nouPrv.dificultat = dificultBar.getProgress();
												
						Bitmap original = null;
						Bitmap grande = null;
						Bitmap pequena = null;
						
						try{												
							// Decodes a sampled bitmap toward 1024x1536, then forces exactly
							// 1024x1536 without filtering, so a source that is not 2:3 is
							// stretched.
							original = ImageUtilities.decodeSampledBitmapFromPath(CreatePuzzleActivity.this.imageUri.getPath(), 1024, 1536);																
							grande = Bitmap.createScaledBitmap(original, 1024, 1536, false);
							FileOutputStream fosF = new FileOutputStream(v.getContext().getFilesDir()+ "/000/" + nouPrv.imgFile+".jpg");
							
							grande.compress(Bitmap.CompressFormat.JPEG, 60, fosF);						
							try {fosF.close();} catch (Exception e) { Crashlytics.logException(e); }
							// The small version is made from the 1024x1536 bitmap with 200 and 300
							// as bounds.
							pequena = ImageUtilities.resizeBitmap(grande, 200.0F, 300.0F);
							FileOutputStream fosP = new FileOutputStream(v.getContext().getFilesDir()+ "/000/" + nouPrv.imgFile+"_little.jpg");
							pequena.compress(Bitmap.CompressFormat.JPEG, 60, fosP);
							try {fosP.close();}  catch (Exception e) { Crashlytics.logException(e); }
						}catch(FileNotFoundException e) {Crashlytics.logException(e);}
						finally{
							// All three bitmaps are recycled once the files are written, whether
							// or not writing succeeded.
							if (original!=null) original.recycle();
							if (grande!=null)grande.recycle();
							if (pequena!=null)pequena.recycle();
						}
		            	
		            	((OwnCollection)GameClass.getInstance().llistaPuzzles.getCollectionByIdCollection(Constants.OWN_COLLECTION_ID)).add (nouPrv);
		            	
		            	// Incremented after the add so the next puzzle gets a new id and file
		            	// names.
		            	GameClass.getInstance().preferences.ownJigsawCounter++;       
		            	GameClass.getInstance().llistaPuzzles.setSelectedCollectionById(Constants.OWN_COLLECTION_ID);
		            	CreatePuzzleActivity.this.finish();
		            	
            		}
            	}
            }
       });
        
        // Permissions are asked at most once, as tracked by permissionsAsked. Above API 22 they
        // are requested at runtime with code 200, and the result arrives in
        // onRequestPermissionsResult. On older versions both are recorded as granted straight
        // away.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (!GameClass.getInstance().preferences.permissionsAsked) {	
	    	if (Build.VERSION.SDK_INT > 22) {
				requestPermissions(perms,200);
	        }
			else {
				GameClass.getInstance().preferences.permissionsAsked = true;
				GameClass.getInstance().preferences.permissionsReadConceded = true;
				GameClass.getInstance().preferences.permissionsWriteConceded = true;
			}
		}    

    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Crashlytics.log("CreatePuzzlectivity onPause");
    	// Lets GameClass run its pause handling for this screen.
    	GameClass.getInstance().onPause(this);
	}
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	Crashlytics.log("CreatePuzzlectivity onRequestPermission");
        // 200 matches the code passed to requestPermissions in onCreate.
        if (requestCode == 200) {
            GameClass.getInstance().preferences.permissionsAsked = true;
            // Results follow the order of perms: index 0 is read and index 1 is write. The length
            // checks leave a flag unchanged when the array is shorter, for example when an
            // interrupted request delivers empty arrays.
            if (grantResults.length > 0) GameClass.getInstance().preferences.permissionsReadConceded =  (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 1) GameClass.getInstance().preferences.permissionsWriteConceded =  (grantResults[1] == PackageManager.PERMISSION_GRANTED);
        }
    }

}
