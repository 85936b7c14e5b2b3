/*
 * Lets a user record prices, quality ratings and related details for a list of non-subsidized
 * commodities at a bazar, together with one photo and a location, and then save the record locally
 * or submit it. onCreate calls initApplication, which builds the header and then the body. The
 * body loads default commodities into objClassSavedCommodity and lays them out as a horizontally
 * scrolling grid whose row count depends on the screen height left over. Tapping a tile opens a
 * dialog that writes into that commodity and redraws its overlay. Worker threads and button
 * handlers reach the UI by setting the fields actionCode and actionMessage and then posting an
 * empty message to handler; ShowDialog's Okay button puts both back to their resting values.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
 * Depends on the MainContainer statics (activity, context, screen size and Database) for sizing,
 * dialogs and every data access, so those must be set before any method here runs.
 */
public class ActivityNonSubsidized extends Activity {
    /**
     * Copied from MainContainer in initApplication. Every size in this class is a fraction of
     * screenWidth, heights included, so the layout scales with the width only.
     */
    private int screenWidth		= 0;
    private int screenHeight	= 0;
    /**
     * Side of one square commodity tile, set to 35% of screenWidth in addCommodities.
     */
    private int iconWidth       = 0;
    /**
     * Running total in pixels of the heights taken by the header, the fixed rows and the grid.
     * What is left of screenHeight decides how many tile rows fit and which vertical margin is
     * used.
     */
    private int occupiedHeight  = 0;
    /**
     * Vertical spacing as a fraction of screenWidth, either 0.01 or 0.02, chosen in generateBody
     * after the grid is laid out.
     */
    private double topBottomMargin = 0;

    /**
     * Created in initApplication. onStart, onResume and onDestroy all call into it, and onCreate
     * runs before them, so it exists by then.
     */
    private LocationTracker locationTracker = null;

    /**
     * actionMessage and actionCode work as a pair read by handler when a message arrives. Senders
     * set them first and then post, and the message's own fields are ignored.
     */
    private String actionMessage = "";
    private int actionCode = 0;

    private  ProgressDialog progressDialog        = null;
    /**
     * The single record being edited: bazar, picture bytes, location, device id and the list of
     * commodities. Save and submit both hand over this object.
     */
    private  ClassSavedCommodity objClassSavedCommodity = null;
    /**
     * The commodity that setPriceAndRatingView and showRatingDialog act on. addCommodities and the
     * tile click listeners reassign it before each of those calls.
     */
    private  ClassCommodity objClassCommodity = new ClassCommodity();

    /**
     * Decoded copy of the saved picture bytes, used to display the picture on its button.
     */
    private Bitmap bitmapPicture = null;

    /**
     * Bazar names used as autocomplete suggestions, filled in generateBody.
     */
    private ArrayList<String> arrayListBazar = null;

    private AutoCompleteTextView autoCompleteTextViewBazar 	= null;
    private ImageButton imageButtonPicture 		            = null;
    private ImageButton imageButtonLocation 		        = null;
    private LinearLayout linearLayoutHorizontalGrid         = null;
    private Button buttonSave 								= null;
    private Button buttonSubmit 							= null;

    /**
     * Rebound to freshly inflated views every time showRatingDialog runs. The dialog's Okay
     * listener reads them back.
     */
    private EditText dialogEditTextPrice = null;
    private RatingBar dialogRatingBar    = null;
	private CheckBox dialogCheckBox = null;

    private Button dialogMultiValues = null;
    /**
     * Non-null only while the open dialog is for a ghee item. Okay uses null to leave the
     * selling-quantity field unchanged.
     */
    private SpinnerMultiDropDown multiDropDown = null;

    /**
     * Select the handler branch. AC_SHOWDIALOG is the resting value that ShowDialog restores, so
     * callers that set only actionMessage get a plain message dialog.
     */
    private final int AC_SHOWDIALOG					= 0;
    private final int AC_RESETDATA					= 1;
    private final int AC_SUBMIT_SUCCESS				= 2;
    private final int AC_SUBMIT_ERROR				= 3;
    private final int AC_SUBMIT_EXCEPTION			= 4;
    private final int AC_INTERNET					= 5;
    private final int AC_DISTRICT_ERROR				= 6;
    private final int AC_LOCATION_NETWORK			= 7;
    private final int AC_LOCATION_GPS			    = 8;
    private final int AC_FINISH_NO_DATA			    = 9;
	
    /**
     * Created on the main thread, so messages posted from the save and location worker threads are
     * handled on the UI thread, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
            boolean start = false;
    		// Switches on the field, not on msg, so the code in effect when the message is
    		// processed is the one that decides the branch.
    		switch (actionCode) {
        		// Reached when polling found no coordinates. Asks the tracker once more here and
        		// accepts any pair in which both values are nonzero.
        		case AC_LOCATION_NETWORK:
                    locationTracker.getAccurateLocation();
                    if(locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0){
                        objClassSavedCommodity.saved_location = locationTracker.getLatitude() + "," + locationTracker.getLongitude();
                        imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location_red));
                        actionMessage = "Location Captured from Network";
                        ShowDialog(actionMessage, MainContainer.context);
                    }
                    else{
                        actionMessage = "Unable to capture Location please try again later";
                        ShowDialog(actionMessage, MainContainer.context);
                    }

        			break;
        		// Reached only when the polling thread already stored coordinates, so only the
        		// icon and the message change.
        		case AC_LOCATION_GPS:
                    imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location_red));
                    actionMessage = "Location Captured from GPS";
                    ShowDialog(actionMessage, MainContainer.context);
                    break;
        		// Error codes show a dialog and set start; success sets start without a dialog.
        		// Either way the screen is then replaced.
        		case AC_SUBMIT_ERROR:
        		case AC_SUBMIT_EXCEPTION:
        		case AC_DISTRICT_ERROR:
                    ShowDialog("Try Again Later", MainContainer.context);
                    start	= true;
        			break;
        		case AC_INTERNET:
                    ShowDialog("Error! Internet not available. Please Connect to internet & Try Again", MainContainer.context);
        			break;
        		// After a successful save, clears the record and the tiles, then shows the saved
        		// message still held in actionMessage. ShowDialog's Okay clears that message
        		// afterwards.
        		case AC_RESETDATA:
                    resetActivity();
        		    ShowDialog(actionMessage, MainContainer.context);
        			break;
        		// The Okay button of this dialog finishes the activity; see ShowDialog.
        		case AC_FINISH_NO_DATA:
                    ShowDialog("No Record Found Against Your District. Please Sync Your App Before Proceeding", MainContainer.context);
                    break;
                case AC_SUBMIT_SUCCESS:
                    start = true;
                    break;
        		case AC_SHOWDIALOG:
        		default:
                    ShowDialog(actionMessage, MainContainer.context);
        			break;
    		}
			// Finishes this instance and starts a new one with FLAG_ACTIVITY_CLEAR_TOP, so the
			// user starts again with a freshly seeded record.
			if(start == true){
				finish();
				Intent i = new Intent(ActivityNonSubsidized.this, ActivityNonSubsidized.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
    	}
    };

	@Override
	public void onBackPressed() { 
        // super.onBackPressed already finishes the activity; the record reference is then dropped.
        super.onBackPressed();
        objClassSavedCommodity = null;
        finish();
	}

    protected void onStart(){
        super.onStart();
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // The tracker's alert appears if either provider is off; both GPS and network must be
        // enabled to skip it.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
            locationTracker.createGpsDisabledAlert();
        }
    }
	
	protected void onResume(){
		super.onResume();
        // Re-points MainContainer at this activity each time it comes to the foreground, because
        // ShowDialog calls and dialogs built here use MainContainer.context.
        locationTracker.onResume();

        MainContainer.activity		= this;
        MainContainer.context		= this;
	}

    protected void onDestroy(){
        super.onDestroy();
        // Stops location updates when the screen is destroyed.
        locationTracker.stopGPS();
    }

	/**
	 * Returns false when there is no active network or the active one is not connected. A
	 * connected network counts even if the server cannot be reached.
	 */
	private boolean isInternetAvailable(){
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    if (info == null || !info.isConnected())
	        return false;
	    return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_subsidized layout; generateBody finds its views by id.
        setContentView(R.layout.activity_subsidized);
        initApplication();
    }

    private void initApplication(){
        // MainContainer must be set before LocationTracker is built, because the tracker receives
        // MainContainer.context.
        MainContainer.activity            	= this;
        MainContainer.context            	= this;
        screenWidth 						= MainContainer.screenWidth;
        screenHeight 						= MainContainer.screenHeight;

        locationTracker = new LocationTracker(MainContainer.context);

        // The message is queued, not handled at once, so the header and body are still built. The
        // dialog appears afterwards, and its Okay finishes the activity.
        if(MainContainer.Database.isApplicationInitialized() == false){
            actionCode 			= AC_FINISH_NO_DATA;
            handler.sendEmptyMessage(0);
        }

        generateHeader();
        generateBody();
    }

    /**
     * Builds the top row: a banner 64% wide plus two square buttons of 18% each, which together
     * fill the full width.
     */
    private void generateHeader(){
        LinearLayout headerLayout          	= (LinearLayout)findViewById(R.id.header);
        LinearLayout.LayoutParams params 	= null;

        ImageView imageViewHeader 	= new ImageView(getApplicationContext());
        MainContainer.buttonRefresh = new Button(getApplicationContext());
        Button buttonUnsent 		= new Button(getApplicationContext());

        // Header height. For example, at a width of 720 this is (int)129.6 = 129 pixels.
        occupiedHeight += (int)(screenWidth * 0.18);

        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.64), (int)(screenWidth * 0.18));
        params.setMargins(0, 0, 0, 0);
        imageViewHeader.setLayoutParams(params);
        imageViewHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_small));

        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.18), (int)(screenWidth * 0.18));
        params.setMargins(0, 0, 0, 0);
        MainContainer.buttonRefresh.setLayoutParams(params);

        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.18), (int)(screenWidth * 0.18));
        params.setMargins(0, 0, 0, 0);
        buttonUnsent.setLayoutParams(params);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.refreshoff));
        states.addState(new int[] {}, getResources().getDrawable(R.drawable.refresh));
        MainContainer.buttonRefresh.setBackgroundDrawable(states);

        states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.unsentoff));
        states.addState(new int[] {}, getResources().getDrawable(R.drawable.unsent));
        buttonUnsent.setBackgroundDrawable(states);

        MainContainer.buttonRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh runs AsyncTaskRefresh with the non-subsidized class code.
                AsyncTaskRefresh objAsyncTaskRefresh = new AsyncTaskRefresh(Constants.CC_NONSUBSIDIZED);
                objAsyncTaskRefresh.execute((Void) null);
            }
        });

        buttonUnsent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityUnsent = new Intent(MainContainer.context, ActivityUnsent.class);
                // "2" is the same value that isValid writes into saved_activty_type.
                activityUnsent.putExtra(Constants.IC_CLASS_CODE, "2");
                startActivity(activityUnsent);
            }
        });

        headerLayout.addView(imageViewHeader);
        headerLayout.addView(MainContainer.buttonRefresh);
        headerLayout.addView(buttonUnsent);
    }

    /**
     * Finds the views, loads the record, lays out the grid, sizes the fixed controls and wires the
     * listeners. occupiedHeight must be summed before addCommodities, which works out the grid
     * rows from it.
     */
    private void generateBody(){
        LinearLayout linearLayoutBody								= (LinearLayout)findViewById(R.id.linearlayout_body);
        LinearLayout.LayoutParams params                            = null;

        imageButtonPicture   								        = (ImageButton)findViewById(R.id.imagebutton_picture);
        imageButtonLocation              							= (ImageButton)findViewById(R.id.imagebutton_location);

        autoCompleteTextViewBazar   								= (AutoCompleteTextView)findViewById(R.id.autocompletetextview_bazar);

        HorizontalScrollView horizontalScrollView                   = (HorizontalScrollView)findViewById(R.id.horizontalscrollview);
        linearLayoutHorizontalGrid  								= (LinearLayout)findViewById(R.id.linearlayout_horizonalgrid);

        buttonSave   												= (Button)findViewById(R.id.button_save);
        buttonSubmit   												= (Button)findViewById(R.id.button_submit);

        // The field starts null in a new instance, so this seeds the record with the database's
        // default commodities.
        if(objClassSavedCommodity == null) {
            objClassSavedCommodity = new ClassSavedCommodity();
            objClassSavedCommodity.arrayList = MainContainer.Database.selectDefaultCommodities(Constants.AT_NONSUBSIDIZED);
        }

        // Reserves the heights of the rows other than the header and the grid. Example with width
        // 720 and height 1280: 129 + 180 + 115 + 115 + 72 = 611, which leaves 669 pixels for
        // addCommodities.
        occupiedHeight += (int)(screenWidth * 0.25);
        occupiedHeight += (int)(screenWidth * 0.16);
        occupiedHeight += (int)(screenWidth * 0.16);
        occupiedHeight += (int)(screenWidth * 0.10);

        addCommodities();

        // Compares a pixel difference with 0.05, so any positive leftover height selects 2% and
        // only a full or overfull screen keeps 1%.
        topBottomMargin = 0.01;
        if(screenHeight - occupiedHeight > (topBottomMargin * 5)) {
            topBottomMargin = 0.02;
        }

        linearLayoutBody.setPadding((int) (screenWidth * 0.03), (int) (screenWidth * topBottomMargin), (int) (screenWidth * 0.03), (int) (screenWidth * topBottomMargin));

        linearLayoutHorizontalGrid.setPadding(0, 0, 0, 0);
        horizontalScrollView.setPadding(0, 0, 0, 0);

        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.94), LayoutParams.WRAP_CONTENT);
        // The top margin is one percentage point less than the bottom margin, so with the 1%
        // setting it is zero.
        params.setMargins(0, (int)(screenWidth * (topBottomMargin - 0.01)), 0, (int)(screenWidth * topBottomMargin));
        horizontalScrollView.setLayoutParams(params);


        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.94), (int)(screenWidth * 0.15));
        params.setMargins(0, (int)(screenWidth * topBottomMargin), 0, 0);
        autoCompleteTextViewBazar.setLayoutParams(params);
        // Suggestions appear after the first character typed.
        autoCompleteTextViewBazar.setThreshold(1);
        autoCompleteTextViewBazar.setTextColor(Color.BLACK);

        // The database returns names joined by "~". Splitting with limit -1 keeps trailing empty
        // entries, so "A~B~" gives "A", "B" and "". A null or blank result gives an empty list
        // instead.
        String strBazars = MainContainer.Database.selectAllBazars();
        if(strBazars == null || strBazars.trim().length() == 0){
            arrayListBazar = new ArrayList<String>();
        }
        else{
            arrayListBazar = new ArrayList<String>(Arrays.asList(strBazars.split("~", -1)));
        }

        ArrayAdapter<String> adapterAutoCompleteTextViewBazar = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, arrayListBazar);
        autoCompleteTextViewBazar.setAdapter(adapterAutoCompleteTextViewBazar);
        autoCompleteTextViewBazar.setHint("Enter Bazar Name");
        // Shows any bazar name already held in the record.
        autoCompleteTextViewBazar.setText(objClassSavedCommodity.saved_bazar);

        // Two square buttons of 46% with a 2% gap fill 94% of the width, matching the scroll view
        // inside the 3% side padding.
        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.46), (int) (screenWidth * 0.46));
        params.setMargins(0, 0, (int)(screenWidth * 0.02), 0);
        imageButtonPicture.setLayoutParams(params);
        imageButtonPicture.setPadding(0, 0, 0, 0);

        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.46), (int) (screenWidth * 0.46));
        params.setMargins(0, 0, 0, 0);
        imageButtonLocation.setLayoutParams(params);
        imageButtonLocation.setPadding(0, 0, 0, 0);

        // Save and Submit are 46.5% wide each, with 0.5% margins on their facing sides, which also
        // totals 94%.
        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.465), (int)(screenWidth * 0.16));
        params.setMargins(0 , 0, (int)(screenWidth * 0.005), 0);
        buttonSave.setLayoutParams(params);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.save_off));
        states.addState(new int[] {}, getResources().getDrawable(R.drawable.save));
        buttonSave.setBackgroundDrawable(states);
        // Transparent text hides the button label; the drawables show both the pressed and normal
        // states.
        buttonSave.setTextColor(Color.TRANSPARENT);

        params = new LinearLayout.LayoutParams((int)(screenWidth * 0.465), (int)(screenWidth * 0.16));
        params.setMargins((int)(screenWidth * 0.005), 0, 0, 0);
        buttonSubmit.setLayoutParams(params);
        states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.submit_off));
        states.addState(new int[] {}, getResources().getDrawable(R.drawable.submit));
        buttonSubmit.setBackgroundDrawable(states);
        buttonSubmit.setTextColor(Color.TRANSPARENT);

        imageButtonLocation.setBackgroundColor(Color.TRANSPARENT);
        imageButtonLocation.setScaleType(ScaleType.FIT_XY);
        imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location));

        imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
        imageButtonPicture.setScaleType(ScaleType.FIT_XY);
        imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));

        // A record that already holds picture bytes shows them on the button straight away.
        if(objClassSavedCommodity.saved_picture != null){
            bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
            imageButtonPicture.setImageBitmap(bitmapPicture);
        }

        imageButtonPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picture, launches the camera with request code 2, which
                // onActivityResult treats as a camera result. With a picture, opens a preview of
                // it instead.
                if(objClassSavedCommodity.saved_picture == null) {
                    Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(photoCaptureIntent, 2);
                }
                else{
                    PreviewPicture(Utilities.getImage(objClassSavedCommodity.saved_picture), "Before Picture");
                }
            }
        });

        imageButtonPicture.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press so the click listener does not also fire.
            // Deleting clears only the bytes and restores the placeholder image.
            public boolean onLongClick(View v) {
                if(objClassSavedCommodity.saved_picture != null) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("Delete Picture")
                            .setMessage("Are you sure you want to delete this Picture?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    objClassSavedCommodity.saved_picture  = null;
                                    imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
                                    imageButtonPicture.setScaleType(ScaleType.FIT_XY);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                }
                return true;
            }
        });

        imageButtonLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureLocation();
            }
        });

        buttonSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                buttonSaveClicked(v);
            }
        });

        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSubmitClicked(v);
            }
        });
    }

    /**
     * Shows a progress dialog, polls the tracker on a worker thread and reports the outcome
     * through handler.
     */
    private void captureLocation(){
        progressDialog = new ProgressDialog(MainContainer.context);
        progressDialog.setMessage("Capturing Location...");
        progressDialog.show();

        new Thread() {
            public void run() {

                // The 10000 ms limit is measured with SystemClock.currentThreadTimeMillis, which
                // counts this thread's running time. The loop checks repeatedly without sleeping.
                long starttime = SystemClock.currentThreadTimeMillis();
                if(locationTracker.isLocationSet() == false)
                    locationTracker.getAccurateLocation();

                while (SystemClock.currentThreadTimeMillis() - starttime <= 10000) {
                    // A zero in either coordinate means no fix yet.
                    if(locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0) {
                        objClassSavedCommodity.saved_location = locationTracker.getLatitude() + "," + locationTracker.getLongitude();
                        break;
                    }
                }

                // An empty location after polling selects the network branch, which retries once
                // on the UI thread; otherwise the GPS branch only confirms.
                if(objClassSavedCommodity.saved_location.length() == 0)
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
     * Returns the screen to its empty state after a save. It relies on addCommodities having
     * inflated a view for every commodity, since resetCommodities uses each commodity_view.
     */
    private void resetActivity(){
        objClassSavedCommodity.resetClass();
        bitmapPicture = null;
        imageButtonPicture.setImageDrawable(getResources().getDrawable(R.drawable.picture));
        imageButtonLocation.setImageDrawable(getResources().getDrawable(R.drawable.location));
        autoCompleteTextViewBazar.setText("");
        resetCommodities();
    }

    /**
     * Copies the bazar text and type into the record, then checks in order: picture, location, and
     * at least one price above zero. The first failure sets actionMessage, posts a plain dialog
     * and returns false. The device id is read only after the first two checks pass, and only when
     * saved_imei is empty.
     */
    private boolean isValid() {
        boolean isDataValid = false;

        objClassSavedCommodity.saved_activty_type  = "2";
        objClassSavedCommodity.saved_bazar 		   = autoCompleteTextViewBazar.getText().toString().trim();

        if (objClassSavedCommodity.saved_picture == null) {
            actionMessage = "Please Take Picture to Continue";
            handler.sendEmptyMessage(0);
        }
        else if(objClassSavedCommodity.saved_location.length() == 0){
            actionMessage = "Error! Please Capture GPS Location to Proceed Further";
            handler.sendEmptyMessage(0);
        }
        else{
            if(objClassSavedCommodity.saved_imei.length() == 0) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                objClassSavedCommodity.saved_imei = tm.getDeviceId();
            }

            isDataValid = false;
            // The loop variable hides the field of the same name, so the dialog's current target
            // is left unchanged. Example: prices "0", "0", "35" give true.
            for(ClassCommodity objClassCommodity : objClassSavedCommodity.arrayList){
                if(Integer.parseInt(objClassCommodity.commodity_price) > 0){
                    isDataValid = true;
                }
            }

            if (isDataValid == false) {
                actionMessage = "Please Enter Atleast One Commodity Price to Continue";
                handler.sendEmptyMessage(0);
            }
        }

        return isDataValid;
    }

    /**
     * Saves only after isValid passes; on failure isValid has already shown its message.
     */
    private void buttonSaveClicked(final View v){
        if(isValid() == true){
            performSave(v);
        }
    }

    /**
     * Runs the database insert on a worker thread. Both outcomes set actionCode and actionMessage
     * before posting; success uses AC_RESETDATA so the screen is cleared.
     */
    private void performSave(View v){
        progressDialog = ProgressDialog.show(MainContainer.context, "Saving Activity", "Please wait...");
        Thread thread = new Thread(){
            public void run(){
                try {
                    MainContainer.Database.insertSavedCommodity(objClassSavedCommodity);
                    actionCode 				= AC_RESETDATA;
                    actionMessage 				= "Activity Saved Successfully.";
                }
                catch (Exception e) {
                    Log.e("exception", e.toString());
                    actionCode 			= AC_SHOWDIALOG;
                    actionMessage 				= "Unable to Save\nPlease Try Again";
                }

                progressDialog.dismiss();
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    private void buttonSubmitClicked(View v){
        // The internet check comes before validation, so without a connection the user sees this
        // message even when the data is incomplete. Submission is handed to AsyncTaskSubmit with
        // the record.
        if(isInternetAvailable() == true){
            if(isValid() == true){
                AsyncTaskSubmit asyncTaskSubmit = new AsyncTaskSubmit(Constants.CC_NONSUBSIDIZED, objClassSavedCommodity, null);
                asyncTaskSubmit.execute();
            }
        }
        else{
            actionMessage 	= "Error! Internet not Available. Please Connect Internet or Use Save Button to Send it Later";
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Lays the commodities into columns, each a vertical LinearLayout of minNumberRowsVertical
     * tiles. The item at index k goes to column k / rows and row k % rows.
     */
    private void addCommodities(){
        iconWidth = (int)(screenWidth * 0.35);
        // The number of whole tiles that fit vertically. In the earlier example, 669 / 252 = 2
        // rows.
        int minNumberRowsVertical = (screenHeight - occupiedHeight) / iconWidth;

        // At least one row is used. A row count of zero would make the outer loop advance by 0 and
        // never end.
        if(minNumberRowsVertical < 1)
            minNumberRowsVertical = 1;

        occupiedHeight += (iconWidth * minNumberRowsVertical);

        final LayoutInflater inflater = (LayoutInflater) MainContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearLayoutHorizontalGrid.removeAllViews();
        // Each pass builds one column. For example, five items in two rows form columns [0,1],
        // [2,3] and [4].
        for(int iLoopIndex = 0; iLoopIndex < objClassSavedCommodity.arrayList.size(); iLoopIndex = iLoopIndex + minNumberRowsVertical){
            LinearLayout linearLayoutVertical = new LinearLayout(MainContainer.context);
            linearLayoutVertical.setOrientation(LinearLayout.VERTICAL);

            linearLayoutHorizontalGrid.addView(linearLayoutVertical);

            for(int jLoopIndex = 0; jLoopIndex < minNumberRowsVertical; jLoopIndex++){
                if(iLoopIndex + jLoopIndex < objClassSavedCommodity.arrayList.size()){

                    objClassCommodity = objClassSavedCommodity.arrayList.get(iLoopIndex + jLoopIndex);
                    // Every commodity gets an inflated view, even one whose icon is missing, so
                    // setPriceAndRatingView and resetCommodities can rely on commodity_view.
                    objClassCommodity.commodity_view = inflater.inflate(R.layout.layout_icon, null);

                    LinearLayout linearLayoutView        			                = (LinearLayout) objClassCommodity.commodity_view.findViewById(R.id.icon_layout);
                    LinearLayout linearLayoutIconInformation        			    = (LinearLayout) objClassCommodity.commodity_view.findViewById(R.id.icon_information);

                    int marginBottom = 0;
                    int marginRight  = 0;

                    LinearLayout.LayoutParams paramsLinearLayoutView             = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                    // Adds a bottom gap except on the last row. Adds a right gap only if a tile
                    // exists in the same row of the next column: with five items in two rows, item
                    // 2 gets one (4 < 5) and item 3 does not.
                    if(jLoopIndex + 1 < minNumberRowsVertical)
                        marginBottom = (int) (screenWidth * 0.01);
                    if(iLoopIndex + jLoopIndex + minNumberRowsVertical < objClassSavedCommodity.arrayList.size())
                        marginRight = (int) (screenWidth * 0.01);

                    paramsLinearLayoutView.setMargins(0, 0, marginRight, marginBottom);

                    linearLayoutView.setLayoutParams(paramsLinearLayoutView);
                    linearLayoutView.setPadding(0, 0, 0, 0);

                    // Looks up the icon by resource name "icon_" + commodity_id. getIdentifier
                    // returns 0 when no such drawable exists; that tile is then not added to the
                    // column, though it is still inflated and wired.
                    int imageId = this.getResources().getIdentifier("drawable/icon_" + objClassCommodity.commodity_id, null, this.getPackageName());

                    linearLayoutIconInformation.setBackgroundColor(Color.WHITE);

                    linearLayoutView.setBackgroundResource(imageId);

                    if(imageId != 0){
                        linearLayoutVertical.addView(objClassCommodity.commodity_view);
                    }

                    // Draws the overlay for the field objClassCommodity, which was just set to
                    // this item.
                    setPriceAndRatingView();

                    // The tag carries the commodity so the click listener knows which item was
                    // tapped, because the field objClassCommodity keeps changing as the loop
                    // continues.
                    linearLayoutView.setTag(objClassSavedCommodity.arrayList.get(iLoopIndex + jLoopIndex));

                    linearLayoutView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setClickable(false);
                            objClassCommodity = (ClassCommodity) v.getTag();
                            showRatingDialog();
                            v.setClickable(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets prices and quality back to "0" and clears weights and quantity, then clears each
     * overlay. The list and views are kept, so the same tiles are reused.
     */
    private void resetCommodities(){
        for (ClassCommodity cs : objClassSavedCommodity.arrayList) {
            cs.commodity_price 						= "0";
            cs.commodity_quality 					= "0";
            cs.commodity_is_weights 				= "";
            cs.commodity_total_selling_quantity     = "";

            ((LinearLayout) cs.commodity_view.findViewById(R.id.icon_information)).removeAllViews();
            ((LinearLayout) cs.commodity_view.findViewById(R.id.icon_information)).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Rebuilds the overlay strip of the field objClassCommodity from scratch: a star background
     * for quality, plus a rupee image and the price text when the price is not "0".
     */
    private void setPriceAndRatingView(){
        LinearLayout linearLayoutIconInformation        			= (LinearLayout) objClassCommodity.commodity_view.findViewById(R.id.icon_information);
        linearLayoutIconInformation.removeAllViews();

        linearLayoutIconInformation.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutIconInformation.setGravity(Gravity.CENTER_VERTICAL);


        // No quality, or quality and price both "0", gives a transparent strip. Otherwise
        // star_<quality> is used: price "40" with quality "2" gives star_2, and price "40" with
        // quality "0" gives star_0.
        if(objClassCommodity.commodity_quality.length() > 0){
            if(objClassCommodity.commodity_quality.equals("0") && objClassCommodity.commodity_price.equals("0")){
                linearLayoutIconInformation.setBackgroundColor(Color.TRANSPARENT);
            }
            else{
                int imageId = this.getResources().getIdentifier("drawable/star_" + objClassCommodity.commodity_quality, null, this.getPackageName());
                linearLayoutIconInformation.setBackgroundResource(imageId);
            }
        }
        else{
            linearLayoutIconInformation.setBackgroundColor(Color.TRANSPARENT);
        }

        // Compared as a string. The dialog stores only "0" or the digits typed.
        if (objClassCommodity.commodity_price.equals("0") == false) {
            ImageView imageViewRupay = new ImageView(MainContainer.context);
            LinearLayout.LayoutParams paramsImageViewRupay	 = new LinearLayout.LayoutParams((int) (screenWidth * 0.09), (int) (screenWidth * 0.06));
            paramsImageViewRupay.setMargins((int) (screenWidth * 0.02), 0,  (int) (screenWidth * 0.01), 0);

            imageViewRupay.setLayoutParams(paramsImageViewRupay);
            imageViewRupay.setPadding(0, 0, 0, 0);

            imageViewRupay.setBackgroundResource(R.drawable.num_rupay);

            linearLayoutIconInformation.addView(imageViewRupay);

            TextView textView                 			                    = new TextView(MainContainer.context);

            LinearLayout.LayoutParams paramsTextView                        = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.1));
            paramsTextView.setMargins(0, 0, 0, (int) (screenWidth * 0.015));

            textView.setLayoutParams(paramsTextView);
            textView.setPadding(0, 0, 0, 0);

            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textView.setTextSize(20);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setText(objClassCommodity.commodity_price);

            linearLayoutIconInformation.addView(textView);
        }
    }

    /**
     * Builds the dialog for the field objClassCommodity, prefilled from it. Okay writes the values
     * back into the same object and redraws its tile overlay.
     */
    private void showRatingDialog(){
        final ClassRawMaterial objClassRawMaterial = MainContainer.Database.selectRawMaterial(objClassCommodity.commodity_id);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainContainer.context);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_rating, null);

        builder.setTitle("Product Information");

        LinearLayout linearLayoutDialog     = (LinearLayout)view.findViewById(R.id.dialog_linearlayout);
        TextView dialogTextViewItemName     = (TextView)view.findViewById(R.id.dialog_textview_item_name);
        TextView dialogTextView             = (TextView)view.findViewById(R.id.dialog_textview_originalprice);
        dialogEditTextPrice                 = (EditText)view.findViewById(R.id.dialog_edittext_price);
        dialogRatingBar                     = (RatingBar)view.findViewById(R.id.dialog_ratingbar);
        dialogCheckBox                      = (CheckBox)view.findViewById(R.id.dialog_checkbox);

        dialogMultiValues  = (Button)view.findViewById(R.id.dialog_multi_values);

        // A case-insensitive match on "ghee" in the item name turns on a multi-select of ghee
        // names, seeded from commodity_total_selling_quantity.
        if(objClassRawMaterial.item_Name.toLowerCase(Locale.ENGLISH).contains("ghee") == true) {
            dialogMultiValues.setVisibility(View.VISIBLE);
            multiDropDown = new SpinnerMultiDropDown(dialogMultiValues, MainContainer.Database.selectAllGheeNames());
            multiDropDown.create(objClassCommodity.commodity_total_selling_quantity);
        }
        else{
            multiDropDown = null;
        }

        dialogTextViewItemName.setText(objClassRawMaterial.item_Name);
        // The original price is shown only when it is non-blank and not "0".
        if(objClassRawMaterial.item_Price.trim().length() > 0 && objClassRawMaterial.item_Price.equals("0") == false)
            dialogTextView.setText("Original Price: Rs." + objClassRawMaterial.item_Price);
        else
            dialogTextView.setText("Original Price: Not Available");

        dialogEditTextPrice.setHint(objClassRawMaterial.item_Unit);

        linearLayoutDialog.setPadding((int)(screenWidth * 0.05), (int)(screenWidth * 0.05), (int)(screenWidth * 0.05), (int)(screenWidth * 0.05));

        // Prefills only a positive price and places the cursor at its end.
        if(objClassCommodity.commodity_price.trim().length() > 0 && Integer.parseInt(objClassCommodity.commodity_price) > 0) {
            dialogEditTextPrice.setText(objClassCommodity.commodity_price);
            dialogEditTextPrice.setSelection(objClassCommodity.commodity_price.length());
        }

        // Three whole-number stars. The stored quality string is parsed to set the current rating.
        dialogRatingBar.setNumStars(3);
        dialogRatingBar.setStepSize(1f);

        if(objClassCommodity.commodity_quality.length() > 0)
            dialogRatingBar.setRating(Integer.parseInt(objClassCommodity.commodity_quality));

        // Only "yes" checks the box. Okay writes "no" and resetCommodities writes "", and both
        // leave it unchecked.
        if(objClassCommodity.commodity_is_weights.equals("yes")){
            dialogCheckBox.setChecked(true);
        }
        else{
            dialogCheckBox.setChecked(false);
        }

        builder.setView(view);

        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String price = dialogEditTextPrice.getText().toString();
                int rating = (int)dialogRatingBar.getRating();

                // Blank or non-positive input, or input that is not a whole number of up to nine
                // digits, stores "0", which the rest of this class reads as no price entered.
                if(price.matches("\\d{1,9}") && Integer.parseInt(price) > 0)
                    objClassCommodity.commodity_price = price;
                else
                    objClassCommodity.commodity_price = "0";

                // The rating is truncated to an int. Zero stars are stored as "0", which together
                // with price "0" counts as an empty tile.
                if(rating > 0)
                    objClassCommodity.commodity_quality = rating + "";
                else
                    objClassCommodity.commodity_quality = "0";

                if(dialogCheckBox.isChecked() == true){
                    objClassCommodity.commodity_is_weights = "yes";
                }
                else{
                    objClassCommodity.commodity_is_weights = "no";
                }

                // Only ghee dialogs update the quantity; other items keep the value they had.
                if(multiDropDown != null) {
                    objClassCommodity.commodity_total_selling_quantity = multiDropDown.getSelectedValues();
                }

                setPriceAndRatingView();
                Toast.makeText(getApplicationContext(), "Information Updated Successfully", Toast.LENGTH_SHORT).show();
            }
        })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        builder.create();

        builder.show();
    }

    /**
     * Shows the bitmap stretched to fill the preview view, with the background blurred behind the
     * dialog.
     */
    private void PreviewPicture(Bitmap photo,String title) {
        Dialog previewDialog = new Dialog(this);
        previewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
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
     * Acts only on RESULT_OK. A successful branch stores the picture bytes in the record and
     * refreshes the picture button.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap pictureTaken = BitmapFactory.decodeFile(picturePath, options);
                Bitmap resized = Bitmap.createScaledBitmap(pictureTaken,(pictureTaken.getWidth()/2),(pictureTaken.getHeight()/2), false);
                objClassSavedCommodity.saved_picture  = Utilities.getBytes(resized , picturePath);
                bitmapPicture = Utilities.getImage(objClassSavedCommodity.saved_picture);
            }
            else if (requestCode != 1 && data != null) {
                Bitmap photo = null;
                try {

                    photo = (Bitmap) data.getExtras().get("data");


                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(photo,photo.getWidth()*2,photo.getHeight()*2, true);

                    DateFormat dateFormat = DateFormat
                            .getDateTimeInstance();
                    String date = dateFormat.format(Calendar.getInstance()
                            .getTime()).replaceAll(" ", "").replaceAll(":",
                            "").replaceAll(",", "");
                    String filename = date + ".jpg";
                    File sdCardDirectory = Environment.getExternalStorageDirectory();
                    File image = new File(sdCardDirectory, filename);
                    FileOutputStream out = new FileOutputStream(image);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    String imageUrl = Uri.fromFile(image).getPath();

                    objClassSavedCommodity.saved_picture 	= Utilities.getBytes(resizedBitmap, imageUrl);

                    bitmapPicture  = Utilities.getImage(objClassSavedCommodity.saved_picture);
                }
                catch (Exception e) {
                    // Any failure shows a dialog and returns before the picture button is updated.
                    ShowDialog("Unable to Save Picture\nPlease Try Again", MainContainer.context);
                    return;
                }
            }
            // Shows the new picture on the button, then decodes bitmapPicture again from the
            // stored bytes.
            imageButtonPicture.setBackgroundColor(Color.TRANSPARENT);
            imageButtonPicture.setScaleType(ScaleType.FIT_XY);
            imageButtonPicture.setImageBitmap(bitmapPicture);
            bitmapPicture  = Utilities.getImage(objClassSavedCommodity.saved_picture);
        }

    }

    /**
     * The dialog cannot be cancelled, so only Okay closes it. Okay reads actionCode when tapped:
     * AC_FINISH_NO_DATA closes the activity. It then always restores AC_SHOWDIALOG and an empty
     * message.
     */
    void ShowDialog(String strMessage, Context context){
        new AlertDialog.Builder(context)
                .setMessage(strMessage)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actionCode) {
                            case AC_FINISH_NO_DATA:
                                finish();
                                break;
                        }
                        actionCode = AC_SHOWDIALOG;
                        actionMessage	= "";
                    }
                })
                .setCancelable(false)
                .show();
    }
}
