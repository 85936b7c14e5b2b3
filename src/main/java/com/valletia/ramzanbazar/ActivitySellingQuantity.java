/*
 * A screen where the user records the total selling quantity of each commodity at a bazar,
 * attaches a photo and a captured location, and then saves the record to the local database or
 * submits it through AsyncTaskSubmit. Layout sizes are fractions of the screen width. The header
 * and body steps add their heights to occupiedHeight, and what is left decides how many commodity
 * icons stack in each column of a horizontal grid. The record being edited lives in
 * objClassSavedCommodity, which UI handlers, worker threads and dialogs all share, while
 * objClassCommodity points at the commodity that the icon helper or quantity dialog is working on.
 * Worker code reports back by setting actionCode and actionMessage and posting an empty message to
 * handler, which chooses the dialog to show or the restart to perform.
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
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valletia.ramzanbazar.helper.AsyncTaskRefresh;
import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.AsyncTaskSubmit;
import com.valletia.ramzanbazar.helper.LocationTracker;
import com.valletia.ramzanbazar.helper.MainContainer;
import com.valletia.ramzanbazar.helper.Utilities;
import com.valletia.ramzanbazar.model.ClassCommodity;
import com.valletia.ramzanbazar.model.ClassRawMaterial;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ActivitySellingQuantity extends Activity {

	/**
	 * Reassigned for each location capture or save, and dismissed by the worker thread that did
	 * the work.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		objClassSavedCommodity = null;
		this.finish();
	}

	/**
	 * Shows the GPS-disabled alert when either the GPS or the network provider is off; both must
	 * be enabled to skip it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
			locationTracker.createGpsDisabledAlert();
	}

	/**
	 * Points MainContainer's shared activity and context at this instance each time it returns to
	 * the foreground, because ShowDialog, progress dialogs and icon inflation here all go through
	 * MainContainer.context.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		locationTracker.onResume();
		MainContainer.activity = this;
		MainContainer.context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationTracker.stopGPS();
	}
	
	/**
	 * Gives true only when an active network exists and reports connected; with no active network
	 * (null) it gives false.
	 */
	private boolean isInternetAvailable(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		return false;
	}
	
	/**
	 * occupiedHeight sums the pixel heights of the fixed header and body parts so that
	 * addCommodities can fill the remaining height with icon rows.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int iconWidth = 0;
	private int occupiedHeight = 0;
	/**
	 * A fraction of screen width (0.01 or 0.02), not a pixel count.
	 */
	private double topBottomMargin = 0;
	private LocationTracker locationTracker = null;
	/**
	 * actionCode and actionMessage act as the payload for handler: writers set them before
	 * sendEmptyMessage, and ShowDialog's Okay button resets them to AC_SHOWDIALOG and "".
	 */
	private String actionMessage = "";
	private int actionCode = 0;
	/**
	 * The record being edited. generateBody creates it only when it is null; worker threads and
	 * dialogs read and write it.
	 */
	private ClassSavedCommodity objClassSavedCommodity = null;
	/**
	 * The commodity that setPriceAndRatingView and showRatingDialog act on, so it must be assigned
	 * before either is called.
	 */
	private ClassCommodity objClassCommodity = new ClassCommodity();
	private Bitmap bitmapPicture = null;
	private ArrayList<String> arrayListBazar = null;
	private AutoCompleteTextView autoCompleteTextViewBazar = null;
	private ImageButton imageButtonPicture = null;
	private ImageButton imageButtonLocation = null;
	private LinearLayout linearLayoutHorizontalGrid = null;
	private Button buttonSave = null;
	private Button buttonSubmit = null;
	private EditText dialogEditTextPrice = null;
	private RatingBar dialogRatingBar = null;
	private CheckBox dialogCheckBox = null;
	private EditText dialogEditTextTotalSellingQuantity = null;
	
	/**
	 * Values for actionCode. AC_SHOWDIALOG is 0, the field's initial value, so a post with only
	 * actionMessage set simply shows that message.
	 */
	private final int AC_SHOWDIALOG = 0;
	private final int AC_RESETDATA = 1;
	private final int AC_SUBMIT_SUCCESS = 2;
	private final int AC_SUBMIT_ERROR = 3;
	private final int AC_SUBMIT_EXCEPTION = 4;
	private final int AC_INTERNET = 5;
	private final int AC_DISTRICT_ERROR = 6;
	private final int AC_LOCATION_NETWORK = 7;
	private final int AC_LOCATION_GPS = 8;
	private final int AC_FINISH_NO_DATA = 9;
	
	/**
	 * Created on the main thread in a field initializer, so handleMessage runs on the main thread
	 * even when worker threads post to it; it switches on the actionCode field, not on the
	 * Message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {        
		@Override
        public void handleMessage(Message msg) {
			// Set for submit outcomes; it finishes this instance and launches a new one with
			// FLAG_ACTIVITY_CLEAR_TOP, which gives an empty form.
			boolean start = false;
			switch (actionCode) {
			// Save succeeded: the form is cleared before the message is shown.
			case AC_RESETDATA:
				resetActivity();
				ShowDialog(actionMessage,MainContainer.context);
				break;
			case AC_SHOWDIALOG:
				ShowDialog(actionMessage,MainContainer.context);
				break;
			case AC_SUBMIT_ERROR:
			case AC_SUBMIT_EXCEPTION:
			case AC_DISTRICT_ERROR:
				ShowDialog("Try Again Later",MainContainer.context);
				start = true;
				break;
			case AC_SUBMIT_SUCCESS:
				start = true;
				break;
			case AC_INTERNET:
				ShowDialog("Error! Internet not available. Please Connect to internet & Try Again",MainContainer.context);
				break;
			// Reached when the capture thread found no coordinates. It tries getAccurateLocation
			// once more on the main thread and keeps the result only if both latitude and
			// longitude are non-zero.
			case AC_LOCATION_NETWORK:
				locationTracker.getAccurateLocation();
				if (locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0){
					objClassSavedCommodity.saved_location = locationTracker.getLatitude() + "," + locationTracker.getLongitude();
					imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location_red));
					actionMessage = "Location Captured from Network";
					ShowDialog(actionMessage,MainContainer.context);
				} else {
					actionMessage = "Unable to capture Location please try again later";
					ShowDialog(actionMessage,MainContainer.context);
				}
				break;
			// The capture thread has already stored saved_location, so only the icon and the
			// message change here.
			case AC_LOCATION_GPS:
				imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location_red));
				actionMessage = "Location Captured from GPS";
				ShowDialog(actionMessage,MainContainer.context);
				break;
			case AC_FINISH_NO_DATA:
				ShowDialog("No Record Found Against Your District. Please Sync Your App Before Proceeding",MainContainer.context);
				break;
			default:
				ShowDialog(actionMessage,MainContainer.context);
				break;
			}
			if (start == true){
				ActivitySellingQuantity.this.finish();
				Intent intentActivityMain = new Intent(ActivitySellingQuantity.this, ActivitySellingQuantity.class);
				intentActivityMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentActivityMain);
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsidized);
        initApplication();
    }

	/**
	 * Runs once from onCreate. When the database reports it is not initialized, the
	 * AC_FINISH_NO_DATA message is only queued, so the header and body are still built; the
	 * activity finishes when the user presses Okay on the resulting dialog.
	 */
	private void initApplication() {
	  	MainContainer.activity = ActivitySellingQuantity.this;
	  	MainContainer.context = ActivitySellingQuantity.this;
	   	screenWidth = MainContainer.screenWidth;
	   	screenHeight = MainContainer.screenHeight;
	   	locationTracker = new LocationTracker(MainContainer.context);
		if (MainContainer.Database.isApplicationInitialized() == false) {
			actionCode = AC_FINISH_NO_DATA;
			handler.sendEmptyMessage(0);
		}
    	generateHeader();
    	generateBody();
    }
    
    /**
     * The header image (64% of width) and two square buttons (18% each) fill the full width, and
     * the 18% height is added to occupiedHeight: 129 px on a 720 px wide screen.
     */
    private void generateHeader() {
        LinearLayout headerLayout = (LinearLayout)findViewById(R.id.header);
        
        //SmallHeaderLayout
        ImageView imageViewHeader = new ImageView(getApplicationContext());
        MainContainer.buttonRefresh = new Button(getApplicationContext());
        Button buttonUnsent = new Button(getApplicationContext());
        occupiedHeight += (int)(screenWidth * 0.18);
        LinearLayout.LayoutParams paramsSmallHeader = new LinearLayout.LayoutParams((int)(screenWidth * 0.64),(int)(screenWidth * 0.18));
        paramsSmallHeader.setMargins(0,0,0,0);
        imageViewHeader.setLayoutParams(paramsSmallHeader);
        imageViewHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_small));
        LinearLayout.LayoutParams paramsButtonSync = new LinearLayout.LayoutParams((int)(screenWidth * 0.18),(int)(screenWidth * 0.18));
        paramsButtonSync.setMargins(0,0,0,0);
        MainContainer.buttonRefresh.setLayoutParams(paramsButtonSync);
        LinearLayout.LayoutParams paramsButtonUnsent = new LinearLayout.LayoutParams((int)(screenWidth * 0.18),(int)(screenWidth * 0.18));
        paramsButtonUnsent.setMargins(0,0,0,0);
        buttonUnsent.setLayoutParams(paramsButtonUnsent);
		// StateListDrawable uses the first state that matches, so the pressed entry comes first;
		// the empty state set matches every state.
		StateListDrawable statesButtonSync = new StateListDrawable();
		statesButtonSync.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.refreshoff));
		statesButtonSync.addState(new int[] { }, getResources().getDrawable(R.drawable.refresh));
		MainContainer.buttonRefresh.setBackgroundDrawable(statesButtonSync);
		StateListDrawable statesButtonUnsent = new StateListDrawable();
		statesButtonUnsent.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.unsentoff));
		statesButtonUnsent.addState(new int[] { }, getResources().getDrawable(R.drawable.unsent));
		buttonUnsent.setBackgroundDrawable(statesButtonUnsent);
		// Refresh starts AsyncTaskRefresh with the selling-quantity class code.
		MainContainer.buttonRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AsyncTaskRefresh asyncTaskRefresh = new AsyncTaskRefresh(Constants.CC_SELLING_QUANTITY);
				asyncTaskRefresh.execute((Void) null);
			}
		});
		buttonUnsent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes class code "4", the same value isValid stores as saved_activty_type.
				Intent intentUnsent = new Intent(MainContainer.context, ActivityUnsent.class);
				intentUnsent.putExtra(Constants.IC_CLASS_CODE, "4");
				startActivity(intentUnsent);
			}
		});
		headerLayout.addView(imageViewHeader);
		headerLayout.addView(MainContainer.buttonRefresh);
		headerLayout.addView(buttonUnsent);
    }
    
    /**
     * The order matters here: occupiedHeight must include every fixed part before addCommodities
     * sizes the grid, and topBottomMargin is chosen only after the grid's height has been added.
     */
    private void generateBody() {
  		LinearLayout linearLayoutBody = (LinearLayout)findViewById(R.id.linearlayout_body);
  		imageButtonPicture = (ImageButton)findViewById(R.id.imagebutton_picture);
  		imageButtonLocation = (ImageButton)findViewById(R.id.imagebutton_location);
		autoCompleteTextViewBazar = (AutoCompleteTextView)findViewById(R.id.autocompletetextview_bazar);
	  	HorizontalScrollView horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalscrollview);
	  	linearLayoutHorizontalGrid = (LinearLayout)findViewById(R.id.linearlayout_horizonalgrid);
	  	buttonSave = (Button)findViewById(R.id.button_save);
	  	buttonSubmit = (Button)findViewById(R.id.button_submit);
	  	//END OF DELCARATION
	  	
  		if (objClassSavedCommodity == null) {
			objClassSavedCommodity = new ClassSavedCommodity();
			objClassSavedCommodity.arrayList = MainContainer.Database.selectDefaultCommodities(Constants.AT_NONSUBSIDIZED);
		}
  		
	  	// On a 720 px wide screen these add 180 + 115 + 115 + 72 = 482 px, which with the header's
	  	// 129 px makes 611 before the grid.
	  	occupiedHeight += (int)(screenWidth * 0.25);
	  	occupiedHeight += (int)(screenWidth * 0.16);
	  	occupiedHeight += (int)(screenWidth * 0.16);
	  	occupiedHeight += (int)(screenWidth * 0.10);
	  	addCommodities();
	  	
	   	topBottomMargin = .01;
		// With the example numbers, 1280 - 1115 = 165 px remains, which exceeds five 1% margins
		// (36 px), so margins become 2% of width, 14 px.
		if (screenHeight - occupiedHeight > 5 * screenWidth * topBottomMargin)
			topBottomMargin = .02;
		linearLayoutBody.setPadding((int)(screenWidth * .03), (int)(screenWidth * topBottomMargin), (int)(screenWidth * .03), (int)(screenWidth * topBottomMargin));
		linearLayoutHorizontalGrid.setPadding(0,0,0,0);
		horizontalScrollView.setPadding(0,0,0,0);
		LinearLayout.LayoutParams paramsHorizontalScrollView = new LinearLayout.LayoutParams((int)(screenWidth * .94), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is topBottomMargin minus 1%: 0 with 1% margins, or 1% of width (7 px at
		// 720) with 2%.
		paramsHorizontalScrollView.setMargins(0, (int)(screenWidth * (topBottomMargin - .01)), 0, (int)(screenWidth * topBottomMargin));
		horizontalScrollView.setLayoutParams(paramsHorizontalScrollView);
	  	
		//AutoCompleteBazar
		LinearLayout.LayoutParams paramsAutoCompleteTextViewBazar = new LinearLayout.LayoutParams((int)(screenWidth * 0.94),(int)(screenWidth * 0.15));
		paramsAutoCompleteTextViewBazar.setMargins(0,(int)(screenWidth * topBottomMargin),0,0);
		autoCompleteTextViewBazar.setLayoutParams(paramsAutoCompleteTextViewBazar);
		// A threshold of 1 shows suggestions after the first typed character.
		autoCompleteTextViewBazar.setThreshold(1);
		autoCompleteTextViewBazar.setTextColor(Color.BLACK);
	  	// Bazar names arrive as one "~"-separated string. A limit of -1 keeps trailing empty
	  	// entries, so "A~B~" gives "A", "B" and "". Null or blank text gives an empty list.
	  	String bazars = MainContainer.Database.selectAllBazars();
	  	if (bazars == null || bazars.trim().length() == 0)
	  		arrayListBazar = new ArrayList<String>();
	  	else
	  		arrayListBazar = new ArrayList<String>(Arrays.asList(bazars.split("~",-1)));
        ArrayAdapter<String> adapterAutoCompleteTextViewBazar = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, arrayListBazar);
		autoCompleteTextViewBazar.setAdapter(adapterAutoCompleteTextViewBazar);
		autoCompleteTextViewBazar.setHint("Enter Bazar Name");
		autoCompleteTextViewBazar.setText(objClassSavedCommodity.saved_bazar);

		
		//ButtonPicture
	  	LinearLayout.LayoutParams paramsButtonPicture = new LinearLayout.LayoutParams((int)(screenWidth * 0.46),(int)(screenWidth * 0.46));
	  	paramsButtonPicture.setMargins(0,0,(int)(screenWidth * 0.02),0);
	  	imageButtonPicture.setLayoutParams(paramsButtonPicture);
	  	imageButtonPicture.setPadding(0,0,0,0);
	  	LinearLayout.LayoutParams paramsButtonLocation = new LinearLayout.LayoutParams((int)(screenWidth * 0.46),(int)(screenWidth * 0.46));
		paramsButtonLocation.setMargins(0,0,0,0);
	  	imageButtonLocation.setLayoutParams(paramsButtonLocation);
	  	imageButtonLocation.setPadding(0,0,0,0);
	  	LinearLayout.LayoutParams paramsButtonSave = new LinearLayout.LayoutParams((int)(screenWidth * 0.465),(int)(screenWidth * 0.16));
	  	paramsButtonSave.setMargins(0,0,(int)(screenWidth * 0.005),0);
	  	buttonSave.setLayoutParams(paramsButtonSave);
		StateListDrawable statesButtonSave = new StateListDrawable();
		statesButtonSave.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.save_off));
		statesButtonSave.addState(new int[] { }, getResources().getDrawable(R.drawable.save));
		buttonSave.setBackgroundDrawable(statesButtonSave);
		// Transparent text leaves only the drawable visible.
		buttonSave.setTextColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams paramsButtonSubmit = new LinearLayout.LayoutParams((int)(screenWidth * 0.465),(int)(screenWidth * 0.16));
		paramsButtonSubmit.setMargins((int)(screenWidth * 0.005),0,0,0);
	  	buttonSubmit.setLayoutParams(paramsButtonSubmit);
		StateListDrawable statesButtonSubmit = new StateListDrawable();
		statesButtonSubmit.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.submit_off));
		statesButtonSubmit.addState(new int[] { }, getResources().getDrawable(R.drawable.submit));
		buttonSubmit.setBackgroundDrawable(statesButtonSubmit);
		buttonSubmit.setTextColor(Color.TRANSPARENT);

		//for default picture of locatio and picture button
		imageButtonLocation.setBackgroundColor(Color.TRANSPARENT);
		imageButtonLocation.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location));
		imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
		imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
		
		//if data restored, make it visible
	  	if (objClassSavedCommodity.saved_picture != null){
	  		bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
			imageButtonPicture.setImageBitmap(bitmapPicture);
	  	}
		
		//Declartion of handlers
	  	imageButtonPicture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no picture yet, opens the camera with request code 2, which
				// onActivityResult treats as a camera result because any code other than 1 takes
				// that branch; otherwise previews the stored picture.
				if(objClassSavedCommodity.saved_picture==null)
                {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 2);
                }
                else
                {
                	PreviewPicture(Utilities.getImage(objClassSavedCommodity.saved_picture),"Before Picture");
                }
			}
		});
	  	// Offers deletion only when a picture exists, and returns true in every case, so the long
	  	// press is consumed and does not also fire the click handler.
	  	imageButtonPicture.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
			     if (objClassSavedCommodity.saved_picture != null) {
			    	 new AlertDialog.Builder(v.getContext())
			         .setTitle("Delete Picture")
			         .setMessage("Are you sure you want to delete this Picture?")
			         .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			             public void onClick(DialogInterface dialog, int which) {
			            	 objClassSavedCommodity.saved_picture = null;
			         		imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
			        		imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			             }
			         })
			         .setNegativeButton("No", new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int which) {
			                 // Do nothing
			             }
			         })
			         .show();
			     }
				return true;
			}
		});
		imageButtonLocation.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				captureLocation();
			}
		});
		buttonSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buttonSaveClicked(v);
			}
		});
		buttonSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buttonSubmitClicked(v);
			}
		});
	  	
    }
    
	/**
	 * Shows a progress dialog, then polls the tracker on a worker thread for up to 10000 ms as
	 * measured by SystemClock.currentThreadTimeMillis, which counts this thread's own running
	 * time. It stores "lat,lng" as soon as both values are non-zero and then reports through
	 * handler.
	 */
	private void captureLocation() {
		progressDialog = new ProgressDialog(MainContainer.context);
		progressDialog.setMessage("Capturing Location...");
		progressDialog.show();
		new Thread() {
			public void run() {
				final long starttime = SystemClock.currentThreadTimeMillis();
				// Requests a fresh fix only when the tracker has no location yet.
				if (locationTracker.isLocationSet() == false)
    				locationTracker.getAccurateLocation();
				while (SystemClock.currentThreadTimeMillis() - starttime <= 10000){
    				if (locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0){
    					objClassSavedCommodity.saved_location = locationTracker.getLatitude() + "," + locationTracker.getLongitude();
    					break;
    				}
    			}
				// Expects saved_location to be a non-null string. Empty means polling found
				// nothing, and the handler then retries through the network case.
				if (objClassSavedCommodity.saved_location.length() == 0)
					actionCode = AC_LOCATION_NETWORK;
				else
					actionCode = AC_LOCATION_GPS;
				handler.sendEmptyMessage(0);
				locationTracker.stopGPS();
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Clears the record and every visible field after a successful save; resetCommodities needs
	 * the commodity_view set by addCommodities.
	 */
	private void resetActivity() {
  		objClassSavedCommodity.resetClass();
		bitmapPicture = null;
		imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
		imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location));
		autoCompleteTextViewBazar.setText("");
		resetCommodities();
	}
	
	/**
	 * Writes the activity type, the bazar text and, if empty, the device ID into the record before
	 * checking, so these writes happen even when validation fails. It fails when no location has
	 * been captured or when no commodity has a positive quantity, and in both cases posts
	 * actionMessage using the current actionCode.
	 */
	private boolean isValid() {
		objClassSavedCommodity.saved_activty_type = "4";
		objClassSavedCommodity.saved_bazar = autoCompleteTextViewBazar.getText().toString().trim();
		if (objClassSavedCommodity.saved_location.length() == 0){
			actionMessage = "Error! Please Capture GPS Location to Proceed Further";
			handler.sendEmptyMessage(0);
			return false;
		}
		if (objClassSavedCommodity.saved_imei.length() == 0){
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			objClassSavedCommodity.saved_imei = telephonyManager.getDeviceId();
		}
		boolean valid = false;
		// The dialog writes 1 to 9 digits or "0", and resetCommodities writes "", so parseInt only
		// sees numbers that fit an int (999999999 < 2147483647); blank strings are skipped by the
		// length check.
		for(ClassCommodity commodity : objClassSavedCommodity.arrayList) {
			if (commodity.commodity_total_selling_quantity.trim().length() > 0 && Integer.parseInt(commodity.commodity_total_selling_quantity) > 0)
				valid = true;
		}
		if (valid == false){
			actionMessage = "Please Enter Atleast One Commodity Quantity to Continue";
			handler.sendEmptyMessage(0);
		}		
		
		return valid;
	}

	/**
	 * Saving needs no network; the record goes to the local database.
	 */
	private void buttonSaveClicked(View v) {
		if (isValid() == false)
			return;
		performSave(v);
	}

	/**
	 * Inserts on a worker thread. Success sets AC_RESETDATA, so the handler clears the form and
	 * shows the message; any exception sets AC_SHOWDIALOG with a retry message. actionCode is
	 * written before the message is posted.
	 */
	private void performSave(View v) {
    	progressDialog = ProgressDialog.show(MainContainer.context, "Saving Activity", "Please wait...");
		new Thread() {
			public void run() {
				try{
			    	MainContainer.Database.insertSavedCommodity(objClassSavedCommodity);
			    	actionCode = AC_RESETDATA;
			    	actionMessage = "Activity Saved Successfully.";
				} catch(Exception e) {
					Log.e("exception", e.toString());
					actionCode = AC_SHOWDIALOG;
					actionMessage = "Unable to Save\nPlease Try Again";
				}
				progressDialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * The network is checked before validation, so an offline user gets the internet message even
	 * with an incomplete form. AsyncTaskSubmit receives the selling-quantity code and the record,
	 * with null as its third argument.
	 */
	private void buttonSubmitClicked(View v) {
		if (isInternetAvailable()){
			if (isValid() == false)
				return;
//			sync activity
			AsyncTaskSubmit asyncTaskSubmit = new AsyncTaskSubmit(Constants.CC_SELLING_QUANTITY, objClassSavedCommodity,null);
			asyncTaskSubmit.execute();
		} else {
			actionMessage = "Error! Internet not Available. Please Connect Internet or Use Save Button to Send it Later";
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Lays out commodities column by column in the horizontal grid. Each column holds size icons,
	 * where size is how many icon squares (35% of width) fit in the height not yet occupied, with
	 * a minimum of 1. At 720x1280: iconWidth is 252 and (1280 - 611) / 252 = 2, so five
	 * commodities form columns of 2, 2 and 1, and occupiedHeight grows by 504 to 1115.
	 */
	private void addCommodities() {
		int i = 0;
		iconWidth = (int)(screenWidth * .35);
		int size=(screenHeight - occupiedHeight)/iconWidth;
		if (size < 1)
			size = 1;
		occupiedHeight += iconWidth * size;
		int j = 0;
		LayoutInflater inflater = (LayoutInflater)MainContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linearLayoutHorizontalGrid.removeAllViews();
		// i is the index of the first commodity in the current column and j the row within it; i
		// advances by size for each column.
		while(i < objClassSavedCommodity.arrayList.size()){
            LinearLayout linearLayout = new LinearLayout(MainContainer.context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayoutHorizontalGrid.addView(linearLayout);
			j = 0;
            while (j < size && (i + j) < objClassSavedCommodity.arrayList.size()){
				objClassCommodity = objClassSavedCommodity.arrayList.get(i+j);
				objClassCommodity.commodity_view = inflater.inflate(R.layout.layout_icon,null);
 				LinearLayout linearLayoutView = (LinearLayout)objClassCommodity.commodity_view.findViewById(R.id.icon_layout);
 				LinearLayout linearLayoutInformation = (LinearLayout)objClassCommodity.commodity_view.findViewById(R.id.icon_information);
 				LinearLayout.LayoutParams paramsLinearLayoutView = new LinearLayout.LayoutParams(iconWidth, iconWidth);
				int rightMargin = 0;
				int bottomMargin = 0;
				// A 1% gap goes below every icon except the last slot of a column, and to the
				// right of an icon only when another column follows. With five items, index 2 gets
				// a right margin (2 + 2 < 5) but index 3 does not.
				if ((j + 1) < size)
					bottomMargin = (int)(.01 * screenWidth);
				if ((i + j + size) < objClassSavedCommodity.arrayList.size())
					rightMargin = (int)(.01 * screenWidth);
				paramsLinearLayoutView.setMargins(0, 0, rightMargin, bottomMargin);
 				linearLayoutView.setLayoutParams(paramsLinearLayoutView);
 				linearLayoutView.setPadding(0, 0, 0, 0);
  				// The icon drawable is looked up by name from commodity_id. When none exists,
  				// getIdentifier gives 0 and the view is not added, although it is still built and
  				// wired.
  				int imageId = getResources().getIdentifier("drawable/icon_"+objClassCommodity.commodity_id,null,getPackageName());
  				linearLayoutInformation.setBackgroundColor(Color.WHITE);
  				linearLayoutView.setBackgroundResource(imageId);
  				if (imageId != 0)
  					linearLayout.addView(objClassCommodity.commodity_view);
  				// Draws from objClassCommodity, which was assigned to this commodity above.
  				setPriceAndRatingView();
  				linearLayoutView.setTag(objClassSavedCommodity.arrayList.get(i+j));
  				// The tag carries the commodity, so a click can point objClassCommodity at it
  				// before the dialog opens; the view is unclickable only while the dialog is being
  				// built.
  				linearLayoutView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						v.setClickable(false);
						objClassCommodity = (ClassCommodity)v.getTag();
						showRatingDialog();
						v.setClickable(true);
					}
				});
  				j++;
			}
            i += size;
		}
	}

	private void resetCommodities() {
		for(ClassCommodity cs : objClassSavedCommodity.arrayList){
			cs.commodity_price = "0";
			cs.commodity_quality = "0";
			cs.commodity_is_weights = "";
			cs.commodity_total_selling_quantity = "";
			((LinearLayout)cs.commodity_view.findViewById(R.id.icon_information)).removeAllViews();
			((LinearLayout)cs.commodity_view.findViewById(R.id.icon_information)).setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Redraws the info strip of objClassCommodity's icon. It sets a star background named
	 * star_<quality>, or a transparent background when quality is empty or quality and price are
	 * both "0", and adds a rupee image and bold price text when price is not "0".
	 */
	private void setPriceAndRatingView() {
		LinearLayout linearLayoutIconInformation = (LinearLayout)objClassCommodity.commodity_view.findViewById(R.id.icon_information);
		linearLayoutIconInformation.removeAllViews();
		linearLayoutIconInformation.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutIconInformation.setGravity(Gravity.CENTER_VERTICAL);
		if (objClassCommodity.commodity_quality.length() > 0){
			if (objClassCommodity.commodity_quality.equals("0") && objClassCommodity.commodity_price.equals("0"))
				linearLayoutIconInformation.setBackgroundColor(Color.TRANSPARENT);
			else {
				int imageId = getResources().getIdentifier("drawable/star_"+objClassCommodity.commodity_quality,null,getPackageName());
				linearLayoutIconInformation.setBackgroundResource(imageId);
			}
		}else{
			linearLayoutIconInformation.setBackgroundColor(Color.TRANSPARENT);
		}
		if (!objClassCommodity.commodity_price.equals("0") ){
			ImageView imageViewRupay = new ImageView(MainContainer.context);
			LinearLayout.LayoutParams paramsImageViewRupay =  new LinearLayout.LayoutParams((int)(screenWidth * .09), (int)(screenWidth * .06));
			paramsImageViewRupay.setMargins((int)(screenWidth*.02),0,(int)(screenWidth*.01),0);
			imageViewRupay.setLayoutParams(paramsImageViewRupay);
			imageViewRupay.setPadding(0,0,0,0);
			imageViewRupay.setBackgroundResource(R.drawable.num_rupay);
			linearLayoutIconInformation.addView(imageViewRupay);
			
			TextView textView = new TextView(MainContainer.context);
			LinearLayout.LayoutParams paramsTextView =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(screenWidth*.1));
			paramsTextView.setMargins(0,0,0,(int)(screenWidth*.015));
			textView.setLayoutParams(paramsTextView);
			textView.setPadding(0,0,0,0);
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			textView.setTextSize(20);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(null,Typeface.BOLD);
			textView.setText(objClassCommodity.commodity_price);
			linearLayoutIconInformation.addView(textView);
		}
	}
	
	/**
	 * Reuses the rating dialog layout as a quantity prompt: the rating bar, check box and
	 * dedicated quantity field are hidden, and the price field takes the quantity with the item
	 * unit as its hint. It reads and writes objClassCommodity, so the caller must set that field
	 * first.
	 */
	private void showRatingDialog() {
		ClassRawMaterial rawMaterial = MainContainer.Database.selectRawMaterial(objClassCommodity.commodity_id);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainContainer.context);
		LayoutInflater inflater = ActivitySellingQuantity.this.getLayoutInflater();
		final View view = inflater.inflate(R.layout.layout_dialog_rating, null);
		builder.setTitle("Product Information");
		LinearLayout linearLayoutDialog = (LinearLayout)view.findViewById(R.id.dialog_linearlayout);
		TextView dialogTextViewItemName = (TextView)view.findViewById(R.id.dialog_textview_item_name);
		TextView dialogTextViewOriginalPrice = (TextView)view.findViewById(R.id.dialog_textview_originalprice);
		TextView dialogTextViewPrice = (TextView)view.findViewById(R.id.dialog_textview_price);
		dialogEditTextPrice = (EditText)view.findViewById(R.id.dialog_edittext_price);
		dialogRatingBar = (RatingBar)view.findViewById(R.id.dialog_ratingbar);
		dialogCheckBox = (CheckBox)view.findViewById(R.id.dialog_checkbox);
		dialogEditTextTotalSellingQuantity = (EditText)view.findViewById(R.id.dialog_total_selling_quantity);
		dialogRatingBar.setVisibility(View.GONE);
		dialogCheckBox.setVisibility(View.GONE);
		dialogEditTextTotalSellingQuantity.setVisibility(View.GONE);

		dialogTextViewItemName.setText(rawMaterial.item_Name);
		// The original price is shown only when it is non-blank and not "0".
		if (rawMaterial.item_Price.trim().length() > 0 && !rawMaterial.item_Price.equals("0"))
			dialogTextViewOriginalPrice.setText("Original Price: Rs." + rawMaterial.item_Price);
		else
			dialogTextViewOriginalPrice.setText("Original Price: Not Available");
		dialogEditTextPrice.setHint(rawMaterial.item_Unit);
		linearLayoutDialog.setPadding((int)(screenWidth * 0.05), (int)(screenWidth * 0.05), (int)(screenWidth * 0.05), (int)(screenWidth * 0.05));
		dialogTextViewPrice.setText("Total Selling Quantity:");
		
		// Prefills only a positive stored quantity, with the cursor placed at the end.
		if (objClassCommodity.commodity_total_selling_quantity.trim().length() > 0 && Integer.parseInt(objClassCommodity.commodity_total_selling_quantity) > 0) {
			dialogEditTextPrice.setText(objClassCommodity.commodity_total_selling_quantity);
			dialogEditTextPrice.setSelection(objClassCommodity.commodity_total_selling_quantity.length());
		}
			
		builder.setView(view);
		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String totalQuantity = dialogEditTextPrice.getText().toString();
				// Blank or non-positive input, or input that is not a whole number of up to nine
				// digits, stores "0", which isValid does not count as an entered quantity.
				if (totalQuantity.matches("\\d{1,9}") && Integer.parseInt(totalQuantity) > 0)
					objClassCommodity.commodity_total_selling_quantity = totalQuantity;
				else
					objClassCommodity.commodity_total_selling_quantity = "0";
				Toast.makeText(getApplicationContext(), "Information Updated Successfully", Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Shows the bitmap stretched in a dialog that blurs what is behind it; the image view is
	 * filled after show.
	 */
	private void PreviewPicture(Bitmap photo,String title) {
		final Dialog previewDialog = new Dialog(this);
		previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		previewDialog.setTitle(title);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View dialogView = inflater.inflate(R.layout.layout_imagepreview,null);
		previewDialog.setContentView(dialogView);
		previewDialog.show();
		ImageView previewPicture = (ImageView)dialogView.findViewById(R.id.previewpicture);
		previewPicture.setImageBitmap(photo);
		previewPicture.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK)
        {
            if (requestCode == 1) {

                	Uri selectedImage = data.getData();
                	String[] filePathColumn = { MediaStore.Images.Media.DATA };
                	Cursor cursor = this.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                	cursor.moveToFirst();
                	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                	String picturePath = cursor.getString(columnIndex);
                	cursor.close();
                	// inSampleSize 2 decodes at half size on each side, and the scaling halves it
                	// again, so a 4000x3000 photo ends up at 1000x750.
                	BitmapFactory.Options options = new BitmapFactory.Options();
                	options.inSampleSize = 2;
                	Bitmap pictureTaken = BitmapFactory.decodeFile(picturePath, options);
                	Bitmap resizedBitmap=Bitmap.createScaledBitmap(pictureTaken, pictureTaken.getWidth()/2, pictureTaken.getHeight()/2, false);
                	objClassSavedCommodity.saved_picture = Utilities.getBytes(resizedBitmap, picturePath);
            		bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
            	

            }else{
            	// The camera bitmap is doubled in size with filtering and written as a JPEG at
            	// quality 100 to external storage. When data is null, nothing is stored and the
            	// tail still shows the current bitmapPicture.
            	if (requestCode != 1 && data != null){
            	try{
	            Bitmap bitmap = (Bitmap)data.getExtras().get("data");
	            Bitmap resizedBitmap=Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*2, bitmap.getHeight()*2,true);
	            
	            // The file name is the locale's date-time text with spaces, colons and commas
	            // removed, followed by ".jpg".
	            String currentdatetime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
	            currentdatetime = currentdatetime.replaceAll(" ", "");
	            currentdatetime = currentdatetime.replaceAll(":", "");
	            currentdatetime = currentdatetime.replaceAll(",", "");

				currentdatetime += ".jpg";
            	File photo=new File(Environment.getExternalStorageDirectory(), currentdatetime);	            	
            	FileOutputStream fos;
            	fos=new FileOutputStream(photo);
            	resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            	fos.close();

            	String picturePath = Uri.fromFile(photo).getPath();
	            objClassSavedCommodity.saved_picture = Utilities.getBytes(resizedBitmap,picturePath);
	    		bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);

            	}
            	catch(Exception exception)
            	{
            		// On any failure, returns before the button is updated.
            		ShowDialog("Unable to Save Picture\nPlease Try Again", MainContainer.context);
            		return;
            	}
          }
                }

            
		imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
		imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButtonPicture.setImageBitmap(bitmapPicture);
		bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
        }
     }

	/**
	 * Not cancelable, so Okay is the only way to close it. The Okay handler reads actionCode at
	 * the moment it is pressed, finishes the activity on AC_FINISH_NO_DATA, and resets actionCode
	 * and actionMessage for the next post.
	 */
	@SuppressWarnings("deprecation")
	void ShowDialog(String strMessage,Context context)
	{
		new AlertDialog.Builder(context)
		.setMessage(strMessage)
		.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (actionCode) {
				case AC_FINISH_NO_DATA:
					ActivitySellingQuantity.this.finish();
					break;
				}
				actionCode = AC_SHOWDIALOG;
				actionMessage = "";
    	 }}).setCancelable(false).show();
	}

}
