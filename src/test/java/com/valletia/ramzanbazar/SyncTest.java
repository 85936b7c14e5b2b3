/*
 * Drives the first sync and later refreshes against the local server. A known IMEI syncs its
 * district straight away. An unknown one gets a district picker on the splash screen, whose choice
 * decides which bazars and items are stored, or whether home opens unsynced. Stopped servers,
 * missing network and unreadable data must each show their own message, and a failed refresh keeps
 * what was stored before.
 */
package com.valletia.ramzanbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.valletia.ramzanbazar.helper.MainContainer;
import com.valletia.ramzanbazar.model.ClassRawMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends WithServer {

	/**
	 * The number of stored subsidized commodities serves as the measure of how many items a sync
	 * stored.
	 */
	private static int itemCount() {
		return MainContainer.Database.selectDefaultCommodities("Subsidize").size();
	}

	@Test
	public void knownDeviceSyncsItsDistrictAndOpensTheMenu() {
		Activity home = Host.syncedHome();
		assertTrue(home instanceof ActivityHomePage);
		assertEquals(View.VISIBLE, home.findViewById(R.id.imagebutton_subsidized).getVisibility());
		// Bazars are kept as one "~"-joined string.
		assertEquals("Model Town~Township~Wahdat Road", MainContainer.Database.selectAllBazars());
		assertEquals(12, itemCount());
		ClassRawMaterial ghee = MainContainer.Database.selectRawMaterial(6);
		assertEquals("Banaspati Ghee", ghee.item_Name);
		assertEquals("kg", ghee.item_Unit);
		assertEquals("170", ghee.item_Price);
		assertEquals("101", MainContainer.Database.selectDefaultUserDetails().Department_ID);
	}

	/** Opens the app on a device the server does not know, up to the district picker. */
	private static AlertDialog districtPicker() {
		// The server's data has no entry for this IMEI, so the app must ask for a district.
		Host.device("111111111111111");
		Host.launch();
		Activity splash = Host.follow();
		// The picker is found by its title, because it carries no message.
		Host.waitUntil("district picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "District Information".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The splash stays open while the picker waits.
		assertFalse(splash.isFinishing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(AlertDialog picker, int district) {
		((Spinner) picker.findViewById(R.id.spinner_districts)).setSelection(district);
		Host.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void unknownDeviceChoosesItsDistrict() {
		AlertDialog picker = districtPicker();
		Spinner spinner = picker.findViewById(R.id.spinner_districts);
		assertEquals("Select District", spinner.getSelectedItem());
		// 37 entries, counting the placeholder.
		assertEquals(37, spinner.getCount());

		choose(picker, 2);
		// peek leaves the intent in place for Host.follow to consume.
		Host.waitUntil("home after sync", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		Activity home = Host.follow();
		assertTrue(home instanceof ActivityHomePage);
		// District index 2 stores two bazars and 7 items.
		assertEquals("Attock City~Hazro", MainContainer.Database.selectAllBazars());
		assertEquals(7, itemCount());
	}

	@Test
	public void pickerLeftOnSelectDistrictAsksAgain() {
		AlertDialog picker = districtPicker();
		choose(picker, 0);
		AlertDialog message = Host.dialog("Please Select your District to Continue");
		Host.press(message, DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The picker shown again is a new dialog, not the dismissed one.
		assertTrue(again != picker && again.isShowing());
		assertEquals("District Information", String.valueOf(shadowOf(again).getTitle()));
	}

	@Test
	public void cancelAsksToExitAndNoReopensThePicker() {
		AlertDialog picker = districtPicker();
		Host.press(picker, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog exit = Host.dialog("Are you sure you want to Exit?");
		// Answering No to the exit prompt brings back the picker; Yes finishes the activity held
		// in MainContainer.activity.
		Host.press(exit, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("District Information", String.valueOf(shadowOf(again).getTitle()));

		Host.press(again, DialogInterface.BUTTON_NEGATIVE);
		Host.press(Host.dialog("Are you sure you want to Exit?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(((Activity) MainContainer.activity).isFinishing());
	}

	@Test
	public void districtWithNoRecordsOpensHomeUnsynced() {
		AlertDialog picker = districtPicker();
		choose(picker, 3);
		Host.waitUntil("home", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		// The extra is read before follow consumes the intent.
		Intent intent = shadowOf(Host.app()).peekNextStartedActivity();
		assertEquals("false", intent.getStringExtra("SYNC_APP"));
		Activity home = Host.follow();
		assertFalse(home.isFinishing());
		// District index 3 has no records, so home opens while the database is still
		// uninitialized, and the menu refuses to open a form.
		assertFalse(MainContainer.Database.isApplicationInitialized());
		home.findViewById(R.id.imagebutton_subsidized).performClick();
		Host.dialog("No Record Found Against Your District. Please Sync Your App Before Proceeding");
	}

	@Test
	public void serverNotReachableShowsTheErrorDialog() {
		// With the server stopped before launch, the connection fails and the error dialog offers
		// Retry and Exit.
		server.stop();
		Host.device(Host.REGISTERED_IMEI);
		Host.launch();
		Host.follow();
		AlertDialog error = Host.dialog("Something went wrong. Please try again later!");
		assertEquals("Error", String.valueOf(shadowOf(error).getTitle()));
		assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("Exit", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void noNetworkShowsItsMessage() {
		Host.device(Host.REGISTERED_IMEI);
		Host.networkOff();
		Host.launch();
		Host.follow();
		Host.dialog("Error! Internet not available. Please Connect to internet and Try Again");
	}

	@Test
	public void refreshFromTheHomeHeaderStoresTheServersDataAgain() {
		Activity home = Host.syncedHome();
		// After resetData and a stray item, selectAllBazars gives null until the refresh stores
		// the list again.
		MainContainer.Database.resetData();
		ClassRawMaterial stray = new ClassRawMaterial();
		stray.ItemID = "99";
		stray.item_Name = "Stray";
		MainContainer.Database.insertRawMaterial(stray);
		assertNull(MainContainer.Database.selectAllBazars());

		MainContainer.buttonRefresh.performClick();
		Host.dialog("Successfully Synced");
		assertEquals("Model Town~Township~Wahdat Road", MainContainer.Database.selectAllBazars());
		assertEquals(12, itemCount());
		// The refresh removes item 99; asking for a missing id gives an empty name rather than
		// null.
		assertEquals("", MainContainer.Database.selectRawMaterial(99).item_Name);
		assertFalse(home.isFinishing());
	}

	@Test
	public void districtWithoutBazarsAndAnItemWithoutUnitSyncsAndRefreshes() {
		// This IMEI's district has no bazars and an item with no unit; both are stored as "" and
		// survive a refresh.
		Host.syncedHome("356938035643809");
		assertEquals("", MainContainer.Database.selectDefaultUserDetails().Bazar_List);
		ClassRawMaterial yogurt = MainContainer.Database.selectRawMaterial(24);
		assertEquals("Yogurt", yogurt.item_Name);
		assertEquals("", yogurt.item_Unit);

		MainContainer.buttonRefresh.performClick();
		Host.dialog("Successfully Synced");
		assertEquals("", MainContainer.Database.selectDefaultUserDetails().Bazar_List);
		assertEquals("Yogurt", MainContainer.Database.selectRawMaterial(24).item_Name);
	}

	@Test
	public void refreshThatCannotBeReadKeepsTheEarlierData() throws Exception {
		Host.syncedHome();
		// Removing Price from the first item makes the refreshed data unreadable, so the earlier
		// bazars and 12 items stay.
		restartServer(data -> data.getJSONArray("items").getJSONObject(0).remove("Price"));

		MainContainer.buttonRefresh.performClick();
		Host.dialog("Something Went Wrong\nPlease Try Again Later ");
		assertEquals("Model Town~Township~Wahdat Road", MainContainer.Database.selectAllBazars());
		assertEquals(12, itemCount());
	}

	@Test
	public void refreshWithNoNetworkSaysSo() {
		Host.syncedHome();
		Host.networkOff();
		MainContainer.buttonRefresh.performClick();
		Host.dialog("Error! Internet not available. Please Connect to Internet and Try Again");
		// The count is unchanged, so nothing was cleared before the network check.
		assertEquals(12, itemCount());
	}
}
