/*
 * Runs the utility-store visit screen, where the user enters a bazar name, takes pictures into a
 * per-event folder on external storage, ticks whether the store is operational, and then either
 * saves the record to the local database or submits it with its pictures. Constants.pathEvent and
 * pathHashtable link picture capture, the thumbnail strip, validation and submission. A save or
 * validation outcome is written to actionCode and actionMessage and posted to handler, which calls
 * moveToNextActivity and then showMessageDialog. onCreate must run initApplication before onStart
 * and onResume, since both use locationTracker.
 */
package com.valletia.ramzanbazar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.valletia.ramzanbazar.helper.AsyncTaskRefresh;
import com.valletia.ramzanbazar.helper.AsyncTaskSubmit;
import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.LocationTracker;
import com.valletia.ramzanbazar.helper.MainContainer;
import com.valletia.ramzanbazar.helper.Utilities;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

public class ActivityUtilityStore extends Activity {

	/**
	 * Copied from MainContainer in initApplication and used only for the header sizes; the body
	 * reads MainContainer.screenWidth and screenHeight directly.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private AutoCompleteTextView autoCompleteTextViewBazar = null;
	private LinearLayout linearLayoutMultiplePictures = null;
	private ImageButton imageButtonMultiplePictures = null;
	private CheckBox checkBoxIsOperational = null;

	private Button buttonSave = null;
	private Button buttonSubmit = null;
	
	private LocationTracker locationTracker = null;
	/**
	 * Holds the thumbnail that was long-pressed so the "Yes" handler of the delete prompt can read
	 * its tag after the view has left the strip.
	 */
	private View removeViewMultiplePictures = null;
	/**
	 * Maps a thumbnail's index, which is also its view tag, to the absolute path of its file in
	 * Constants.pathEvent; loadImageFiles rebuilds it, and it is passed to AsyncTaskSubmit on
	 * submit.
	 */
	private Hashtable<Integer,String> pathHashtable = new Hashtable<Integer,String>();
	private ArrayList<String> arrayListBazar = null;
	/**
	 * Side length in pixels of the camera button and of each thumbnail, at 0.4 of the screen
	 * width; for example 720 px gives 288.
	 */
	private int nImageSizeMultiplePictures = 0;
	private ClassSavedCommodity objClassSavedCommodity = null; 
	private ProgressDialog progressDialog = null;
	
	/**
	 * Values for actionCode, which moveToNextActivity and showMessageDialog switch on; pressing
	 * Okay in the message dialog always sets it back to AC_DIALOG.
	 */
	private final int AC_DIALOG = 0;
	private final int AC_INTERNET = 1;
	private final int AC_RESETDATA = 2;
	/**
	 * Written on the worker thread in performSave and read on the main thread once handler
	 * delivers the message, so the message must be sent only after both values are set.
	 */
	private int actionCode = 0;
	private String actionMessage = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates end here, matching the tracker created in initApplication.
		locationTracker.stopGPS();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		// The alert appears when either the GPS or the network provider is off, and it is checked
		// again on every start.
		if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
			locationTracker.createGpsDisabledAlert();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		locationTracker.onResume();
		// Points the shared context back at this screen on each resume; the delete prompt, the
		// message dialog and the progress dialog are all built on MainContainer.context.
		MainContainer.activity = this;
		MainContainer.context = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utility_store);

		initApplication();
	}
	
	/**
	 * MainContainer.context must be set before LocationTracker is built from it, and
	 * objClassSavedCommodity must exist before generateBody reads its saved_bazar.
	 */
	private void initApplication(){

		MainContainer.activity = this;
		MainContainer.context = this;
		
		locationTracker = new LocationTracker(MainContainer.context);

		objClassSavedCommodity = new ClassSavedCommodity();

		screenWidth = MainContainer.screenWidth;
		screenHeight = MainContainer.screenHeight;

		generateHeader();
		generateBody();
	}
	
	private void generateHeader(){

		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.header);
		ImageView imageViewHeader = new ImageView(getApplicationContext());
		MainContainer.buttonRefresh = new Button(getApplicationContext());
		Button buttonUnsent= new Button(getApplicationContext());
		
		
		// The header parts take 0.64 + 0.18 + 0.18 of the screen width, which fills one row; at
		// 720 px that is 460, 129 and 129 after int truncation.
		LinearLayout.LayoutParams paramsSmallHeader = new LinearLayout.LayoutParams((int) (screenWidth * 0.64),(int) (screenWidth * 0.18));
		paramsSmallHeader.setMargins(0, 0, 0, 0);
		imageViewHeader.setLayoutParams(paramsSmallHeader);
		imageViewHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_small));

		LinearLayout.LayoutParams paramsButtonSync = new LinearLayout.LayoutParams((int) (screenWidth * 0.18), (int) (screenWidth * 0.18));
		paramsButtonSync.setMargins(0, 0, 0, 0);
		MainContainer.buttonRefresh.setLayoutParams(paramsButtonSync);
		
		LinearLayout.LayoutParams paramsButtonUnsent = new LinearLayout.LayoutParams((int) (screenWidth * 0.18), (int) (screenWidth * 0.18));
		paramsButtonUnsent.setMargins(0, 0, 0, 0);
		buttonUnsent.setLayoutParams(paramsButtonUnsent);

		StateListDrawable statesButtonSync = new StateListDrawable();
		statesButtonSync.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.refreshoff));
		statesButtonSync.addState(new int[] {}, getResources().getDrawable(R.drawable.refresh));
		MainContainer.buttonRefresh.setBackgroundDrawable(statesButtonSync);
		
		StateListDrawable statesButtonUnsent = new StateListDrawable();
		statesButtonUnsent.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.unsentoff));
		statesButtonUnsent.addState(new int[] {}, getResources().getDrawable(R.drawable.unsent));
		buttonUnsent.setBackgroundDrawable(statesButtonUnsent);

		
		// The refresh button goes into the shared MainContainer field, not a local variable; a tap
		// starts AsyncTaskRefresh with the utility-store class code.
		MainContainer.buttonRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AsyncTaskRefresh asyncTaskRefresh = new AsyncTaskRefresh(Constants.CC_UTILITY_STORE);
				asyncTaskRefresh.execute((Void) null);			
			}
		});
		
		buttonUnsent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainContainer.context, ActivityUnsent.class);
				// "3" is the same activity type that isValid writes to saved_activty_type, so the
				// unsent list receives this screen's type code.
				intent.putExtra(Constants.IC_CLASS_CODE, "3");
				startActivity(intent);
			}
		});
		
		headerLayout.addView(imageViewHeader);
		headerLayout.addView(MainContainer.buttonRefresh);
		headerLayout.addView(buttonUnsent);
	}

	private void generateBody(){

		LinearLayout linearLayoutBody = (LinearLayout) findViewById(R.id.linearlayout_body);
		linearLayoutMultiplePictures = (LinearLayout) findViewById(R.id.linearlayout_takepicture);
		imageButtonMultiplePictures = (ImageButton) findViewById(R.id.imagebutton_takepicture);
		autoCompleteTextViewBazar = (AutoCompleteTextView) findViewById(R.id.autocompletetextview_bazar);
		checkBoxIsOperational = (CheckBox) findViewById(R.id.checkbox_isoperational);
		
		buttonSave = (Button) findViewById(R.id.button_save);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		linearLayoutBody.setPadding((int) (MainContainer.screenWidth * 0.04), (int) (MainContainer.screenHeight * 0.05),(int) (MainContainer.screenWidth * 0.04),(int) (MainContainer.screenHeight * 0.05));

		setupMultiplePicturesButton(imageButtonMultiplePictures);

		LinearLayout.LayoutParams paramsAutoCompleteTextViewBazar = new LinearLayout.LayoutParams((int) (MainContainer.screenWidth * 0.94), (int) (MainContainer.screenWidth * 0.15));
		paramsAutoCompleteTextViewBazar.setMargins(0, (int) (MainContainer.screenWidth * 0.02), 0 , 0);
		autoCompleteTextViewBazar.setLayoutParams(paramsAutoCompleteTextViewBazar);
		
		// Suggestions appear after the first typed character.
		autoCompleteTextViewBazar.setThreshold(1);
		autoCompleteTextViewBazar.setTextColor(Color.BLACK);
		
		//Bazar
		String bazars = MainContainer.Database.selectAllBazars();
		// The bazar names come as one "~"-separated string; a null or blank value gives an empty
		// suggestion list.
		if(bazars == null || bazars.trim().length() == 0) {
			arrayListBazar = new ArrayList<String>();
		} else {
			// A limit of -1 keeps trailing empty fields, so "A~B~" yields "A", "B" and "".
			arrayListBazar = new ArrayList<String>(Arrays.asList(bazars.split("~",-1)));
		}
		ArrayAdapter<String> adapterAutoCompleteTextViewBazar = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, arrayListBazar);
		autoCompleteTextViewBazar.setAdapter(adapterAutoCompleteTextViewBazar);
		autoCompleteTextViewBazar.setHint("Enter Bazar Name");
		autoCompleteTextViewBazar.setText(objClassSavedCommodity.saved_bazar);

		// Each button is 0.465 of the width plus a 0.005 inner margin, so the pair spans 0.94, the
		// same width as the bazar field.
		LinearLayout.LayoutParams paramsButtonSave = new LinearLayout.LayoutParams((int) (MainContainer.screenWidth * 0.465), (int) (MainContainer.screenWidth * 0.16));
		paramsButtonSave.setMargins(0, 0,(int) (MainContainer.screenWidth * 0.005) , 0);
		buttonSave.setLayoutParams(paramsButtonSave);
		
		StateListDrawable statesButtonSave = new StateListDrawable();
		statesButtonSave.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.save_off));
		statesButtonSave.addState(new int[] {}, getResources().getDrawable(R.drawable.save));
		buttonSave.setBackgroundDrawable(statesButtonSave);
		buttonSave.setTextColor(Color.TRANSPARENT);
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonSaveClicked(v);
			}
		});
		
		LinearLayout.LayoutParams paramsButtonSubmit = new LinearLayout.LayoutParams((int) (MainContainer.screenWidth * 0.465), (int) (MainContainer.screenWidth * 0.16));
		paramsButtonSubmit.setMargins((int) (MainContainer.screenWidth * 0.005), 0, 0, 0);
		buttonSubmit.setLayoutParams(paramsButtonSubmit);
		
		StateListDrawable statesButtonSubmit = new StateListDrawable();
		statesButtonSubmit.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.submit_off));
		statesButtonSubmit.addState(new int[] {}, getResources().getDrawable(R.drawable.submit));
		buttonSubmit.setBackgroundDrawable(statesButtonSubmit);
		buttonSubmit.setTextColor(Color.TRANSPARENT);

		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonSubmitClicked(v);
			}
		});
	}

	/**
	 * Clears and then refills objClassSavedCommodity from the form, the location, the pictures and
	 * the device. The checks stop at the first failure (location, then pictures), post its message
	 * through handler and return false. actionCode is left unchanged, so the default branch of
	 * moveToNextActivity shows the message.
	 */
	private boolean isValid(){
		objClassSavedCommodity.resetClass();
		
		objClassSavedCommodity.saved_activty_type = "3";
		objClassSavedCommodity.saved_bazar = autoCompleteTextViewBazar.getText().toString().trim();
		
		// A fix is requested only when the tracker reports none, and the result is read straight
		// afterwards.
		if(!locationTracker.isLocationSet()){
			locationTracker.getAccurateLocation();
		}
		objClassSavedCommodity.saved_location = locationTracker.getLocation();
		// An empty location string is the rejection signal; the record is never saved without one.
		if(objClassSavedCommodity.saved_location.length() == 0){
			actionMessage = "Error! GPS Location Not Captured. Please Try Again Later!";
			handler.sendEmptyMessage(AC_DIALOG);
			return false;
		}
		
		// At least one picture file must be listed; the table fills only through loadImageFiles.
		if(pathHashtable == null || pathHashtable.size() == 0){
			actionMessage = "Please Take Picture to Continue";
			handler.sendEmptyMessage(AC_DIALOG);
			return false;
		}

		// The device ID is read from TelephonyManager only when saved_imei is still empty after
		// the reset.
		if(objClassSavedCommodity.saved_imei.length() == 0){
			TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			objClassSavedCommodity.saved_imei = manager.getDeviceId();
		}
		
		objClassSavedCommodity.saved_is_operational = checkBoxIsOperational.isChecked() ? "1" : "0"; 
		// Only the folder is stored, not the single file paths, so every file in
		// Constants.pathEvent belongs to this record.
		objClassSavedCommodity.saved_pictures_path = Constants.pathEvent;
		
		return true;
	}
	
	private void buttonSaveClicked(View v){
		if(isValid()) {
			performSave(v);
		}
	}
	
	/**
	 * Shows a progress dialog, then inserts on a background thread so the database write stays off
	 * the UI thread. On success actionCode becomes AC_RESETDATA, so pressing Okay reopens a fresh
	 * screen; on failure it stays AC_DIALOG and the form is kept.
	 */
	private void performSave(View v){
		progressDialog = ProgressDialog.show(MainContainer.context, "Saving Activity", "Please wait...");
		new Thread() {
			public void run() {
				try {
					MainContainer.Database.insertSavedCommodity(objClassSavedCommodity);
					
					actionCode = AC_RESETDATA;
					actionMessage = "Activity Saved Successfully.";
				} catch (Exception e) {
					Log.e("exception", e.toString());
					actionCode = AC_DIALOG;
					actionMessage = "Unable to Save\nPlease Try Again";
				}

				progressDialog.dismiss();				
				// The message number is ignored by handler; what counts is actionCode, set just
				// above.
				handler.sendEmptyMessage(AC_DIALOG);
			}
		}.start();
	}
	
	/**
	 * Connectivity is checked before validation, so with no network the form is never validated
	 * and the message suggests Save.
	 */
	private void buttonSubmitClicked(View v){
		if(MainContainer.isInternetAvailable()) {
			if(isValid()) {
				AsyncTaskSubmit asyncTaskSubmit = new AsyncTaskSubmit(Constants.CC_UTILITY_STORE, objClassSavedCommodity, pathHashtable);
				asyncTaskSubmit.execute();				
			}
		}
		else {
			actionMessage = "Error! Internet not Available. Please Connect Internet or Use Save Button to Send it Later";
			handler.sendEmptyMessage(AC_DIALOG);
		}
	}
	
	/**
	 * Pressed and released images share one StateListDrawable; given the same drawable for both,
	 * as in setupMultiplePicturesButton, the button does not change when pressed.
	 */
	private void setImageButton(ImageButton imageButton, int statePressed, int stateReleased){
		StateListDrawable statesImageButton = new StateListDrawable();
		statesImageButton.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(statePressed));
		statesImageButton.addState(new int[] {}, getResources().getDrawable(stateReleased));
	    imageButton.setImageDrawable(statesImageButton);
	    imageButton.setPadding(0, 0, 0, 0);
	    imageButton.setScaleType(ScaleType.FIT_XY);
	    imageButton.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void setupMultiplePicturesButton(ImageButton imageButton){
		nImageSizeMultiplePictures = (int) (MainContainer.screenWidth * 0.4);

		linearLayoutMultiplePictures.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams paramsImageButton = new LinearLayout.LayoutParams(nImageSizeMultiplePictures, nImageSizeMultiplePictures);
		paramsImageButton.setMargins((int) (MainContainer.screenWidth * 0.01), 0, 0, 0);
		imageButtonMultiplePictures.setLayoutParams(paramsImageButton);
		
		setImageButton(imageButtonMultiplePictures, R.drawable.old_picture, R.drawable.old_picture);
		
		imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.old_picture));
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty table means a new event starts, with a folder named from the current
				// date-time with spaces, colons and commas removed; later pictures reuse that
				// folder until the table empties.
				if(pathHashtable == null || pathHashtable.size() == 0){
					String eventName = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()).replaceAll(" ", "").replaceAll(":", "").replaceAll(",", "");
					pathHashtable = new Hashtable<Integer, String>();
					Constants.pathEvent = Environment.getExternalStorageDirectory().getPath() + Constants.pathName + eventName + "/";
				}

				File sddir = new File(Constants.pathEvent);
				// mkdirs also returns false when the folder already exists, so this log line
				// appears for every picture after the first in an event.
				if (!sddir.mkdirs()) {
					Log.e("MultiplePicturesButton", "Create DIR in SDCard Failed");
				}
				
				// The only caller passes 1, which opens the camera directly without showing the
				// chooser dialog.
				selectOptionsForMultiplePictures(1);
			}
		});
	}
	
	/**
	 * Mode 1 opens the camera, mode 2 opens the gallery, and any other value lets the user choose;
	 * each path ends in onActivityResult under its request code.
	 */
	private void selectOptionsForMultiplePictures(int optionMode){
		switch (optionMode){
			case 1 :
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera, Constants.RC_MULTIPLE_PICTURES_NEW_IMAGE);
				break;
			case 2 :
				Intent gallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(gallery, Constants.RC_MULTIPLE_PICTURES_PICK_FROM_GALLERY);
				break;
			default :
				String[] arrayOptions = {"Take Picture", "Gallery"};
				new AlertDialog.Builder(this).setTitle("Select")
				.setItems(arrayOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int ind) {
						switch (ind) {
							case 0 :
								Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(camera, Constants.RC_MULTIPLE_PICTURES_NEW_IMAGE);
								break;
							case 1 :
								Intent gallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(gallery, Constants.RC_MULTIPLE_PICTURES_PICK_FROM_GALLERY);
								break;
						}
					}
				}).show();
			break;
		}
	}
	
	private void setupMultiplePicturesLayout(ImageView imageView){

		// A long press takes the thumbnail out of the strip at once, before the user answers, and
		// keeps it in removeViewMultiplePictures for the "Yes" handler.
		imageView.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				removeViewMultiplePictures = v;
				linearLayoutMultiplePictures.removeView(v);
				
				new AlertDialog.Builder(MainContainer.context).setTitle("Delete Picture")
				.setMessage("Are you sure you want to delete this Picture?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The tag is the pathHashtable key given in loadImageFiles. Once the file
						// is deleted, loadImageFiles rebuilds the table and the strip from the folder.
						int rmIndex = Integer.parseInt(removeViewMultiplePictures.getTag().toString());
						String filePath = pathHashtable.get(rmIndex);
						File selectedFile = new File(filePath);
						selectedFile.delete();
						loadImageFiles();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();

				// The thumbnail has left the strip, so the long press is consumed here: unconsumed,
				// the view would look for a context menu through the parent it no longer has.
				return true;
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The tag is the string form of the pathHashtable key given in loadImageFiles, so
				// it parses back to the file's index.
				int picIndex = Integer.parseInt(v.getTag().toString());
				String filePath = pathHashtable.get(picIndex);
				try {
					Bitmap bmp = Utilities.ConvertPictureToBitmap(filePath);
					PreviewPicture(bmp, "Picture Taken");	
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The bitmap is set after show(); this works because previewView was inflated here and is
	 * searched directly, not through the dialog.
	 */
	private void PreviewPicture(Bitmap photo, String title) {
		Dialog previewDialog = new Dialog(this);
		previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		previewDialog.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View previewView = inflater.inflate(R.layout.layout_imagepreview, null);
		previewDialog.setContentView(previewView);
		previewDialog.show();
		
		ImageView previewPicture = (ImageView) previewView.findViewById(R.id.previewpicture);
		previewPicture.setImageBitmap(photo);
		previewPicture.setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled camera or gallery leaves the folder and the strip
	 * as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == Constants.RC_MULTIPLE_PICTURES_NEW_IMAGE) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// The camera bitmap from the "data" extra is doubled in each dimension before
				// saving; for example 160x120 becomes 320x240.
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
				
				try {
					// The file name is the current date-time with spaces, colons and commas
					// removed, plus ".jpeg", written to the event folder at JPEG quality 100.
					String fileName = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()).replaceAll(" ", "").replaceAll(":", "").replaceAll(",", "");
					FileOutputStream stream = new FileOutputStream(new File(Constants.pathEvent + fileName + ".jpeg"));
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					showMessage("Unable to Save Picture\nPlease Try Again", AC_DIALOG);
				}
				
			} else if (requestCode == Constants.RC_MULTIPLE_PICTURES_PICK_FROM_GALLERY) {
				// The gallery Uri is turned into a file path through the MediaStore DATA column of
				// the first row.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half size on each side, and the scaling below halves
				// it again; for example 4000x3000 becomes 2000x1500 and then 1000x750.
				options.inSampleSize = 2;
				Bitmap pictureTaken = BitmapFactory.decodeFile(picturePath, options);

				Bitmap resizedBitmap = Bitmap.createScaledBitmap(pictureTaken, pictureTaken.getWidth() / 2, pictureTaken.getHeight() / 2, false);
				Utilities.getImage(Utilities.getBytes(resizedBitmap, picturePath));
				
				try {
					String fileName = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()).replaceAll(" ", "").replaceAll(":", "").replaceAll(",", "");
					FileOutputStream stream = new FileOutputStream(new File(Constants.pathEvent + fileName + ".jpeg"));
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					showMessage("Unable to Save Picture\nPlease Try Again", AC_DIALOG);
				}
			}
			
			// After either source the strip is rebuilt from the folder, so the new file gets an
			// index and a thumbnail whether or not the write succeeded.
			if (requestCode == Constants.RC_MULTIPLE_PICTURES_NEW_IMAGE || requestCode == Constants.RC_MULTIPLE_PICTURES_PICK_FROM_GALLERY) {
				pathHashtable.clear();
				loadImageFiles();
			}
		}
	}

	/**
	 * Rebuilds the thumbnail strip and pathHashtable from the files in Constants.pathEvent. Keys
	 * run from 0 upward in the order listFiles returns, which File does not promise to sort. Each
	 * view's tag holds its key, and the click and long-press handlers depend on that. Any
	 * exception is logged, and the strip keeps whatever was added up to that point.
	 */
	private void loadImageFiles() {
		try {
			LinearLayout.LayoutParams paramsPicture = new LinearLayout.LayoutParams(nImageSizeMultiplePictures, nImageSizeMultiplePictures);
			paramsPicture.setMargins((int) (MainContainer.screenWidth * 0.01), 0, 0, 0);
			
			linearLayoutMultiplePictures.removeAllViews();
			
			pathHashtable = new Hashtable<Integer, String>();
			int i = 0;
			File sdDir = new File (Constants.pathEvent);
			// Makes sure the folder exists, so listFiles returns an empty array instead of null
			// when no picture has been written yet.
			sdDir.mkdir();
			if(sdDir.listFiles() != null) {
				File[] sdDirFiles = sdDir.listFiles();
				if(sdDirFiles.length > 0) {
					for (File singleFile : sdDirFiles) {
						// Key, tag and position stay the same for each file; a later delete
						// reloads everything, so keys are always contiguous.
						pathHashtable.put(i, singleFile.getAbsolutePath());
						ImageView imageView = new ImageView(MainContainer.context);
						imageView.setImageBitmap(Utilities.ConvertPictureToBitmap(singleFile.getAbsolutePath()));
						imageView.setTag(String.valueOf(i));
						imageView.setPadding(0, 0, 0, 0);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setBackgroundColor(Color.TRANSPARENT);
						imageView.setLayoutParams(paramsPicture);
						linearLayoutMultiplePictures.addView(imageView);
						setupMultiplePicturesLayout(imageView);
						i++;
					}
					return;
				}
			}
		} catch (Exception e) {
			Log.e("LoadImageFiles", e.getMessage());
		}
	}
	
	/**
	 * Built on the main thread during field setup, so messages from performSave's worker thread
	 * are handled on the UI thread. Every message, whatever its number, runs moveToNextActivity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			moveToNextActivity();
		}
	};
	
	
	/**
	 * Used from onActivityResult, which is already on the UI thread, so the dialog is shown
	 * directly without going through handler.
	 */
	private void showMessage(String message, int activityAction){
		actionCode = activityAction;
		actionMessage = message;
		showMessageDialog();
	}

	/**
	 * The dialog cannot be cancelled, so Okay is the only way out, and it always clears the shared
	 * action state.
	 */
	private void showMessageDialog(){
		new AlertDialog.Builder(MainContainer.context)
		.setMessage(actionMessage)
		.setPositiveButton("Okay", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				switch (actionCode){
					// A fresh instance replaces this one, which clears the form and sets
					// objClassSavedCommodity back to new after a successful save.
					case AC_RESETDATA: 
						Intent intent = new Intent(ActivityUtilityStore.this, ActivityUtilityStore.class);
						startActivity(intent);
						finish();
					break;
				}
				actionCode = AC_DIALOG;
				actionMessage = "";
			}
		}).setCancelable(false).show();
	}



	/**
	 * Picks the dialog from actionCode. In the default branch a message is shown only if it is
	 * non-blank, and actionMessage must be non-null here; every sender in this class sets it
	 * before posting.
	 */
	private void moveToNextActivity(){
		switch (actionCode){
			case AC_INTERNET:
				actionMessage = "Error! Internet not available. Please Connect to Internet and Try Again";
				showMessageDialog();
			break;

			case AC_RESETDATA:
				showMessageDialog();
			break;
			
			default:
				if(actionMessage.trim().length() > 0){
					showMessageDialog();
				}
		}
	}
}
