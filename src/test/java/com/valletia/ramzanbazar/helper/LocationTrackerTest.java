/*
 * Checks LocationTracker's choice between a new and a current fix, and that getAccurateLocation
 * sets a location only once a GPS fix exists.
 */
package com.valletia.ramzanbazar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.valletia.ramzanbazar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	private static Location fix(String provider, long time, float accuracy) {
		Location location = new Location(provider);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void betterLocationWeighsAgeThenAccuracy() {
		LocationTracker tracker = new LocationTracker(Host.app());
		long now = System.currentTimeMillis();
		Location gps = fix(LocationManager.GPS_PROVIDER, now, 5);
		Location staleNetwork = fix(LocationManager.NETWORK_PROVIDER, now - 3 * 60 * 1000, 1);
		Location newNetwork = fix(LocationManager.NETWORK_PROVIDER, now + 3 * 60 * 1000, 500);
		Location vagueNetwork = fix(LocationManager.NETWORK_PROVIDER, now + 1000, 300);
		Location sharpNetwork = fix(LocationManager.NETWORK_PROVIDER, now - 1000, 2);

		// Against a GPS fix with accuracy 5: a network fix 3 minutes older loses even at accuracy
		// 1, one 3 minutes newer wins even at 500, one a second newer loses at 300, and one a
		// second older wins at 2; with no current fix the new one is taken.
		assertSame(gps, tracker.getBetterLocation(staleNetwork, gps));
		assertSame(newNetwork, tracker.getBetterLocation(newNetwork, gps));
		assertSame(gps, tracker.getBetterLocation(vagueNetwork, gps));
		assertSame(sharpNetwork, tracker.getBetterLocation(sharpNetwork, gps));
		assertSame(gps, tracker.getBetterLocation(gps, null));
	}

	@Test
	public void noFixLeavesTheLocationUnset() {
		Host.device(Host.REGISTERED_IMEI);
		LocationTracker tracker = new LocationTracker(Host.app());
		tracker.getAccurateLocation();
		assertFalse(tracker.isLocationSet());
		// Without a fix the location reads as an empty string.
		assertEquals("", tracker.getLocation());

		Host.gpsFix(31.52, 74.35);
		tracker.getAccurateLocation();
		assertTrue(tracker.isLocationSet());
		assertEquals("31.52,74.35", tracker.getLocation());
	}
}
