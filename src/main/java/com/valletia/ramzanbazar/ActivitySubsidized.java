/*
 * Runs the data-entry screen for subsidized bazar prices: a header with refresh and unsent
 * buttons, a horizontally scrolling grid of commodity tiles, a bazar name field, and picture and
 * location buttons. Everything entered is gathered in objClassSavedCommodity, and tapping a tile
 * edits one ClassCommodity of its list through a rating dialog. Worker threads and validation do
 * not touch the UI themselves; they set actionCode and actionMessage and post an empty message to
 * handler. The handler, on the main thread, then shows a dialog, clears the form or restarts the
 * screen. Save and Submit both call isValid first, which also fills in the bazar name, activity
 * type and device id before the record is stored locally or sent.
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
import android.graphics.BitmapFactory.Options;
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
import com.valletia.ramzanbazar.helper.SpinnerMultiDropDown;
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
import java.util.Locale;

/**
 * The screen keeps all its state in fields, because the click listeners, worker threads and
 * handler that share it run long after the builder methods have returned.
 */
public class ActivitySubsidized extends Activity 
{
	/**
	 * Pixel sizes copied from MainContainer in initApplication; every dimension below is a
	 * fraction of screenWidth, including heights.
	 */
	private int screenWidth	= 0;
	private int screenHeight = 0;
	private int iconWidth = 0;
	/**
	 * Running total of pixel height claimed by fixed widgets. addCommodities uses it to work out
	 * how many tile rows fit.
	 */
	private int occupiedHeight = 0;
	/**
	 * Fraction of screenWidth used for vertical gaps; generateBody sets it to 0.01 or 0.02.
	 */
	private double topBottomMargin = 0;
	
	private LocationTracker locationTracker = null;
	/**
	 * Message and code handed to handler. ShowDialog's Okay button resets them to "" and
	 * AC_SHOWDIALOG.
	 */
	private String actionMessage = "";
	private int actionCode = 0;
	/**
	 * Holds every value the user enters for one submission. onBackPressed clears it, and
	 * generateBody rebuilds it from the default commodity list while it is null.
	 */
	public ClassSavedCommodity objClassSavedCommodity = null;
	/**
	 * The commodity currently being laid out or edited. addCommodities, the tile click listener,
	 * setPriceAndRatingView and showRatingDialog all read or reassign this one shared field.
	 */
	private ClassCommodity objClassCommodity = new ClassCommodity();
	private	Bitmap bitmapPicture = null;
	
	private ArrayList<String> arrayListBazar	= null;
	private	AutoCompleteTextView autoCompleteTextViewBazar	= null;
	private ImageButton imageButtonPicture	= null; 
	private ImageButton imageButtonLocation	= null;
	private LinearLayout linearLayoutHorizontalGrid	= null;
	private Button buttonSave	= null;
	private Button buttonSubmit	= null;
	
	/**
	 * Views of the latest rating dialog, kept as fields so its Okay listener can read them back.
	 */
	private EditText dialogEditTextPrice = null;
	private RatingBar dialogRatingBar = null;
	private CheckBox dialogCheckBox = null;
	private EditText dialogEditTextTotalSellingQuantity = null;
	private Button dialogMultiValues = null;
	private SpinnerMultiDropDown multiDropDown = null;
	private ProgressDialog progressDialog;
	
	/**
	 * Values for actionCode. AC_SHOWDIALOG (0) is the idle state and goes through the handler's
	 * default branch.
	 */
	final private int AC_SHOWDIALOG = 0;
	final private int AC_RESETDATA = 1;
	final private int AC_SUBMIT_SUCCESS = 2;
	final private int AC_SUBMIT_ERROR = 3;
	final private int AC_SUBMIT_EXCEPTION = 4;
	final private int AC_INTERNET = 5;
	final private int AC_DISTRICT_ERROR = 6;
	final private int AC_LOCATION_NETWORK = 7;
	final private int AC_LOCATION_GPS = 8;
	final private int AC_FINISH_NO_DATA = 9;
	
	/**
	 * The handler is created during construction on the main thread, so it is bound to that
	 * thread's looper. It ignores the message's contents and switches on the actionCode value it
	 * finds when the message is handled.
	 */
	@SuppressLint("HandlerLeak") private Handler handler	= new Handler()
	{
		public void handleMessage(Message msg)
		{
			// When set, the activity finishes and starts itself again, which yields a fresh form
			// built from the default commodities.
			boolean start = false;
			switch ( actionCode )
			{
				// Posted after a successful local save. It clears the form first and then reports
				// the saved message.
				case AC_RESETDATA:
					resetActivity();
					ShowDialog(actionMessage, MainContainer.context);
					break;
					
				// Success restarts the screen with no dialog.
				case AC_SUBMIT_SUCCESS:
					start = true;
					break;
					
				// These three cases fall through to one shared error message followed by a
				// restart.
				case AC_SUBMIT_ERROR:
					
				case AC_SUBMIT_EXCEPTION:
					
				case AC_DISTRICT_ERROR:
					ShowDialog("Something went wrong. Please try again later", MainContainer.context);
					start = true;
					break;

				case AC_INTERNET:
					ShowDialog("Error! Internet not available. Please Connect to internet & Try Again", MainContainer.context);
					break;
					
				// Posted when ten seconds of polling found no fix. It asks the tracker once more
				// and reads the result straight away, storing it as "lat,lng", for example
				// "12.5,45.25".
				case AC_LOCATION_NETWORK:
					locationTracker.getAccurateLocation();
					if(locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0)
					{
						objClassSavedCommodity.saved_location = locationTracker.getLatitude() + "," + locationTracker.getLongitude();
						imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location_red));
						actionMessage = "Location Captured from Network";
						ShowDialog(actionMessage, MainContainer.context);
					}
					else
					{
						actionMessage = "Unable to capture Location please try again later";
						ShowDialog(actionMessage, MainContainer.context);
					}
					break;
					
				// The fix was already stored by the polling thread, so this case only updates the
				// icon and reports it.
				case AC_LOCATION_GPS:
					imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location_red));
					actionMessage = "Location Captured from GPS";
					ShowDialog(actionMessage, MainContainer.context);
					break;
					
				// The dialog's Okay handler finishes the activity when it sees this code.
				case AC_FINISH_NO_DATA:
					ShowDialog("No Record Found Against Your District. Please Sync Your App Before Proceeding", MainContainer.context);
					break;
					
				// Covers AC_SHOWDIALOG, which validation and save errors use. A blank message
				// shows nothing.
				default:
					if(actionMessage.trim().length() > 0)
					{
						ShowDialog(actionMessage, MainContainer.context);
					}					
			}
			if(start)
			{
				finish();
				Intent mainIntent = new Intent(ActivitySubsidized.this, ActivitySubsidized.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(mainIntent);				
			}
		};
	};
	
	/**
	 * super.onBackPressed already finishes the activity; the saved commodity is dropped so nothing
	 * carries over.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		objClassSavedCommodity = null;
		finish();
	}
	
	@Override
	protected void onStart() {
	super.onStart();
	LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	// The GPS-disabled alert appears unless both the GPS and network providers are enabled.
	if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
	   {
		// Do Nothing
	   } 
	else
	   {
			locationTracker.createGpsDisabledAlert();
	   }
	}
	
    /**
     * MainContainer is re-pointed at this screen on each resume, so dialogs built from
     * MainContainer.context attach here again after returning from another activity such as
     * ActivityUnsent.
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        locationTracker.onResume();
		MainContainer.activity = this;
		MainContainer.context	= this;
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
		locationTracker.stopGPS();
    }
	
	/**
	 * Only checks for a connected active network, not that any server is reachable.
	 */
	private boolean isInternetAvailable()
	{		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo(); 
		return ni != null && ni.isConnected();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subsidized);
		initApplication();
	}

	
	/**
	 * locationTracker is created here because onStart and onResume, which run next, call it. The
	 * no-data message is only queued, so the layout is still built and the dialog appears once
	 * onCreate has returned.
	 */
	private void initApplication()
	{
		MainContainer.activity = this;
		MainContainer.context	= this;
		locationTracker = new LocationTracker(MainContainer.context);
		screenWidth	= MainContainer.screenWidth;
		screenHeight = MainContainer.screenHeight;
		if(!MainContainer.Database.isApplicationInitialized())
		{
			actionCode	= AC_FINISH_NO_DATA;
			// The value passed is unused; the handler acts on actionCode.
			handler.sendEmptyMessage(0);
		}
		generateHeader();
		generateBody();
	}
	
	/**
	 * Header widths split the screen 0.64 + 0.18 + 0.18 = 1.0 of its width. For example, at 720 px
	 * the image gets 460 px and each button gets 129 px, all 129 px high.
	 */
	private void generateHeader()
	{
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.header);
		ImageView imageViewHeader	= new ImageView(getApplicationContext());
		MainContainer.buttonRefresh		= new Button(getApplicationContext());
		Button buttonUnsent		= new Button(getApplicationContext());
		
		// The header height is added to occupiedHeight, for example 129 px at 720 px width.
		occupiedHeight = occupiedHeight + (int) (screenWidth * 0.18);
		
		LinearLayout.LayoutParams paramsSmallHeader = new LinearLayout.LayoutParams((int)(screenWidth * 0.64), (int) (screenWidth * 0.18));
		paramsSmallHeader.setMargins(0, 0, 0, 0);
		imageViewHeader.setLayoutParams(paramsSmallHeader);
		imageViewHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_small));
		
		LinearLayout.LayoutParams paramsButtonSync = new LinearLayout.LayoutParams((int)(screenWidth * 0.18), (int) (screenWidth * 0.18));
		paramsButtonSync.setMargins(0, 0, 0, 0);
		MainContainer.buttonRefresh.setLayoutParams(paramsButtonSync);
		
		LinearLayout.LayoutParams paramsButtonUnsent = new LinearLayout.LayoutParams((int)(screenWidth * 0.18), (int) (screenWidth * 0.18));
		paramsButtonUnsent.setMargins(0, 0, 0, 0);
		buttonUnsent.setLayoutParams(paramsButtonUnsent);
		
		StateListDrawable statesButtonSync = new StateListDrawable();
		// The state order matters: StateListDrawable picks the first state that matches, so the
		// pressed image must come before the empty default state.
		statesButtonSync.addState(new int[] {android.R.attr.state_pressed},getResources().getDrawable(R.drawable.refreshoff));
		statesButtonSync.addState(new int[] {}, getResources().getDrawable(R.drawable.refresh));
		MainContainer.buttonRefresh.setBackgroundDrawable(statesButtonSync);
		
		StateListDrawable statesButtonUnsent = new StateListDrawable();
		statesButtonUnsent.addState(new int[] {android.R.attr.state_pressed},getResources().getDrawable(R.drawable.unsentoff));
		statesButtonUnsent.addState(new int[] {}, getResources().getDrawable(R.drawable.unsent));
		buttonUnsent.setBackgroundDrawable(statesButtonUnsent);
		
		MainContainer.buttonRefresh.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Starts a refresh for the subsidized class code; what it refreshes is
						// decided inside AsyncTaskRefresh.
						AsyncTaskRefresh asyncTaskRefresh = new AsyncTaskRefresh(Constants.CC_SUBSIDIZED);
						asyncTaskRefresh.execute((Void)null);	
					}
				}				
		);
		
		buttonUnsent.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(MainContainer.context, ActivityUnsent.class);
						// Class code "1" is the same value isValid stores as saved_activty_type
						// for this screen.
						intent.putExtra(Constants.IC_CLASS_CODE, "1");
						startActivity(intent);	
					}
				}				
		);
		
		headerLayout.addView(imageViewHeader);
		headerLayout.addView(MainContainer.buttonRefresh);
		headerLayout.addView(buttonUnsent);
	}
	
	/**
	 * Builds the body. The saved commodity and its default list must exist before addCommodities,
	 * which iterates that list, and the margin choice must follow addCommodities, which adds the
	 * grid's height to occupiedHeight.
	 */
	private void generateBody()
	{
		LinearLayout linearLayoutBody = (LinearLayout) findViewById(R.id.linearlayout_body);
		imageButtonPicture	= (ImageButton) findViewById(R.id.imagebutton_picture);
		imageButtonLocation = (ImageButton) findViewById(R.id.imagebutton_location);
		autoCompleteTextViewBazar	= (AutoCompleteTextView) findViewById(R.id.autocompletetextview_bazar);
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		linearLayoutHorizontalGrid = (LinearLayout) findViewById(R.id.linearlayout_horizonalgrid);
		buttonSave = (Button) findViewById(R.id.button_save);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		
		if(objClassSavedCommodity == null)
		{
			objClassSavedCommodity = new ClassSavedCommodity();
			objClassSavedCommodity.arrayList = MainContainer.Database.selectDefaultCommodities(Constants.AT_SUBSIDIZED);
		}
		
		// Fixed heights for the widgets outside the grid, as fractions of width. At 720 px they
		// add 180 + 115 + 115 + 72 = 482 px.
		occupiedHeight = occupiedHeight + (int) (screenWidth * 0.25);
		occupiedHeight = occupiedHeight + (int) (screenWidth * 0.16);
		occupiedHeight = occupiedHeight + (int) (screenWidth * 0.16);
		occupiedHeight = occupiedHeight + (int) (screenWidth * 0.10);
		addCommodities();
		// Use 2% margins only if the space left under all the content exceeds five 1% gaps. At 720
		// x 1280 with 1115 px occupied, 165 px is left against 36 px, so 0.02 is chosen.
		topBottomMargin = 0.01;
		if((screenHeight - occupiedHeight) > (5*(screenWidth * topBottomMargin)))
		{
			topBottomMargin = 0.02;
		}
		
		linearLayoutBody.setPadding((int)(screenWidth * 0.03), (int) (screenWidth * topBottomMargin), (int)(screenWidth * 0.03), (int) (screenWidth * topBottomMargin));
		linearLayoutHorizontalGrid.setPadding(0, 0, 0, 0);
		horizontalScrollView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams paramsHorizontalScrollView = new LinearLayout.LayoutParams((int) (screenWidth * 0.94), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is one percent smaller than the bottom, so it is 0 or 1% of width.
		paramsHorizontalScrollView.setMargins(0, (int) (screenWidth * (topBottomMargin - 0.01)), 0, (int) (screenWidth * topBottomMargin));
		horizontalScrollView.setLayoutParams(paramsHorizontalScrollView);
		
		LinearLayout.LayoutParams paramsAutoCompleteTextViewBazar = new LinearLayout.LayoutParams((int) (screenWidth * 0.96), (int) (screenWidth * 0.15));
		paramsAutoCompleteTextViewBazar.setMargins(0, (int) (screenWidth * topBottomMargin), 0, 0);
		autoCompleteTextViewBazar.setLayoutParams(paramsAutoCompleteTextViewBazar);
		// Suggestions appear after the first typed character.
		autoCompleteTextViewBazar.setThreshold(1);
		autoCompleteTextViewBazar.setTextColor(Color.BLACK);
		// Bazar names arrive as one "~"-separated string. A null or blank string gives an empty
		// list, and split with limit -1 keeps trailing empty entries, for example "A~B~" becomes
		// ["A", "B", ""].
		String bazars = MainContainer.Database.selectAllBazars();
		if(bazars == null || bazars.trim().length() == 0)
		{
			arrayListBazar = new ArrayList<String>();
		}
		else
		{
			arrayListBazar = new ArrayList<String>(Arrays.asList(bazars.split("~", -1)));
		}
		ArrayAdapter<String> adapterAutoCompleteTextViewBazar = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, arrayListBazar);
		autoCompleteTextViewBazar.setAdapter(adapterAutoCompleteTextViewBazar);
		autoCompleteTextViewBazar.setHint("Enter Bazar Name");
		autoCompleteTextViewBazar.setText(objClassSavedCommodity.saved_bazar);
		
		LinearLayout.LayoutParams paramsButtonPicture = new LinearLayout.LayoutParams((int) (screenWidth * 0.46), (int) (screenWidth * 0.46));
		paramsButtonPicture.setMargins(0, 0, (int) (screenWidth * 0.02), 0);
		imageButtonPicture.setLayoutParams(paramsButtonPicture);
		imageButtonPicture.setPadding(0, 0, 0, 0);
		
		LinearLayout.LayoutParams paramsButtonLocation = new LinearLayout.LayoutParams((int) (screenWidth * 0.46), (int) (screenWidth * 0.46));
		paramsButtonLocation.setMargins(0, 0, 0, 0);
		imageButtonLocation.setLayoutParams(paramsButtonLocation);
		imageButtonLocation.setPadding(0, 0, 0, 0);
		
		LinearLayout.LayoutParams paramsButtonSave = new LinearLayout.LayoutParams((int) (screenWidth * 0.465), (int) (screenWidth * 0.16));
		paramsButtonSave.setMargins(0, 0, (int) (screenWidth * 0.005), 0);
		buttonSave.setLayoutParams(paramsButtonSave);
		
		StateListDrawable statesButtonSave = new StateListDrawable();
		statesButtonSave.addState(new int[] {android.R.attr.state_pressed},getResources().getDrawable(R.drawable.save_off));
		statesButtonSave.addState(new int[] {}, getResources().getDrawable(R.drawable.save));
		buttonSave.setBackgroundDrawable(statesButtonSave);
		buttonSave.setTextColor(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams paramsButtonSubmit = new LinearLayout.LayoutParams((int) (screenWidth * 0.465), (int) (screenWidth * 0.16));
		paramsButtonSubmit.setMargins((int) (screenWidth * 0.005), 0, 0, 0);
		buttonSubmit.setLayoutParams(paramsButtonSubmit);
		
		StateListDrawable statesButtonSubmit = new StateListDrawable();
		statesButtonSubmit.addState(new int[] {android.R.attr.state_pressed},getResources().getDrawable(R.drawable.submit_off));
		statesButtonSubmit.addState(new int[] {}, getResources().getDrawable(R.drawable.submit));
		buttonSubmit.setBackgroundDrawable(statesButtonSubmit);
		buttonSubmit.setTextColor(Color.TRANSPARENT);
		
		imageButtonLocation.setBackgroundColor(Color.TRANSPARENT);
		imageButtonLocation.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location));
		imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
		imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
		
		// If picture bytes are already held, they are decoded and shown in place of the
		// placeholder.
		if(objClassSavedCommodity.saved_picture != null)
		{
			bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
			imageButtonPicture.setImageBitmap(bitmapPicture);			
		}
		
		imageButtonPicture.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With no picture yet, the camera opens with request code 2, which
						// onActivityResult handles as a camera result because it is not 1.
						// Otherwise a tap previews the stored picture.
						if(objClassSavedCommodity.saved_picture == null)
						{
							Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(cameraIntent, 2);	
						}						
						else
						{
							PreviewPicture(Utilities.getImage(objClassSavedCommodity.saved_picture), "Before Picture");
						}						
					}
				}
		);

		imageButtonPicture.setOnLongClickListener
		(
			new Button.OnLongClickListener() 
			{
				public boolean onLongClick(View v)
				{
					if(objClassSavedCommodity.saved_picture != null)
					{
						new AlertDialog.Builder(v.getContext()).setTitle("Delete Picture")
					    .setMessage("Are you sure you want to delete this Picture?")
					    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int which) 
					        { 
					        	objClassSavedCommodity.saved_picture = null;
					            imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
					    		imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
					        }
					     })
					     .setNegativeButton("No", new DialogInterface.OnClickListener() 
					     {
					         public void onClick(DialogInterface dialog, int which) 
					         {
					        	 
					         }
					     }).show();
					}
					// Returning true consumes the long press, so the click listener does not also
					// open the preview when the finger lifts.
					return true;
				}
			}); 
		
		// Each tap starts a new capture attempt and replaces any stored location only when a fix
		// is found.
		imageButtonLocation.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						captureLocation();
					}
				}
		);
		
		buttonSave.setOnClickListener
		(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						buttonSaveClicked(v);
					}
				}
		);
		
		buttonSubmit.setOnClickListener
		(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						buttonSubmitClicked(v);
					}
				}
		);
	}
	
	/**
	 * Shows a progress dialog and polls the tracker on a background thread, then posts
	 * AC_LOCATION_GPS or AC_LOCATION_NETWORK for the handler to report on the main thread.
	 */
	private void captureLocation()
	{
		progressDialog = new ProgressDialog(MainContainer.context); 
		progressDialog.setMessage("Capturing Location...");
		progressDialog.show();
        new Thread()
        {
            public void run()
            {
            	// currentThreadTimeMillis counts this thread's running time. The loop spins
            	// without sleeping, so that time keeps advancing while it waits.
            	long starttime = SystemClock.currentThreadTimeMillis();            	
				if(!locationTracker.isLocationSet())
				{
					locationTracker.getAccurateLocation();
				}
				// Poll the tracker for a fix for up to 10 seconds of thread time
				while(((SystemClock.currentThreadTimeMillis() - starttime) <= 10000L))
				{
					// A latitude or longitude of exactly 0 is treated as no fix.
					if(locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0)
					{
						objClassSavedCommodity.saved_location = locationTracker.getLatitude() + "," + locationTracker.getLongitude();
						break;
					}
					else
					{
						// Do Nothing
					}
				}				
				// Empty means no fix was stored, and the handler retries through the network path.
				// A location stored by an earlier capture also makes this non-empty.
				if(objClassSavedCommodity.saved_location.length() == 0)
		        {
					actionCode = AC_LOCATION_NETWORK;
		        }
				else
				{
					actionCode = AC_LOCATION_GPS;
				}				
				handler.sendEmptyMessage(0);
				locationTracker.stopGPS();
				progressDialog.dismiss();
			}
        }.start();
	}
	
	/**
	 * Clears the model, both image buttons, the bazar text and every tile's price strip; the
	 * handler calls it after a successful save.
	 */
	private void resetActivity()
	{
		objClassSavedCommodity.resetClass();
		bitmapPicture	= null;
		imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
		imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location));
		autoCompleteTextViewBazar.setText("");
		resetCommodities();
	}
	
	/**
	 * Besides checking input, writes the activity type, trimmed bazar name and, once, the device
	 * id into the saved commodity. The checks run in order: picture, then location, then at least
	 * one price above 0. Each failure posts its message through the handler's default branch and
	 * returns false.
	 */
	private boolean isValid()
	{
		objClassSavedCommodity.saved_activty_type = "1";
		objClassSavedCommodity.saved_bazar	= autoCompleteTextViewBazar.getText().toString().trim();
		if(objClassSavedCommodity.saved_picture == null)
		{
			actionMessage = "Please Take Picture to Continue";
			handler.sendEmptyMessage(0);
			return false;
		}
		else if(objClassSavedCommodity.saved_location.length() == 0)
		{
			actionMessage = "Error! Please Capture GPS Location to Proceed Further";
			handler.sendEmptyMessage(0);
			return false;
		}
		else
		{
			// The device id is read only while the field is empty, so a later call reuses it.
			if(objClassSavedCommodity.saved_imei.length() == 0)
			{
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				objClassSavedCommodity.saved_imei = telephonyManager.getDeviceId();
			}
			boolean flag = false;
			for(ClassCommodity classCommodity : objClassSavedCommodity.arrayList)
			{
				// Parses every price as an integer. The rating dialog and resetCommodities only
				// write "0" or a positive whole number of up to nine digits.
				if((Integer.parseInt(classCommodity.commodity_price)) > 0)
				{
					flag = true;
				}
			}
			if(!flag)
			{
				actionMessage = "Please Enter Atleast One Commodity Price to Continue";
				handler.sendEmptyMessage(0);
			}
			return flag;
		}
	}
	
	private void buttonSaveClicked(View v)
	{
		if(isValid())
		{
			performSave(v);
		}
	}
	
	/**
	 * Inserts on a background thread. On success it posts AC_RESETDATA so the form is cleared. On
	 * an exception it leaves actionCode unchanged, so the message is shown through the default
	 * branch and the entries stay for a retry.
	 */
	private void performSave(View v)
	{
		 progressDialog = ProgressDialog.show(MainContainer.context, "Saving Activity", "Please wait...");
		 Thread t = new Thread() 
		 {
		     public void run() 
		     {
		        try 
		        {
		        	MainContainer.Database.insertSavedCommodity(objClassSavedCommodity);
					actionCode = AC_RESETDATA;
					actionMessage = "Activity Saved Successfully.";
					handler.sendEmptyMessage(0);
					progressDialog.dismiss();
		        }
		        catch(Exception e)
		        {
					progressDialog.dismiss();
		        	Log.e("exception", e.toString());
					actionMessage = "Unable to Save\nPlease Try Again";
					handler.sendEmptyMessage(0);
		        }
		     }
		  };
		  t.start();
	}
	
	/**
	 * Connectivity is checked before validation, so offline users get the save hint even with an
	 * incomplete form. Submission itself runs inside AsyncTaskSubmit.
	 */
	private void buttonSubmitClicked(View v)
	{
		if(isInternetAvailable())
		{
			if(isValid())
			{
				AsyncTaskSubmit asyncTaskSubmit = new AsyncTaskSubmit(Constants.CC_SUBSIDIZED, objClassSavedCommodity, null);
				asyncTaskSubmit.execute();
			}
		}
		else
		{
			actionMessage = "ERROR! Internet not Available. Please Connect Internet or Use Save Button to Send it Later";
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Rows per column = (screenHeight - occupiedHeight) / iconWidth, at least 1, and tiles fill
	 * each column top to bottom before the next. Example at 720 x 1280: iconWidth 252 and 611 px
	 * occupied give 669 / 252 = 2 rows, and occupiedHeight grows by 504.
	 */
	private void addCommodities()
	{	
		iconWidth	= (int) (screenWidth * 0.35);
    	int row = (screenHeight - occupiedHeight) / iconWidth;
    	if(row < 1)
    	{
    		row = 1;
    	}
    	
    	occupiedHeight = occupiedHeight + (iconWidth * row);

		LayoutInflater inflater	= (LayoutInflater) MainContainer.context.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Clears any earlier columns so rebuilding does not duplicate tiles.
		linearLayoutHorizontalGrid.removeAllViews();
		for(int i =0; i<objClassSavedCommodity.arrayList.size(); i=i+row)
		{
			LinearLayout linearLayout = new LinearLayout(MainContainer.context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayoutHorizontalGrid.addView(linearLayout);
			for(int j = 0; j < row && (i+j) < objClassSavedCommodity.arrayList.size(); j++)
			{
				objClassCommodity = objClassSavedCommodity.arrayList.get(i+j);
				objClassCommodity.commodity_view	= inflater.inflate(R.layout.layout_icon, null);
				LinearLayout linearLayoutView = (LinearLayout) objClassCommodity.commodity_view.findViewById(R.id.icon_layout);
				LinearLayout linearLayoutInformation = (LinearLayout) objClassCommodity.commodity_view.findViewById(R.id.icon_information);
				LinearLayout.LayoutParams paramsLinearLayoutView = new LinearLayout.LayoutParams(iconWidth, iconWidth);
				int rightMargin = 0;
				int bottomMargin = 0;
				// A bottom gap is added under every tile except the last slot of a column.
				if((j+1)<row)
				{
					bottomMargin = (int) (screenWidth * 0.01); 
				}
				// A right gap is added only if the next column has a tile in the same row. With 5
				// items and 2 rows the columns are [0,1], [2,3], [4], so item 3 gets none because
				// 3 + 2 is not below 5.
				if((i+j+row)<objClassSavedCommodity.arrayList.size())
				{
					rightMargin = (int) (screenWidth * 0.01);
				}
				paramsLinearLayoutView.setMargins(0, 0, rightMargin, bottomMargin);
				linearLayoutView.setLayoutParams(paramsLinearLayoutView);
				linearLayoutView.setPadding(0, 0, 0, 0);
				// Looks up drawable "icon_" plus the commodity id. getIdentifier returns 0 when no
				// such drawable exists, and then the tile is left out of the column.
				int imageId = getResources().getIdentifier("drawable/icon_"+objClassCommodity.commodity_id, null, getPackageName());
				linearLayoutInformation.setBackgroundColor(Color.WHITE);
				linearLayoutView.setBackgroundResource(imageId);
				if(imageId != 0)
				{
					linearLayout.addView(objClassCommodity.commodity_view);
				}				
				
				// Add Price and Rating
				setPriceAndRatingView();
				// The tag ties the tile to its commodity. By the time a tile is tapped, the shared
				// field holds whichever commodity was laid out or edited last.
				linearLayoutView.setTag(objClassSavedCommodity.arrayList.get(i+j));
				linearLayoutView.setOnClickListener
				(
						new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								v.setClickable(false);
								objClassCommodity = (ClassCommodity) v.getTag();
								showRatingDialog();
								v.setClickable(true);
							}
						}
				);
			}
		}
	}
	
	/**
	 * Returns every commodity to the "0" price and quality that setPriceAndRatingView treats as
	 * empty. It uses commodity_view, so addCommodities must have run first.
	 */
	private void resetCommodities()
	{
		for(ClassCommodity cs : objClassSavedCommodity.arrayList)
		{
			cs.commodity_price = "0";
			cs.commodity_quality = "0";
			cs.commodity_is_weights = "";
			cs.commodity_total_selling_quantity = "";
			((LinearLayout) cs.commodity_view.findViewById(R.id.icon_information)).removeAllViews();
			((LinearLayout) cs.commodity_view.findViewById(R.id.icon_information)).setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Rebuilds the tile's information strip from scratch, so repeated calls do not stack views. A
	 * star background named "star_" plus the quality (quality "2" uses star_2) shows unless
	 * quality is empty or both quality and price are "0". The rupee icon and price text appear
	 * whenever the price is not "0".
	 */
	private void setPriceAndRatingView()
	{
		LinearLayout linearLayoutIconInformation = (LinearLayout) objClassCommodity.commodity_view.findViewById(R.id.icon_information);
		linearLayoutIconInformation.removeAllViews();
		linearLayoutIconInformation.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutIconInformation.setGravity(Gravity.CENTER_VERTICAL);
		if(objClassCommodity.commodity_quality.length() > 0)
		{
			if(objClassCommodity.commodity_quality.equals("0")
					&& objClassCommodity.commodity_price.equals("0"))
			{
				linearLayoutIconInformation.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				int imageId = getResources().getIdentifier("drawable/star_"+objClassCommodity.commodity_quality, null, getPackageName());
				linearLayoutIconInformation.setBackgroundResource(imageId);
			}			
		}
		else
		{
			linearLayoutIconInformation.setBackgroundColor(Color.TRANSPARENT);
		}
		if(!objClassCommodity.commodity_price.equals("0"))
		{
			ImageView imageViewRupay = new ImageView(MainContainer.context);
			LinearLayout.LayoutParams paramsImageViewRupay = new LinearLayout.LayoutParams((int) (screenWidth * 0.09), (int) (screenWidth * 0.06));
			paramsImageViewRupay.setMargins((int) (screenWidth * 0.02), 0, (int) (screenWidth * 0.01), 0);
			imageViewRupay.setLayoutParams(paramsImageViewRupay);
			imageViewRupay.setPadding(0, 0, 0, 0);
			imageViewRupay.setBackgroundResource(R.drawable.num_rupay);
			linearLayoutIconInformation.addView(imageViewRupay);
			
			TextView textView = new TextView(MainContainer.context);
			LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.10));
			paramsTextView.setMargins(0, 0, 0, (int) (screenWidth * 0.015));
			textView.setLayoutParams(paramsTextView);
			textView.setPadding(0, 0, 0, 0);
			textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			textView.setTextSize(20);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(null,Typeface.BOLD);
			textView.setText(objClassCommodity.commodity_price);
			linearLayoutIconInformation.addView(textView);
		}
	}
	
	/**
	 * Opens the editor for objClassCommodity using its raw-material record. Only items whose name
	 * contains "ghee" get the multi-select list, seeded from the stored total selling quantity,
	 * and the quantity text field is always hidden. The Okay button writes the price, rating,
	 * weights flag and any selections back, then refreshes the tile.
	 */
	private void showRatingDialog()
	{
		ClassRawMaterial rawMaterial = MainContainer.Database.selectRawMaterial(objClassCommodity.commodity_id);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainContainer.context);
		View view = getLayoutInflater().inflate(R.layout.layout_dialog_rating, null);
		
		builder.setTitle("Product Information");
		LinearLayout linearLayoutDialog = (LinearLayout) view.findViewById(R.id.dialog_linearlayout);
		TextView dialogTextViewItemName = (TextView) view.findViewById(R.id.dialog_textview_item_name);
		TextView dialogTextView = (TextView) view.findViewById(R.id.dialog_textview_originalprice);
		dialogEditTextPrice = (EditText) view.findViewById(R.id.dialog_edittext_price);
		dialogRatingBar = (RatingBar) view.findViewById(R.id.dialog_ratingbar);
		dialogCheckBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);
		dialogEditTextTotalSellingQuantity = (EditText) view.findViewById(R.id.dialog_total_selling_quantity);
		dialogMultiValues = (Button) view.findViewById(R.id.dialog_multi_values);
		
		dialogEditTextTotalSellingQuantity.setVisibility(View.GONE);
		
		if(rawMaterial.item_Name.toLowerCase(Locale.ENGLISH).contains("ghee"))
		{
			dialogMultiValues.setVisibility(View.VISIBLE);
			multiDropDown = new SpinnerMultiDropDown(dialogMultiValues, MainContainer.Database.selectAllGheeNames());
			multiDropDown.create(objClassCommodity.commodity_total_selling_quantity);
		}
		else
		{
			multiDropDown = null;
		}

		dialogTextViewItemName.setText(rawMaterial.item_Name);
		if((rawMaterial.item_Price.trim().length() > 0) && (!rawMaterial.item_Price.equals("0")))
		{
			dialogTextView.setText("Original Price: Rs."+rawMaterial.item_Price);
		}
		else
		{
			dialogTextView.setText("Original Price: Not Available");
		}
		dialogEditTextPrice.setHint(rawMaterial.item_Unit);
		linearLayoutDialog.setPadding((int) (screenWidth * 0.05), (int) (screenWidth * 0.05), (int) (screenWidth * 0.05), (int) (screenWidth * 0.05));
		
		// The price field is pre-filled only for a stored price above 0, with the cursor placed at
		// its end.
		if((objClassCommodity.commodity_price.trim().length() > 0) && (Integer.parseInt(objClassCommodity.commodity_price) > 0))
		{
			dialogEditTextPrice.setText(objClassCommodity.commodity_price);
			dialogEditTextPrice.setSelection(objClassCommodity.commodity_price.length());
		}
		// Three whole stars, so ratings read back as 0 to 3.
		dialogRatingBar.setNumStars(3);
		dialogRatingBar.setStepSize(1f);
		if(objClassCommodity.commodity_quality.length() > 0)
		{
			dialogRatingBar.setRating(Integer.parseInt(objClassCommodity.commodity_quality));
		}
		// Anything other than "yes", including the empty string left by a reset, shows the box
		// unchecked.
		if(objClassCommodity.commodity_is_weights.equals("yes"))
		{
			dialogCheckBox.setChecked(true);
		}
		else
		{
			dialogCheckBox.setChecked(false);
		}
		builder.setView(view);
		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() 
		{
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   String price = dialogEditTextPrice.getText().toString();
		        	   // Casting the rating to int drops any fraction; with a step size of 1 there
		        	   // is none.
		        	   int rating = (int) dialogRatingBar.getRating();
		        	   
		        	   // A blank or non-positive price, or one that is not a whole number of up to
		        	   // nine digits, is stored as "0", which keeps the "0"-or-positive form that
		        	   // isValid parses.
		        	   if((price.matches("\\d{1,9}")) && (Integer.parseInt(price) > 0))
		        	   {
		        		   objClassCommodity.commodity_price = price;
		        	   }
		        	   else
		        	   {
		        		   objClassCommodity.commodity_price = "0";
		        	   }
		        	   if(rating > 0)
		        	   {
		        		   objClassCommodity.commodity_quality = rating + "";
		        	   }
		        	   else
		        	   {
		        		   objClassCommodity.commodity_quality = "0";
		        	   }
		        	   if(dialogCheckBox.isChecked())
		        	   {
		        		   objClassCommodity.commodity_is_weights = "yes"; 
		        	   }
		        	   else
		        	   {
		        		   objClassCommodity.commodity_is_weights = "no";
		        	   }
		        	   // For items other than ghee this is null, so their total selling quantity
		        	   // is left as it was.
		        	   if(multiDropDown != null)
		        	   {
		        		   objClassCommodity.commodity_total_selling_quantity  = multiDropDown.getSelectedValues();
		        	   }
		        	   setPriceAndRatingView();
		        	   Toast.makeText(getApplicationContext(), "Information Updated Successfully", Toast.LENGTH_SHORT).show();
		           }
		       }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   dialog.cancel();
		        	   dialog.dismiss();
		           }
		       });
		
		builder.create();
		builder.show();
    }	
	
	/**
	 * Builds a dialog that blurs what is behind it. The image is set after show, on the view
	 * inflated for this dialog.
	 */
	private void PreviewPicture(Bitmap photo, String title)
	{
		Dialog previewDialog = new Dialog(this);
		previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		previewDialog.setTitle(title);
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View dialogView = inflater.inflate(R.layout.layout_imagepreview, null);
	    previewDialog.setContentView(dialogView);
	    previewDialog.show();
	  	ImageView previewPicture = (ImageView) dialogView.findViewById(R.id.previewpicture);
	  	previewPicture.setImageBitmap(photo);
	  	previewPicture.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Request code 1 takes a gallery image through the MediaStore DATA column and shrinks it
	 * twice: inSampleSize 2 halves each side while decoding, then scaling halves it again, so 4000
	 * x 3000 becomes 1000 x 750. Any other code takes the camera's "data" extra, doubles its size
	 * and writes it as a quality-100 JPEG to external storage. Both paths store the bytes from
	 * Utilities.getBytes and decode them back for display.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) 
		{
			String picturePath = null;
			if(requestCode == 1)
			{
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
                Options options = new BitmapFactory.Options();
        		options.inSampleSize = 2;
        		Bitmap pictureTaken = BitmapFactory.decodeFile(picturePath,options);
        		Bitmap resizedBitmap = Bitmap.createScaledBitmap(pictureTaken, pictureTaken.getWidth() / 2, pictureTaken.getHeight() / 2, false);
				objClassSavedCommodity.saved_picture = Utilities.getBytes(resizedBitmap, picturePath);
				bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
			}
			else if(requestCode != 1)
			{
				if (data != null) 
				{
					try 
					{
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
			            // The file name is the current date-time with spaces, colons and commas
			            // removed, plus ".jpg".
			            String imgDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()).replaceAll(" ", "").replaceAll(":", "").replaceAll(",", "");
			            imgDate = imgDate+".jpg";
			            File photo = new File(Environment.getExternalStorageDirectory(), imgDate);
			            FileOutputStream fos = new FileOutputStream(photo);
			            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			            fos.close();
			            picturePath = Uri.fromFile(photo).getPath();
                		objClassSavedCommodity.saved_picture = Utilities.getBytes(resizedBitmap, picturePath);
						bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
					}
					catch (Exception e)
					{
						// Returns before the button update, so the previous picture stays shown.
						ShowDialog("Unable to Save Picture\nPlease Try Again", MainContainer.context);
						return;
					}	
				}
			}
			// When the camera returns no data, bitmapPicture still holds its earlier value and
			// that is what gets shown.
			imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
			imageButtonPicture.setScaleType(ImageView.ScaleType.FIT_XY);
			imageButtonPicture.setImageBitmap(bitmapPicture);
			bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so Okay is the only way to close it. Okay reads actionCode
	 * when pressed, finishes on AC_FINISH_NO_DATA, and then resets the code and message so later
	 * posts go through the default branch.
	 */
	void ShowDialog(String strMessage, Context context)
	{
			new AlertDialog.Builder(context)
	        .setMessage(strMessage)
	        .setPositiveButton("Okay", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	switch ( actionCode )
	            	{
		            	case AC_FINISH_NO_DATA:
		            		finish();
		            		 break;
		            		 
		            	default:
	            	}
	                actionCode = AC_SHOWDIALOG;
	                actionMessage = "";
	            }
	       }).setCancelable(false).show(); 
	}
}
