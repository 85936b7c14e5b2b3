/*
 * Turns the device's last-known GPS and network fixes into a "latitude,longitude" string.
 * captureLocation registers one listener with both providers, but the listener ignores every
 * callback, so positions are read later by getAccurateLocation through getLastKnownLocation.
 * getAccurateLocation keeps the better fix when both exist and stores its coordinates and text,
 * which isLocationSet then checks. stopGPS unregisters the listener, and createGpsDisabledAlert
 * sends the user to the location settings screen.
 */
package com.valletia.ramzanbazar.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

public class LocationTracker {
	private Context context = null;
	private LocationManager locationManager;

	/**
	 * Built with String.valueOf, so a fix at 31.5, 74.3 becomes "31.5,74.3"; empty means no fix
	 * yet.
	 */
	private String accurateLocation = null;
	private double latitude = 0;
	private double longitude = 0;

	private Location betterLocation = null;
	private Location gpsLocation = null;
	private Location networkLocation = null;

	public LocationTracker(Context passedContext) {
		context = passedContext;
		accurateLocation = "";
	}

	/**
	 * "0.0,0.0" is the exact text String.valueOf makes for zero coordinates, so a zero fix also
	 * counts as not set.
	 */
	public boolean isLocationSet() {
		if (accurateLocation != null && !accurateLocation.equals("")
				&& !accurateLocation.equals("0.0,0.0")) {
			return true;
		} else {
			return false;
		}
	}

	public String getLocation() {
		return accurateLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Only the text is cleared; getLatitude and getLongitude still return the last coordinates.
	 */
	public void resetLocation() {
		accurateLocation = "";
	}

	public void onResume() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		captureLocation();
	}

	public void stopGPS() {
		// Null when neither onResume nor another setup method has fetched the manager, so there is
		// nothing to remove.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Its callbacks do nothing, but keeping the same instance lets removeUpdates undo the earlier
	 * requestLocationUpdates calls.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * setCancelable(false) stops the back key from closing the dialog, and "Enable" is its only
	 * button.
	 */
	public void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setMessage("Please enable location services before you proceed.")
				.setCancelable(false)
				.setPositiveButton("Enable",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								showGpsOptions();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gpsOptionsIntent);
	}

	public void initiateLocationManager() {
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	public void getAccurateLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		gpsLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		networkLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// The network fix is the candidate and the GPS fix is the current best in
		// getBetterLocation.
		if (networkLocation != null && gpsLocation != null) {
			betterLocation = getBetterLocation(networkLocation, gpsLocation);
			latitude = betterLocation.getLatitude();
			longitude = betterLocation.getLongitude();
			accurateLocation = String.valueOf(latitude) + ","
					+ String.valueOf(longitude);
		} else if (gpsLocation != null) {
			latitude = gpsLocation.getLatitude();
			longitude = gpsLocation.getLongitude();
			accurateLocation = String.valueOf(latitude) + ","
					+ String.valueOf(longitude);
		} else if (networkLocation != null) {
			latitude = networkLocation.getLatitude();
			longitude = networkLocation.getLongitude();
			accurateLocation = String.valueOf(latitude) + ","
					+ String.valueOf(longitude);
		} else {
			// With no fix from either provider, the coordinates are zeroed, so isLocationSet
			// returns false.
			latitude = 0.0;
			longitude = 0.0;
			accurateLocation = "";
		}
	}
	
	public void captureLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		// Removing first means a repeated call leaves one registration per provider.
		locationManager.removeUpdates(locationListener);

		// Asks for updates at most every 10,000 ms and 10 m of movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				10000, 10, locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
	}

	/**
	 * Time is compared first, then accuracy. Example: a candidate 3 minutes newer gives timeDelta
	 * 180,000 > 120,000 and wins outright. Within two minutes, a network candidate with 50 m
	 * accuracy against a GPS fix with 10 m gives accuracyDelta 40, so it is less accurate from
	 * another provider and the GPS fix is kept.
	 */
	protected Location getBetterLocation(Location location,
			Location currentBestLocation) {
		int TWO_MINUTES = 1000 * 60 * 2;

		if (currentBestLocation != null) {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				return location;
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}

			// Accuracy is a radius in metres, so smaller is better; the int cast drops fractions,
			// so a 0.5 m gap counts as equal.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			// The checks run in order: more accurate, then newer and no worse, then newer, less
			// than 200 m worse and from the same provider.
			if (isMoreAccurate) {
				return location;
			} else if (isNewer && !isLessAccurate) {
				return location;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return location;
			}
			return currentBestLocation;
		}
		return location;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		} else
			return provider1.equals(provider2);
	}
}
