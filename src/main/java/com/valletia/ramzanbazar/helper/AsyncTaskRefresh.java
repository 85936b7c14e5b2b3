/*
 * Refreshes the locally stored bazar and item data from the server on a background thread. The
 * refresh button is disabled in the constructor, and in this class it is turned back on only by
 * the result dialog's Okay button. doInBackground checks connectivity and runs performRefresh.
 * performRefresh posts the IMEI and, when known, the district ID, then applies the JSON reply
 * inside one database transaction and records the outcome in responseAction and responseMessage.
 * onPostExecute then wakes the handler, which turns responseAction into a dialog. On Okay, the
 * activity chosen by classCode is restarted for some outcomes.
 */
package com.valletia.ramzanbazar.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valletia.ramzanbazar.ActivityNonSubsidized;
import com.valletia.ramzanbazar.ActivitySellingQuantity;
import com.valletia.ramzanbazar.ActivitySubsidized;
import com.valletia.ramzanbazar.ActivityUnsent;
import com.valletia.ramzanbazar.ActivityUtilityStore;
import com.valletia.ramzanbazar.model.ClassRawMaterial;
import com.valletia.ramzanbazar.model.ClassUserDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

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

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class AsyncTaskRefresh extends AsyncTask<Void, Void, Void> {

	private ProgressDialog progressDialog = null;
	// Filled from the server's Message field. The handler replaces it with fixed text for every
	// outcome except RA_SHOWDIALOG and RA_RESETDATA.
	private String responseMessage = null;
	// Outcome code shared between the background thread, the handler and the dialog.
	// RA_REFRESH_EXCEPTION (4) and the initial -1 have no handler case, so both show the generic
	// default message.
	private int responseAction = -1, classCode = 0;
	// The Okay button resets responseAction to RA_SHOWDIALOG after each dialog.
	private final int RA_SHOWDIALOG = 0, RA_INTERNET = 1;
	public final int RA_REFRESH_SUCCESS = 2, RA_REFRESH_ERROR = 3,
			RA_REFRESH_EXCEPTION = 4;
	private final int RA_RESETDATA = 5;
	
	// Disabling the button here means it is already off before execute is called, which blocks a
	// second refresh while this one is pending.
	public AsyncTaskRefresh(int classCode) {
		this.classCode = classCode;
		MainContainer.buttonRefresh.setEnabled(false);
	}

	// Created when the task is constructed, so it runs on that thread's looper. It ignores the
	// message itself and switches on responseAction as set by doInBackground.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (responseAction) {
			case RA_SHOWDIALOG:
				showMessage(responseMessage);
				break;
			case RA_REFRESH_SUCCESS:
				responseMessage = "Successfully Synced";
				showMessage(responseMessage);
				break;
			case RA_REFRESH_ERROR:
				responseMessage = "Error During Syncing Application. Please Try Again Later";
				showMessage(responseMessage);
				break;
			case RA_RESETDATA:
				showMessage(responseMessage);
				break;
			case RA_INTERNET:
				responseMessage = "Error! Internet not available. Please Connect to Internet and Try Again";
				showMessage(responseMessage);
				break;
			default:
				responseMessage = "Something Went Wrong\nPlease Try Again Later ";
				showMessage(responseMessage);
				break;
			}
		}
	};

	// If building the dialog fails, progressDialog stays null. Dismiss in onPostExecute then
	// throws after the handler message is already queued, and that exception is only logged, so
	// the result dialog still appears.
	@Override
	protected void onPreExecute() {
		try {
			progressDialog = new ProgressDialog(MainContainer.context);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Syncing Application");
			progressDialog.setMessage("Please Wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		} catch (Exception e) {
			Log.e("Exception", getClass().getName() + ":- " + e.getMessage());
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Without a connection nothing is sent and the stored data is left as it was.
			if (MainContainer.isInternetAvailable()) {
				performRefresh();
			} else
				responseAction = RA_INTERNET;
		} catch (Exception e) {
			// performRefresh rolls back and rethrows, so any network, JSON or number error ends up
			// here.
			responseAction = RA_REFRESH_EXCEPTION;
			Log.e("Exception", getClass().getName() + ":- " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// The message's what value is unused; the handler reads responseAction. The dialog is
			// built on a later loop pass, after dismiss has run.
			handler.sendEmptyMessage(0);
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.e("Exception", getClass().getName() + ":- " + e.getMessage());
		}
	}
	
	// Maps classCode to an activity, starts it with CLEAR_TOP and finishes the current one so the
	// screen reloads the refreshed data. An unknown code returns without restarting anything.
	private void restartActivity()
	{
		Intent intent = null;
		switch (classCode) {
		case Constants.CC_SUBSIDIZED:
			intent = new Intent(MainContainer.activity, ActivitySubsidized.class);
			break;
		case Constants.CC_NONSUBSIDIZED:
			intent = new Intent(MainContainer.activity, ActivityNonSubsidized.class);
			break;
		case Constants.CC_UTILITY_STORE:
			intent = new Intent(MainContainer.activity, ActivityUtilityStore.class);
			break;
		case Constants.CC_SELLING_QUANTITY:
			intent = new Intent(MainContainer.activity, ActivitySellingQuantity.class);
			break;
		case Constants.CC_UNSENT_ACTIVTY:
			intent = new Intent(MainContainer.activity, ActivityUnsent.class);
			break;
		default:
			return;
		}
		if (null != intent) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainContainer.activity.startActivity(intent);
			MainContainer.activity.finish();
		}
	}
	
	private void showMessage(String message)
	{
		showDialog(message);
	}
	
	// The dialog is not cancelable, so only Okay closes it. Okay reads responseAction at click
	// time: success, error and reset restart the screen, while the internet and exception outcomes
	// stay on the current screen.
	private void showDialog(String message)
	{
		new AlertDialog.Builder(MainContainer.context).setMessage(message).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (responseAction) {
				case RA_REFRESH_SUCCESS:
				case RA_REFRESH_ERROR:
				case RA_RESETDATA:
					restartActivity();
					break;
				default:
					break;
				}
				// Clears the shared state and re-enables refresh so the next run starts fresh.
				responseAction = RA_SHOWDIALOG;
				responseMessage = "";
				MainContainer.buttonRefresh.setEnabled(true);
			}
		}).setCancelable(false).show();
	}
	
	@SuppressWarnings("deprecation")
	private void performRefresh() throws Exception
	{
		String districtID, Department_ID, Department_Name, jsonResult, resulted;	
		try {
			TelephonyManager telephonyManager = (TelephonyManager) MainContainer.context.getSystemService(Context.TELEPHONY_SERVICE);
			
			HttpPost httpPost = new HttpPost(Constants.SERVER_ADDRESS + "/RamzanPriceControl/APIs/GetItemsInfoAPI.aspx");
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getConnectionManager();
			HttpParams httpParams = httpclient.getParams();
		    // 160000 ms is a 160-second read timeout on the socket.
		    httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 160000); //Timeout Limit
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("IMEI_No", new StringBody(telephonyManager.getDeviceId()));
			// After a reset districtID is 0, so the server receives only the IMEI and decides the
			// district itself.
			if(MainContainer.districtID > 0)
				multipartEntity.addPart("District_ID", new StringBody(""+MainContainer.districtID));
			httpPost.setEntity(multipartEntity);
	        HttpResponse response = httpclient.execute(httpPost);
	        HttpEntity entity = response.getEntity();
	        InputStream is = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	        StringBuilder sb = new StringBuilder();
	        // With an empty body, readLine returns null and the text becomes "null\n". JSONObject
	        // rejects that, so the refresh ends as an exception.
	        sb.append(reader.readLine() + "\n");
	        for (String line = null; (line = reader.readLine()) != null;)
                sb.append(line + "\n");
            is.close();	
            resulted = sb.toString();
            JSONObject json_data = new JSONObject(resulted);
               
            // Status is compared as the literal string "true". Any other value skips the
            // transaction, so stored rows are kept and only the district is cleared.
            if(json_data.getString("Status").equals("true"))
            {
            	// The reset and the new rows are kept only together: a parse error below rolls
            	// both back, so the earlier data stays.
            	MainContainer.Database.beginTransaction();
            	MainContainer.Database.resetData();
	            // A missing District_ID is treated as "100". A non-numeric value makes parseInt
	            // throw, which rolls everything back.
	            if(json_data.has("District_ID"))
	            	districtID = json_data.getString("District_ID");
	            else
	            	districtID = "100";
	            if(districtID.trim().length() > 0)
	            {
	            	MainContainer.districtID = Integer.parseInt(districtID);
		            // A district of 0 or less commits the emptied tables and reports RA_RESETDATA
		            // with the server's message.
		            if(MainContainer.districtID > 0)
		            {
		            	// A missing Department_ID is also treated as "100". A blank value or "0"
		            	// gives RA_REFRESH_ERROR, yet the reset is still committed at
		            	// endTransaction(true) below.
		            	if(json_data.has("Department_ID"))
			            	Department_ID = json_data.getString("Department_ID");
			            else
			            	Department_ID = "100";
			            	
			            if(json_data.has("Department_Name"))
			            	Department_Name = json_data.getString("Department_Name");
			            else
			            	Department_Name = "";
			            	
		            	if(Department_ID.trim().length() > 0 && !Department_ID.equals("0"))
		            	{	
		                	// Bazars and Items are taken as JSON text and reparsed by the populate
		                	// methods. A missing key throws and rolls the reset back.
		                	jsonResult = json_data.getString("Bazars");
		                	populateUserDetails(jsonResult, Department_ID, Department_Name);
		                	
		                	jsonResult = json_data.getString("Items");
		                	populateRawMaterial(jsonResult);
		                	
		                	responseAction = RA_REFRESH_SUCCESS;
		            	}
		            	else
		            		responseAction = RA_REFRESH_ERROR;
		            }
		            else
		            {
		            	MainContainer.districtID = 0;
		            	responseAction = RA_RESETDATA;
		            }
	            }
	            else
	            {
	            	MainContainer.districtID = 0;
	            	responseAction = RA_RESETDATA;
	            }
	            // Commits on every path inside the Status-true branch, including the error and
	            // district-reset outcomes.
	            MainContainer.Database.endTransaction(true);
            }
            else
            {
            	MainContainer.districtID = 0;
            	responseAction = RA_RESETDATA;
            }
            	
            // Message is required: if it is absent, getString throws and the outcome becomes
            // RA_REFRESH_EXCEPTION. Its text is shown only for RA_RESETDATA.
            responseMessage = json_data.getString("Message");
               		
		} catch (Exception e) {
			// Rolls back, then rethrows so doInBackground records the exception outcome.
			MainContainer.Database.endTransaction(false);
			throw e;
		}
	}
	
	// Stores a single user-details row. The department values come from the reply, and all bazar
	// names are joined with "~". For example, [" A ", "B"] builds "A~B~", and the final "~" is cut
	// to give "A~B". An empty array gives "".
	private void populateUserDetails(String jsonResult, String Department_ID, String Department_Name) throws JSONException
	{
		JSONArray jArray = new JSONArray(jsonResult);
		JSONObject jsonObject;
		ClassUserDetails object = new ClassUserDetails();
		object.Department_ID = Department_ID;
		object.Department_Name = Department_Name;
		String listBazar = "";
		
        for (int i = 0; i < jArray.length(); i++)
        {
            jsonObject = jArray.getJSONObject(i);
            listBazar = listBazar + jsonObject.getString("Bazar_Name").trim() + "~";
        }
        
        object.Bazar_List = listBazar.length() > 0 ? listBazar.substring(0, listBazar.length()-1) : "";
    	MainContainer.Database.insertUserDetails(object);
	}
	
	// Inserts one raw-material row per element of the Items array. Item_Type is always stored
	// empty.
	private void populateRawMaterial(String jsonResult) throws JSONException
	{
		JSONArray jArray = new JSONArray(jsonResult);
		JSONObject jsonObject;
		String item;
		
        for (int i = 0; i < jArray.length(); i++)
        {
            jsonObject = jArray.getJSONObject(i);
            
            ClassRawMaterial object = new ClassRawMaterial();
            object.ItemID = jsonObject.getString("Item_ID").trim();
        	item = jsonObject.getString("Item_Name").trim();
        	object.item_Price = jsonObject.getString("Item_Price").trim();
        	object.item_Type = "";
	        // A name without a bracketed unit is kept whole, with an empty unit.
	        object.item_Name = item.indexOf("(") < 0 ? item : item.substring(0, item.indexOf("(")).trim();
	        // "Sugar (1 kg)" gives name "Sugar" and unit "1 kg". If ")" is missing or comes before
	        // "(", its index is lower, so the unit is "".
	        object.item_Unit = item.indexOf("(") < 0 || item.indexOf(")") < item.indexOf("(") ? "" : item.substring(item.indexOf("(")+1, item.indexOf(")")).trim();
	        MainContainer.Database.insertRawMaterial(object);
        }
	}
}
