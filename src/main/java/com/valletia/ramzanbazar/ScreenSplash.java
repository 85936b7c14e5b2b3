/*
 * Splash activity that checks connectivity, then on a worker thread posts the device ID and any
 * known district to the server's items endpoint and stores the returned bazars and items in the
 * shared database. The worker does not return a result; it leaves an action code in ResponseAction
 * and text in ResponseMessage, then wakes a main-thread Handler that switches on that code. The
 * handler opens the home page, shows an error with Retry or Exit, or asks for a district. Choosing
 * a district sets MainContainer.districtID to the spinner position and runs the whole load again.
 * Dialog buttons also read ResponseAction when clicked, and most reset it to AC_SHOW_DIALOG with
 * an empty message afterwards.
 */
package com.valletia.ramzanbazar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.MainContainer;
import com.valletia.ramzanbazar.model.ClassRawMaterial;
import com.valletia.ramzanbazar.model.ClassUserDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSplash extends Activity {

	// Local Variables
	private int screenWidth= 0;
	private int screenHeight = 0;
	/**
	 * Holds one of the AC_ codes below. The worker thread and the dialog callbacks write it; the
	 * handler and ShowDialog's Okay button read it to pick the next step. Its starting value 0
	 * equals AC_SHOW_DIALOG.
	 */
	private int ResponseAction = 0;
	private String ResponseMessage = "";
	
	/**
	 * Loaded from the database only when the district prompt is about to be shown.
	 */
	ClassUserDetails objectUserDetails = null;
	
	/**
	 * The list index is used directly as the district ID. Position 0 is a placeholder that the
	 * Okay button rejects, and picking "Attock" (index 2) sets districtID to 2, so reordering or
	 * inserting entries changes the IDs sent to the server.
	 */
	ArrayList<String> arrayListDistricts = new ArrayList<String>(Arrays.asList("Select District",
																				"Lahore",
																				"Attock",
																				"Bhakkar",
																				"Khushab",
																				"Mianwali",
																				"Okara",
																				"Bahawalnagar",
																				"Bahawalpur",
																				"Rahim Yar Khan",
																				"D G Khan",
																				"Layyah",
																				"Muzaffargarh",
																				"Rajanpur",
																				"Faisalabad",
																				"Jhang",
																				"Toba Tek Singh",
																				"Gujranwala",
																				"Gujrat ",
																				"Hafizabad",
																				"Mandi Baha ud din",
																				"Narowal",
																				"Sialkot",
																				"Kasur",
																				"Sheikhupura",
																				"Nankana Sahib",
																				"Khanewal",
																				"Lodhran",
																				"Multan",
																				"Pakpattan",
																				"Sahiwal",
																				"Vehari",
																				"Chakwal",
																				"Jhelum",
																				"Rawalpindi",
																				"Sargodha",
																				"Chiniot"));
	/**
	 * Replaced each time the district dialog is built; the Okay listener reads whichever spinner
	 * was built last.
	 */
	private Spinner spinnerDistrict = null;
	
	// Action Codes 
	private final int AC_SHOW_DIALOG = 0;
	private final int AC_ASK_DISTRICT = 1;
	private final int AC_SYNC_SUCCESS= 2;	
	private final int AC_SYNC_SUCCESS_NO_DATA= 3;
	private final int AC_SYNC_ERROR = 4;
	private final int AC_SYNC_EXCEPTION = 5;
	private final int AC_INTERNET = 6;
	private final int AC_SHOW_DIALOG_DISTRICT = 7;
	
	// Standard Activity Methods
	@Override
	protected void onResume() {	     	
	     super.onResume();

	     // Dialogs in this class are built on MainContainer.context, so it is pointed back at this
	     // activity whenever it returns to the foreground.
	     MainContainer.activity = this;
	     MainContainer.context = this;	     
	}
	
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_splashscreen);
		
		initApplication();
	}
	
	// Local Methods
	private void initApplication(){
		
		MainContainer.activity = this;
	     MainContainer.context = this;
		
		// Copied from the shared container and used only to size the district dialog's padding and
		// margins.
		screenWidth= MainContainer.screenWidth;
		screenHeight = MainContainer.screenHeight;
		
		loadPage();	
	}
	
	private void loadPage(){
		if(MainContainer.isInternetAvailable()){
			
			// Network work runs off the main thread. The outcome is passed back only through the
			// two response fields, and the empty message just wakes the handler.
			Thread threadInitialState = new Thread(){
				
				public void run(){
					
					try{
						performSync();
						
						// Only a nonzero district overrides the code set by performSync: success
						// if the database reports it is initialized, otherwise an error. When
						// districtID is 0 (district prompt, no data, or failed status),
						// performSync's code stands.
						if(MainContainer.districtID != 0){
							
							if(MainContainer.Database.isApplicationInitialized())
								ResponseAction = AC_SYNC_SUCCESS;
							else
								ResponseAction = AC_SYNC_ERROR;								
						}
						
					} catch (Exception e) {
						// Network, JSON and number-format failures all end here as
						// AC_SYNC_EXCEPTION; the handler later replaces the message with its own
						// generic text.
						Log.e("Exception",e.toString());
						ResponseMessage = "Something Went Wrong. Please Try Again Later";
						ResponseAction = AC_SYNC_EXCEPTION;
					}
					// Sent on both the success and the failure path, so the handler runs once for
					// every load.
					handler.sendEmptyMessage(0);
				}
			}; threadInitialState.start();
		}else{
			ResponseAction = AC_INTERNET;
			handler.sendEmptyMessage(0);			
		}
	}

	private void performSync() throws Exception { 
		
		try{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			
			String url = Constants.SERVER_ADDRESS + "/RamzanPriceControl/APIs/GetItemsInfoAPI.aspx";
			
			HttpPost httpPost=new HttpPost(url);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getConnectionManager();				
			HttpParams params = httpclient.getParams();
			// Socket read timeout in milliseconds: 160000 ms is 160 seconds.
			params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 160000);
			
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			mpEntity.addPart("IMEI_No",new StringBody(telephonyManager.getDeviceId()));
			
			// On a first run districtID is 0, so no District_ID part is sent and the server's
			// reply decides the district.
			if(MainContainer.districtID > 0)
				mpEntity.addPart("District_ID",new StringBody(MainContainer.districtID+""));
			
			httpPost.setEntity(mpEntity);
			
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
	       InputStream is = entity.getContent();
	       // The body is decoded as ISO-8859-1. Each line, including the first one read
	       // separately, is appended with a trailing newline before the text is parsed as one JSON
	       // object.
	       BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	       StringBuilder sb = new StringBuilder();
	       sb.append(reader.readLine() + "\n");
				        
	       String line="0";
	       while ((line = reader.readLine()) != null) {
	    	   sb.append(line + "\n");
	       }
	       is.close();
	       String resulted = sb.toString();
	       
	       JSONObject json_data = new JSONObject(resulted);
	       	ResponseMessage = json_data.getString("Message");
	       
	       // Status is compared as the string "true". Message is read before this branch, so it is
	       // available on both paths.
	       if(json_data.getString("Status").equals("true")){
	    	   	// Stored data is cleared before the new bazars and items are inserted, so rows
	    	   	// from an earlier sync are not kept alongside new ones.
	    	   	MainContainer.Database.resetData();
	    	   	// Falls back to the current districtID when the reply has no District_ID. For
	    	   	// example, "14" sets districtID to 14, while a blank value leads to the district
	    	   	// prompt. A non-numeric value throws, which clears the database and ends as
	    	   	// AC_SYNC_EXCEPTION.
	    	   	String District_ID = json_data.has("District_ID") ? json_data.getString("District_ID") : MainContainer.districtID+"";
	    	   	if (District_ID.trim().length() > 0) {
					MainContainer.districtID = Integer.parseInt(District_ID);
				if (MainContainer.districtID > 0) {
					String Department_ID = json_data.has("Department_ID") ? json_data.getString("Department_ID") : "",
							Department_Name = json_data.has("Department_Name") ? json_data.getString("Department_Name") : "";
					String jsonResult = json_data.getString("Bazars");
					populateUserDetails(jsonResult, Department_ID, Department_Name);
					jsonResult = json_data.getString("Items");
					populateRawMaterial(jsonResult);
					ResponseAction = AC_SHOW_DIALOG;
										
				} else {
					MainContainer.districtID = 0;
					ResponseAction = AC_ASK_DISTRICT;
				}
	    	   	}
	    	   	else
	    	   	{
	    	   		MainContainer.districtID = 0;
					ResponseAction = AC_ASK_DISTRICT;
	    	   	}
			} else {
				// On a failed status, the message text picks the outcome: "district not found"
				// asks for a district, "no record found" clears the data, and anything else
				// becomes an exception.
				MainContainer.districtID = 0;
				if(ResponseMessage.toLowerCase(Locale.ENGLISH).contains("district not found"))
					ResponseAction = AC_ASK_DISTRICT;
				else if(ResponseMessage.toLowerCase(Locale.ENGLISH).contains("no record found"))
				{
					ResponseMessage = "No Item Found";
					ResponseAction = AC_SYNC_ERROR;
					MainContainer.Database.resetData();		
					// This last assignment is the one that takes effect, so the home page opens
					// with the sync flag set to false.
					ResponseAction = AC_SYNC_SUCCESS_NO_DATA;
				}
				else
				ResponseAction = AC_SYNC_EXCEPTION;
			}		
	       
		}catch(Exception e){
			// Clears anything partly inserted before rethrowing to the worker thread's catch.
			MainContainer.Database.resetData();
			throw e;
		}
	}
	
	/**
	 * Stores one user-details row whose bazar list joins every Bazar_Name with "~". For example,
	 * names " A " and "B" give "A~B", and an empty array gives "".
	 */
	private void populateUserDetails(String jsonResult, String Department_ID, String Department_Name) throws JSONException{
		JSONArray jArray = new JSONArray(jsonResult);
		
		ClassUserDetails object = new ClassUserDetails();
		object.Department_ID = Department_ID;
		object.Department_Name = Department_Name;
		
		String listBazar = "";		
		
		for(int i=0; i< jArray.length();i++){
			JSONObject jsonObject = jArray.getJSONObject(i);
			listBazar += jsonObject.getString("Bazar_Name").trim()+"~";
		}
		// Drops the trailing "~" left by the loop.
		object.Bazar_List = listBazar.length() > 0 ? listBazar.substring(0,listBazar.length()-1) : "";
		MainContainer.Database.insertUserDetails(object);
	}
	
	/**
	 * Inserts one row per item. The name is split at the first "(", so "Sugar (1 kg)" gives name
	 * "Sugar" and unit "1 kg".
	 */
	private void populateRawMaterial(String jsonResult) throws JSONException{
		JSONArray jArray = new JSONArray(jsonResult);
		
		for(int i=0; i< jArray.length();i++){
			JSONObject jsonObject = jArray.getJSONObject(i);
			
			ClassRawMaterial object = new ClassRawMaterial();
			object.ItemID = jsonObject.getString("Item_ID").trim();
			String item = jsonObject.getString("Item_Name").trim();
			object.item_Price = jsonObject.getString("Item_Price").trim();
			object.item_Type = "";
			// A name without a bracketed unit is kept whole, with an empty unit.
			object.item_Name = item.indexOf("(") < 0 ? item : item.substring(0, item.indexOf("(")).trim();
			// A missing ")" makes indexOf return -1, which is below the "(" index, so "Rice (5kg"
			// gets unit "" and name "Rice".
			object.item_Unit = item.indexOf("(") < 0 || item.indexOf(")") < item.indexOf("(") ? "" : item.substring(item.indexOf("(")+1,item.indexOf(")")).trim();
			
			MainContainer.Database.insertRawMaterial(object);
		}		
	}
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main looper and can show dialogs and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override public void handleMessage(Message msg){
			// Switches on the shared field; the message's own content is ignored.
			switch(ResponseAction){
			case AC_SHOW_DIALOG:{
				ShowDialog(ResponseMessage, MainContainer.context);
				break;
			}
			case AC_ASK_DISTRICT:{
				// districtID is forced to 0 so a blank or zero district from the server is never
				// sent back.
				objectUserDetails = MainContainer.Database.selectDefaultUserDetails();
				MainContainer.districtID = 0; 
				showDistrictDialog();
				break;
			}
			case AC_SHOW_DIALOG_DISTRICT:{
				showDistrictDialog();
				break;
			}
			// Falls through into AC_SYNC_ERROR after replacing the message, so server text is
			// never shown for exceptions.
			case AC_SYNC_EXCEPTION:
				ResponseMessage =  "Something went wrong. Please try again later!";
			case AC_SYNC_ERROR:{
				if(ResponseMessage.trim().length()==0)
					ResponseMessage = "Something went wrong. Please try again later!";
				new AlertDialog.Builder(MainContainer.context)
				.setTitle("Error")
				.setMessage(ResponseMessage)
				.setCancelable(false)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						// Retry resets the shared state and repeats the connectivity check and the
						// sync.
						ResponseAction = AC_SHOW_DIALOG;
						ResponseMessage = "";
						loadPage();
					}
				}) 
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ResponseAction = AC_SHOW_DIALOG;
						ResponseMessage = "";
						finish();
					}
				}) 
				.show();
				break;
			}
			case AC_SYNC_SUCCESS_NO_DATA: {
				Intent intent = new Intent(ScreenSplash.this, ActivityHomePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Only the no-data path passes this extra; the success path below starts the same
				// activity without it.
				intent.putExtra(Constants.IC_SYNC_APP, Constants.IV_SYNC_APP_FALSE);
				startActivity(intent);
				finish();
				break;
		}
			case AC_SYNC_SUCCESS:{
				Intent intent = new Intent(ScreenSplash.this, ActivityHomePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
			case AC_INTERNET:{
				// ResponseAction is still AC_INTERNET here, so the Okay button in ShowDialog
				// finishes the activity.
				ShowDialog("Error! Internet not available. Please Connect to internet and Try Again", MainContainer.context);
				break;
			}
			default:{
				ShowDialog(ResponseMessage, MainContainer.context);
			}
			}			
		}
	};

	/**
	 * Builds the district picker on the shared context. Padding is 5% of screen width and the
	 * spinner margins are 2% of screen height; for example, a width of 720 gives 36 px of padding.
	 */
	private void showDistrictDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainContainer.context);
		View view = getLayoutInflater().inflate(R.layout.layout_dialog_district, null);
		builder.setTitle("District Information");
		
		LinearLayout linearLayoutDialog = (LinearLayout)view.findViewById(R.id.dialog_linearlayout);
		linearLayoutDialog.setPadding((int)(screenWidth*0.05),(int)(screenWidth*0.05),(int)(screenWidth*0.05),(int)(screenWidth*0.05));
		
		spinnerDistrict = (Spinner)view.findViewById(R.id.spinner_districts);
		LinearLayout.LayoutParams paramsSpinnerDistrict = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsSpinnerDistrict.setMargins(0, (int)(screenHeight*0.02), 0, (int)(screenHeight*0.02));
		spinnerDistrict.setLayoutParams(paramsSpinnerDistrict);
		ArrayAdapter<String> arrayAdapterSpinner = new ArrayAdapter<String> (MainContainer.context,android.R.layout.simple_spinner_item,arrayListDistricts);
		arrayAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDistrict.setAdapter(arrayAdapterSpinner);
		arrayAdapterSpinner.notifyDataSetChanged();
		
		builder.setView(view);
		builder.setCancelable(false);
		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				
				// Shows a message and sets AC_SHOW_DIALOG_DISTRICT so that the message's Okay
				// button reopens this picker.
				if(spinnerDistrict.getSelectedItemPosition() == 0){
					ShowDialog("Please Select your District to Continue", MainContainer.context);
					ResponseAction = AC_SHOW_DIALOG_DISTRICT;
				}	
				else{
					// The spinner position becomes the district ID that the next load sends as
					// District_ID.
					MainContainer.districtID = spinnerDistrict.getSelectedItemPosition();
					loadPage();
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Asks for confirmation. Yes clears stored data and finishes; No rebuilds the
				// picker, because this dialog has already closed.
				new AlertDialog.Builder(MainContainer.context)
				.setTitle("Exit Activity")
				 .setMessage("Are you sure you want to Exit?")
				 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  MainContainer.Database.resetData();
				    	  dialog.dismiss();
				    	  finish();
				      }
				 })
				 .setNegativeButton("No", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  showDistrictDialog();
				      }
				 })
				 .show();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * The Okay button's action depends on ResponseAction at click time. The district code reopens
	 * the picker; the success, error, exception and internet codes finish the activity; any other
	 * code only closes the dialog. The state is reset afterwards in every case.
	 */
	void ShowDialog(String strMessage, Context context) {
		new AlertDialog.Builder(context).setMessage(strMessage)
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (ResponseAction) {
						case AC_SHOW_DIALOG_DISTRICT:
							showDistrictDialog();
							break;
						case AC_SYNC_SUCCESS:
						case AC_SYNC_ERROR:
						case AC_SYNC_EXCEPTION:
						case AC_INTERNET:
							finish();
						}
						ResponseMessage = "";
						ResponseAction = AC_SHOW_DIALOG;

					}
				}).show();
	}	
}
