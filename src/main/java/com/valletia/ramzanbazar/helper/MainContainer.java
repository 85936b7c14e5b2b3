/*
 * An Application subclass that holds process-wide static state: the database adapter, the current
 * context and activity, the unsent list and its adapter, a refresh button, a district id and
 * screen size. isInternetAvailable reads connectivity through the stored context.
 */
package com.valletia.ramzanbazar.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.valletia.ramzanbazar.database.DbAdapter;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.util.ArrayList;

public class MainContainer extends Application {

	public static DbAdapter Database = null;

	public static Context context = null;
	public static Activity activity = null;

	public static ArrayList<ClassSavedCommodity> arrayListUnsent = null;
	public static ArrayAdapterUnsent unsentArrayAdapter = null;

	public static Button buttonRefresh = null;
	public static int districtID = 0;

	public static int screenHeight = 0;
	public static int screenWidth = 0;

	/**
	 * Returns true only when an active network exists and reports connected; it needs
	 * MainContainer.context set beforehand, or getSystemService is called on null.
	 */
	public static boolean isInternetAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) MainContainer.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
}
