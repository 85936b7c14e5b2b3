package com.valletia.ramzanbazar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.valletia.ramzanbazar.helper.Constants;

import java.net.URI;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pricecontrol.PriceControlServer;

/**
 * The host's part of a run: the device (IMEI, location fix, camera, network), the price-control
 * server's replacement on the address the app is pointed at, and waiting on the app's threads.
 */
public class Host {

	public static final String REGISTERED_IMEI = "490154203237518";

	public static PriceControlServer startServer(Path data) throws Exception {
		return new PriceControlServer(URI.create(Constants.SERVER_ADDRESS).getPort(), data);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void device(String imei) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	public static void gpsFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	public static void networkOff() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Answers the camera request that the activity made with a picture of one colour. */
	public static void cameraPicture(Activity activity, int colour) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	/** Lets the main looper and the app's threads run until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for a dialog whose message is the given one and returns it. */
	public static AlertDialog dialog(String message) {
		waitUntil("dialog \"" + message + "\"", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the activity that the app started last, as the system would. */
	public static Activity follow() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher activity, opened as the user opens the app. */
	public static Activity launch() {
		return Robolectric.buildActivity(ActivityHomePage.class).setup().get();
	}

	/** From the launcher through the first sync to the home menu, for the registered device. */
	public static Activity syncedHome() {
		return syncedHome(REGISTERED_IMEI);
	}

	public static Activity syncedHome(String imei) {
		device(imei);
		launch();
		Activity splash = follow();
		waitUntil("first sync", splash::isFinishing);
		return follow();
	}
}
