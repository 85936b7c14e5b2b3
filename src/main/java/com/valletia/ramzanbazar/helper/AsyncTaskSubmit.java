/*
 * Sends one saved field activity to the server and handles the reply. The no-argument execute asks
 * for confirmation first, and only Yes starts the AsyncTask. performSubmit builds a multipart POST
 * from objectSaved with common fields plus a payload that depends on the activity type: pictures
 * for "3", commodity JSON for "1", "2" and "4". parseAPIResponse sets responseAction from the
 * reply. The handler shows the result, and the Okay button either removes or stores the record
 * locally and may restart the screen chosen by classCode.
 */
package com.valletia.ramzanbazar.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valletia.ramzanbazar.ActivityNonSubsidized;
import com.valletia.ramzanbazar.ActivitySellingQuantity;
import com.valletia.ramzanbazar.ActivitySubsidized;
import com.valletia.ramzanbazar.ActivityUtilityStore;
import com.valletia.ramzanbazar.model.ClassCommodity;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class AsyncTaskSubmit extends AsyncTask<Void, Void, Void> 
{
	private ProgressDialog progressDialog = null;
	private String responseMessage = null;
	private int responseAction = -1, classCode = 0;
	// Maps 0-based indices to picture file paths. The upload loop fetches keys 0 to size-1, so the
	// keys must be contiguous from 0.
	private Hashtable<Integer, String> pathHashtable = null;
	// Supplies every field sent. After success or failure it is also the record that is deleted
	// from, or stored in, the local database.
	private ClassSavedCommodity objectSaved = null;
	private final int RA_SHOWDIALOG = 0, RA_INTERNET = 1;
	public final int RA_SUBMIT_SUCCESS = 2, RA_SUBMIT_ERROR = 3,
			RA_SUBMIT_EXCEPTION = 4;
	private final int RA_RESETDATA = 5;
	
	public AsyncTaskSubmit(int classCode, ClassSavedCommodity objectSaved, Hashtable<Integer, String> pathHashtable) {
		this.classCode = classCode;
		this.objectSaved = objectSaved;
		this.pathHashtable = pathHashtable;
	}

	// Reads responseAction rather than the message. The success, error, exception and internet
	// outcomes replace the server's text with fixed messages.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (responseAction) {
			case RA_SHOWDIALOG:
				showMessage(responseMessage);
				break;
			case RA_SUBMIT_SUCCESS:
				responseMessage = "Information Successfully Sent";
				showMessage(responseMessage);
				break;
			case RA_SUBMIT_ERROR:
				responseMessage = "Error During Sending Information\nPlease Try Again Later";
				showMessage(responseMessage);
				break;
			case RA_SUBMIT_EXCEPTION:
				responseMessage = "Something Went Wrong\nPlease Try Again Later ";
				showMessage(responseMessage);
				break;
			case RA_INTERNET:
				responseMessage = "Error! Internet not available. Please Connect to Internet and Try Again";
				showMessage(responseMessage);
				break;
				
			case RA_RESETDATA:
				showMessage(responseMessage);
				break;
			default:
				responseMessage = "Something Went Wrong\nPlease Try Again Later ";
				showMessage(responseMessage);
				break;
			}
		}
	};

	// Overloads AsyncTask.execute. The Yes button calls the varargs version with a single null
	// parameter, and No closes the dialog without running the task.
	public void execute() 
	{
		new AlertDialog.Builder(MainContainer.context)
				.setTitle("Submit Activity")
				.setMessage("Are you sure to perform this action?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						execute((Void) null);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(MainContainer.context);
				progressDialog.setCancelable(false);
				progressDialog.setTitle("Sending Information");
				progressDialog.setMessage("Please Wait...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (Exception e) {
				Log.e("Exception", getClass().getName() + ":- " + e.getMessage());
			}
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			// performSubmit catches its own errors, so this catch sees only failures from the
			// connectivity check or from the setup lines before performSubmit's try block.
			try {
				if (MainContainer.isInternetAvailable()) {
					performSubmit();
				} else 
					responseAction = RA_INTERNET;
			} catch (Exception e) {
				responseAction = RA_SUBMIT_EXCEPTION;
				Log.e("Exception", getClass().getName() + ":- " + e.getMessage());
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			try {
				// The message content is unused; the handler acts on responseAction.
				handler.sendEmptyMessage(0);
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e("Exception", getClass().getName() + ":- " + e.getMessage());
			}
		}
		
		// Unlike the refresh task, this has no case for the unsent-activity code. For that screen
		// it returns without restarting.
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
			default:
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainContainer.activity.startActivity(intent);
			MainContainer.activity.finish();
		}
		
		private void showMessage(String message)
		{
			showDialog(message);
		}
		
		private void showDialog(String message)
		{
			// Okay decides what happens to objectSaved based on the outcome at click time.
			new AlertDialog.Builder(MainContainer.context).setMessage(message).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (responseAction) {
					case RA_SUBMIT_SUCCESS:
						// An unsent record that went through is removed from the list, the
						// database and the visible adapter, so the list shrinks in place without a
						// restart.
						if(classCode == Constants.CC_UNSENT_ACTIVTY) 
						{
							MainContainer.arrayListUnsent.remove(objectSaved);
							MainContainer.Database.DeleteActivity(objectSaved.saved_id);
							MainContainer.unsentArrayAdapter.notifyDataSetChanged();
						}
						else
							restartActivity();
						break;
						
					case RA_SUBMIT_ERROR:
					case RA_SUBMIT_EXCEPTION:
						// A failed new activity is written to the local saved table. A record
						// already on the unsent screen is not stored again.
						if(classCode != Constants.CC_UNSENT_ACTIVTY) 
							MainContainer.Database.insertSavedCommodity(objectSaved);
						
					// Error cases fall through to here, so a failed submit also restarts the
					// screen; for unsent records, restartActivity does nothing. No-internet
					// outcomes reach default, so nothing is saved for them.
					case RA_RESETDATA:
						restartActivity();
						break;
						
					default:
						break;
					}
					responseAction = RA_SHOWDIALOG;
					responseMessage = "";
				}
			}).setCancelable(false).show();
		}
		
		
		@SuppressWarnings("deprecation")
		private void performSubmit() 
		{
			String apiUrl = Constants.SERVER_ADDRESS + "/RamzanPriceControl/APIs/InsertActivityAPI.aspx", apiResult = "";
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// 160000 ms sets a 160-second socket read timeout.
			httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 160000); //Timeout Limit
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			HttpPost httpPost = new HttpPost(apiUrl);
			
			try {
				if(objectSaved.saved_picture != null)
				{
					ByteArrayBody arrayBody = new ByteArrayBody(objectSaved.saved_picture, "image/jpeg", "Picture.jpg");
					multipartEntity.addPart("picture", arrayBody);
				}
				multipartEntity.addPart("gps_location", new StringBody(objectSaved.saved_location));
				multipartEntity.addPart("imei_number", new StringBody(objectSaved.saved_imei));
				multipartEntity.addPart("bazar", new StringBody(objectSaved.saved_bazar));
				multipartEntity.addPart("activity_type", new StringBody(objectSaved.saved_activty_type));
				
				// For unsent type-"3" records, the path table is rebuilt from saved_pictures_path.
				// mkdir creates the folder when absent, and files get keys 0, 1, 2… in listing
				// order.
				if(classCode == Constants.CC_UNSENT_ACTIVTY && objectSaved.saved_activty_type.equals("3"))
				{
					pathHashtable = new Hashtable<Integer, String>();
					int fileCount = 0;
					File sdDir = new File(objectSaved.saved_pictures_path);
	            	sdDir.mkdir();
	            	
	            	if (sdDir.listFiles() != null) {
						File [] sdDirFiles = sdDir.listFiles();
						if(sdDirFiles.length > 0)
						{
							for (File singleFile : sdDirFiles) {
								pathHashtable.put(fileCount, singleFile.getAbsolutePath());
								fileCount++;
							}
						}
					}
				}
				
				// Type "3" sends is_operational, each picture as picture_1, picture_2, … and a
				// picture_count. A path whose bytes come back null is skipped, but the count still
				// uses the table size: with three paths and the second failing, picture_1 and
				// picture_3 are sent with picture_count "3".
				if(objectSaved.saved_activty_type.equals("3"))
				{
					multipartEntity.addPart("is_operational", new StringBody(objectSaved.saved_is_operational));
					
					ByteArrayBody arrayBody;
					byte[] Picture;
					
					for (int i = 0; i < pathHashtable.size(); i++) 
			        {
						Picture = Utilities.getBytes(Utilities.ConvertPictureToBitmap(pathHashtable.get(i))); 
						if(Picture != null)
		        		{
							arrayBody = new ByteArrayBody(Picture, "image/jpeg", "picture_"+ (i + 1) +".jpg");
			        		multipartEntity.addPart("picture_"+(i+1), arrayBody);
		        		}
			        }
					
					multipartEntity.addPart("picture_count", new StringBody(pathHashtable.size()+""));
				}
				else if(objectSaved.saved_activty_type.equals("1") || objectSaved.saved_activty_type.equals("2"))
				{
					JSONArray jArray = new JSONArray();
					JSONObject jsonObject;
					
					for (ClassCommodity object : objectSaved.arrayList)
					{
						jsonObject = new JSONObject();
						
						// Rows whose price and quality are both "0" are left out, so an untouched
						// form sends "[]".
						if(object.commodity_price.equals("0") && object.commodity_quality.equals("0"))
							continue;
						
						jsonObject.put("commodity_name", object.commodity_name);
						jsonObject.put("commodity_price", object.commodity_price);
						jsonObject.put("commodity_quality", object.commodity_quality);
						jsonObject.put("commodity_id", object.commodity_id);
						jsonObject.put("is_weights_measure_correct", object.commodity_is_weights);
						
						// A name containing "ghee" in any case also sends its total selling
						// quantity as commodity_ghee.
						if(object.commodity_name.toLowerCase(Locale.ENGLISH).contains("ghee"))
							jsonObject.put("commodity_ghee", object.commodity_total_selling_quantity);
						jArray.put(jsonObject);
					}
					
		            multipartEntity.addPart("Items", new StringBody(jArray.toString()));
				}
				else if(objectSaved.saved_activty_type.equals("4"))
				{
					JSONArray jArray = new JSONArray();
					JSONObject jsonObject;
					
					for (ClassCommodity object : objectSaved.arrayList)
					{
						jsonObject = new JSONObject();
						
						// Type "4" keeps only rows with a positive selling quantity. Blank rows
						// are skipped; non-numeric text makes parseInt throw, which leads to the
						// catch below.
						if(object.commodity_total_selling_quantity.trim().length() <= 0)
							continue;
						
						if(Integer.parseInt(object.commodity_total_selling_quantity.trim()) > 0)
						{
							jsonObject.put("commodity_name", object.commodity_name);
							jsonObject.put("commodity_price", object.commodity_price);
							jsonObject.put("commodity_quality", object.commodity_quality);
							jsonObject.put("commodity_id", object.commodity_id);
							jsonObject.put("is_weights_measure_correct", object.commodity_is_weights);
							jsonObject.put("total_selling_quantity",object.commodity_total_selling_quantity);
							jArray.put(jsonObject);
						}
					}
					
		            multipartEntity.addPart("Items", new StringBody(jArray.toString()));
				}
				
				httpPost.setEntity(multipartEntity);
				// The whole response body is read as a string and parsed for the result.
				apiResult = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
				parseAPIResponse(apiResult);
			} catch (Exception e) {
				
				e.printStackTrace();
				// Connectivity is checked again so that a dropped connection shows the internet
				// message rather than the generic one.
				if (!MainContainer.isInternetAvailable())
					responseAction = RA_INTERNET;
				else
				{
					responseAction = RA_SUBMIT_EXCEPTION;
				}
			}
		}
		
		// Status must be the string "true" for success; anything else is an error. A missing
		// Message becomes "". A body that is not JSON throws into performSubmit's catch.
		private void parseAPIResponse(String resulted) throws Exception
		{
			JSONObject json_data = new JSONObject(resulted);
           
            if(json_data.getString("Status").equals("true"))
            	responseAction = RA_SUBMIT_SUCCESS;
            else
            	responseAction = RA_SUBMIT_ERROR;
            
            responseMessage = json_data.has("Message") ? json_data.getString("Message") : "";
		}
}
