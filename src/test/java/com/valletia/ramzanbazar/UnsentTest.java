/*
 * Drives the unsent list the way a user does under Robolectric: surveys are first saved through
 * their forms, then the list is opened from a form's header. Each row is rebuilt from the list's
 * adapter so its views can be read or clicked. The tests then press a row's submit or delete
 * button and answer the dialog that follows. Last, they check the adapter's count, the saved rows
 * in MainContainer.Database and the surveys the server kept, read back through received().
 */
package com.valletia.ramzanbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletia.ramzanbazar.helper.MainContainer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnsentTest extends WithServer {

	/** Opens the unsent list from the form's header, as the user does. */
	private static ListView unsent(Activity form) {
		((ViewGroup) form.findViewById(R.id.header)).getChildAt(2).performClick();
		Activity unsent = Host.follow();
		assertTrue(unsent instanceof ActivityUnsent);
		return unsent.findViewById(R.id.listviewunsentlist);
	}

	private static View row(ListView list, int position) {
		// A null convert view asks the adapter for a fresh row, so each call shows the adapter's
		// current data; that is why the tests call row again after a submit or delete instead of
		// keeping an old view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Two subsidized surveys and one selling quantity survey, saved through their forms. */
	private static ListView twoSubsidizedSaved() {
		Activity home = Host.syncedHome();
		home.findViewById(R.id.imagebutton_subsidized).performClick();
		Activity form = Host.follow();
		SurveyTest.pictureLocationBazar(form, "Township");
		SurveyTest.rate(form, 3, "62", 2);
		SurveyTest.save(form);
		// The same form is filled a second time after its save, so the test relies on save leaving
		// it usable for the next survey.
		SurveyTest.pictureLocationBazar(form, "Model Town");
		SurveyTest.rate(form, 5, "640", 3);
		SurveyTest.save(form);

		home.findViewById(R.id.imagebutton_selling_quantity).performClick();
		Activity quantities = Host.follow();
		SurveyTest.locationBazar(quantities, "Township");
		SurveyTest.rate(quantities, 3, "100", 0);
		SurveyTest.save(quantities);
		// The list is opened from the subsidized form's header, and the tests expect two rows
		// there, so the selling quantity survey saved above is not among them.
		return unsent(form);
	}

	@Test
	public void savedSurveysAreListedByType() {
		ListView list = twoSubsidizedSaved();
		assertEquals(2, list.getAdapter().getCount());
		// Rows keep the order of saving: position 1 is the second survey, Model Town.
		View row = row(list, 1);
		assertEquals("Model Town", text(row, R.id.textview_bazar));
		assertEquals("31.52,74.35", text(row, R.id.textview_gps_location));
		// The time must read as a capitalized three-letter month, a two-digit day, a comma and a
		// four-digit year, followed by anything.
		assertTrue(text(row, R.id.textview_datetime).matches("[A-Z][a-z]{2} \\d\\d, \\d{4} .*"));
		ImageView picture = (ImageView) ((ViewGroup) row.findViewById(R.id.linearlayout_picture)).getChildAt(0);
		assertNotNull(picture.getDrawable());
	}

	@Test
	public void submittedRowLeavesTheListAndTheDatabase() throws Exception {
		ListView list = twoSubsidizedSaved();
		row(list, 0).findViewById(R.id.button_submit).performClick();
		Host.press(Host.dialog("Information Successfully Sent"), DialogInterface.BUTTON_POSITIVE);
		List<JSONObject> sent = received();
		assertEquals(1, sent.size());
		assertEquals("Township", sent.get(0).getString("bazar"));
		assertEquals(3, sent.get(0).getJSONArray("Items").getJSONObject(0).getInt("commodity_id"));
		// Only the Township row was sent, so one row stays and Model Town moves up to position 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Model Town", text(row(list, 0), R.id.textview_bazar));
		assertEquals(1, MainContainer.Database.selectAllSavedCommodities("1").size());
	}

	@Test
	public void deleteAsksFirst() {
		ListView list = twoSubsidizedSaved();
		row(list, 0).findViewById(R.id.button_delete).performClick();
		Host.press(Host.dialog("Are you sure you want to delete this Activity?"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());

		row(list, 0).findViewById(R.id.button_delete).performClick();
		Host.press(Host.dialog("Are you sure you want to delete this Activity?"), DialogInterface.BUTTON_POSITIVE);
		// After the confirmed delete a second dialog must appear; it is only looked up here, not
		// pressed.
		Host.dialog("Activity Deleted Successfully");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, MainContainer.Database.selectAllSavedCommodities("1").size());
		assertEquals("Model Town", MainContainer.Database.selectAllSavedCommodities("1").get(0).saved_bazar);
	}

	@Test
	public void savedUtilityStoreSurveyShowsAndSendsItsPictures() throws Exception {
		Activity form = UtilityStoreTest.storeWithPictures(2, true);
		SurveyTest.save(form);
		ListView list = unsent(form);
		assertEquals(1, list.getAdapter().getCount());
		// The row holds one view per picture of the saved survey, two here.
		assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.linearlayout_picture)).getChildCount());

		row(list, 0).findViewById(R.id.button_submit).performClick();
		Host.press(Host.dialog("Information Successfully Sent"), DialogInterface.BUTTON_POSITIVE);
		JSONObject sent = received().get(0);
		assertEquals("3", sent.getString("activity_type"));
		assertEquals("2", sent.getString("picture_count"));
		assertEquals(2, sent.getJSONArray("pictures").length());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void submitWithNoNetworkKeepsTheRow() throws Exception {
		ListView list = twoSubsidizedSaved();
		Host.networkOff();
		row(list, 0).findViewById(R.id.button_submit).performClick();
		Host.dialog("Error! Internet not available. Please Connect to internet and Try Again");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, received().size());
	}
}
