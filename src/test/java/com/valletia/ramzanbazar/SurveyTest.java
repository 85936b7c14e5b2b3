/*
 * Fills survey forms through their own controls and checks the outcome. Results are read either as
 * rows in MainContainer.Database or as JSON returned by the inherited received(). Each test opens
 * a form from a freshly synced home. It then adds a picture through the camera, a GPS fix and a
 * bazar, and prices commodity tiles with rate. It finishes with save or submit, each ending on a
 * confirmation dialog that is pressed. Helpers must run on the form that issued the request,
 * because the camera answer and dialogs attach to the latest started activity or dialog.
 */
package com.valletia.ramzanbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valletia.ramzanbazar.helper.MainContainer;
import com.valletia.ramzanbazar.model.ClassCommodity;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends WithServer {

	/** Opens a form from the home menu over a freshly synced database. */
	static Activity form(int menuButton) {
		// Syncs again on every call, so each test starts from the server's data.
		Activity home = Host.syncedHome();
		home.findViewById(menuButton).performClick();
		return Host.follow();
	}

	/**
	 * Tiles sit in column groups inside the horizontal grid, each tagged with its ClassCommodity.
	 * The first tile with a matching id is returned, and a missing id fails the test.
	 */
	static View tile(Activity form, int commodityId) {
		ViewGroup grid = form.findViewById(R.id.linearlayout_horizonalgrid);
		for (int column = 0; column < grid.getChildCount(); column++) {
			ViewGroup tiles = (ViewGroup) grid.getChildAt(column);
			for (int i = 0; i < tiles.getChildCount(); i++)
				if (((ClassCommodity) tiles.getChildAt(i).getTag()).commodity_id == commodityId)
					return tiles.getChildAt(i);
		}
		throw new AssertionError("no tile for commodity " + commodityId);
	}

	/**
	 * Returns the first TextView under the tile's information area, which shows the entered price.
	 * It gives "" when that area has no text view.
	 */
	static String tileText(Activity form, int commodityId) {
		ViewGroup information = tile(form, commodityId).findViewById(R.id.icon_information);
		for (int i = 0; i < information.getChildCount(); i++)
			if (information.getChildAt(i) instanceof TextView)
				return ((TextView) information.getChildAt(i)).getText().toString();
		return "";
	}

	/** Taps a tile and answers its dialog; brands are picked from the ghee list by position. */
	static void rate(Activity form, int commodityId, String value, int stars, int... brands) {
		// Tapping a tile opens its price dialog, which is then the latest alert dialog.
		tile(form, commodityId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_edittext_price)).setText(value);
		((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(stars);
		((CheckBox) dialog.findViewById(R.id.dialog_checkbox)).setChecked(true);
		// Brand indices open a multi-choice list: 0 and 2 pick its first and third entries, which
		// the tests below expect to include Dalda and Sufi. The list is confirmed before the price
		// dialog, so the choice is in place when the price is accepted.
		if (brands.length > 0) {
			View pick = dialog.findViewById(R.id.dialog_multi_values);
			// Fails if brands are given for a commodity whose dialog has no brand picker.
			assertEquals(View.VISIBLE, pick.getVisibility());
			pick.performClick();
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			for (int brand : brands)
				shadowOf(list).clickOnItem(brand);
			Host.press(list, DialogInterface.BUTTON_POSITIVE);
		}
		Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Picture, GPS fix and bazar, given through the form's own controls. */
	static void pictureLocationBazar(Activity form, String bazar) {
		// The tap records a camera request, which cameraPicture must answer before anything else
		// starts an activity for a result.
		form.findViewById(R.id.imagebutton_picture).performClick();
		Host.cameraPicture(form, Color.GREEN);
		locationBazar(form, bazar);
	}

	static void locationBazar(Activity form, String bazar) {
		// The fix has to be simulated before the location button is tapped, or there is nothing to
		// capture. It is stored as "31.52,74.35".
		Host.gpsFix(31.52, 74.35);
		form.findViewById(R.id.imagebutton_location).performClick();
		Host.press(Host.dialog("Location Captured from GPS"), DialogInterface.BUTTON_POSITIVE);
		((AutoCompleteTextView) form.findViewById(R.id.autocompletetextview_bazar)).setText(bazar);
	}

	/**
	 * Confirms the success message; the survey is in the database by then.
	 */
	static void save(Activity form) {
		form.findViewById(R.id.button_save).performClick();
		Host.press(Host.dialog("Activity Saved Successfully."), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Confirms the "are you sure" prompt; the caller still waits for the server's answer.
	 */
	static void submit(Activity form) {
		form.findViewById(R.id.button_submit).performClick();
		Host.press(Host.dialog("Are you sure to perform this action?"), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Covers both paths: a save keeps the survey locally and clears the form, and a later submit
	 * sends a new survey and closes the form.
	 */
	@Test
	public void subsidizedSurveyIsSavedThenSubmitted() throws Exception {
		Activity form = form(R.id.imagebutton_subsidized);
		// Every default subsidized commodity from the seeded database must have a visible tile.
		for (ClassCommodity commodity : MainContainer.Database.selectDefaultCommodities("Subsidize"))
			assertEquals(View.VISIBLE, tile(form, commodity.commodity_id).getVisibility());
		pictureLocationBazar(form, "Township");
		rate(form, 3, "62", 2);
		rate(form, 6, "175", 3, 0, 2);
		assertEquals("62", tileText(form, 3));
		assertEquals("175", tileText(form, 6));
		// Once a picture exists, the picture button opens a preview dialog instead of the camera.
		form.findViewById(R.id.imagebutton_picture).performClick();
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.previewpicture)).getDrawable());

		save(form);
		// "1" is the activity type of this form, the same value later sent as activity_type.
		List<ClassSavedCommodity> saved = MainContainer.Database.selectAllSavedCommodities("1");
		assertEquals(1, saved.size());
		ClassSavedCommodity survey = saved.get(0);
		assertEquals("Township", survey.saved_bazar);
		assertEquals("31.52,74.35", survey.saved_location);
		assertEquals(Host.REGISTERED_IMEI, survey.saved_imei);
		assertNotNull(survey.saved_picture);
		// Commodity 3 must carry price 62 and quality "2", taken from its 2 stars. Commodity 6
		// must carry price 175 and a brand list containing Dalda in
		// commodity_total_selling_quantity.
		int priced = 0;
		for (ClassCommodity commodity : survey.arrayList)
			if (commodity.commodity_id == 3 && commodity.commodity_price.equals("62") && commodity.commodity_quality.equals("2")
					|| commodity.commodity_id == 6 && commodity.commodity_price.equals("175") && commodity.commodity_total_selling_quantity.contains("Dalda"))
				priced++;
		assertEquals(2, priced);
		// After saving, the form is reset: no bazar, and the tile shows no price.
		assertEquals("", ((AutoCompleteTextView) form.findViewById(R.id.autocompletetextview_bazar)).getText().toString());
		assertEquals("", tileText(form, 3));

		pictureLocationBazar(form, "Model Town");
		// A long press, once confirmed, deletes the picture, so the next tap opens the camera
		// again rather than the preview.
		form.findViewById(R.id.imagebutton_picture).performLongClick();
		Host.press(Host.dialog("Are you sure you want to delete this Picture?"), DialogInterface.BUTTON_POSITIVE);
		form.findViewById(R.id.imagebutton_picture).performClick();
		Host.cameraPicture(form, Color.CYAN);
		rate(form, 3, "61", 1);
		rate(form, 6, "180", 2, 0, 2);
		submit(form);
		Host.press(Host.dialog("Information Successfully Sent"), DialogInterface.BUTTON_POSITIVE);
		List<JSONObject> sent = received();
		assertEquals(1, sent.size());
		assertEquals("1", sent.get(0).getString("activity_type"));
		assertEquals("Model Town", sent.get(0).getString("bazar"));
		// Only the cyan picture is sent; the deleted one is not counted.
		assertEquals(1, sent.get(0).getJSONArray("pictures").length());
		JSONArray items = sent.get(0).getJSONArray("Items");
		assertEquals(2, items.length());
		// The order of Items is not fixed, so the ghee list is read from whichever object has id
		// 6.
		String ghee = items.getJSONObject(0).getInt("commodity_id") == 6 ? items.getJSONObject(0).optString("commodity_ghee") : items.getJSONObject(1).optString("commodity_ghee");
		assertTrue(ghee, ghee.contains("Dalda") && ghee.contains("Sufi"));
		// A successful submit finishes the form.
		assertTrue(form.isFinishing());
	}

	/**
	 * Save checks the picture before prices. Rating with "" and 0 stars clears the only price, so
	 * the second save is refused for lack of a priced commodity, and nothing is stored.
	 */
	@Test
	public void saveWithNoPictureOrPriceStoresNothing() {
		Activity form = form(R.id.imagebutton_subsidized);
		rate(form, 3, "62", 2);
		form.findViewById(R.id.button_save).performClick();
		Host.press(Host.dialog("Please Take Picture to Continue"), DialogInterface.BUTTON_POSITIVE);
		rate(form, 3, "", 0);
		pictureLocationBazar(form, "Township");
		form.findViewById(R.id.button_save).performClick();
		Host.dialog("Please Enter Atleast One Commodity Price to Continue");
		assertEquals(0, MainContainer.Database.selectAllSavedCommodities("1").size());
	}

	/**
	 * The form is built directly after sync instead of from a menu button.
	 */
	@Test
	public void nonSubsidizedSurveyIsSubmittedAsTypeTwo() throws Exception {
		Host.syncedHome();
		Activity form = Robolectric.buildActivity(ActivityNonSubsidized.class).setup().get();
		pictureLocationBazar(form, "Wahdat Road");
		rate(form, 12, "48", 1);
		submit(form);
		Host.press(Host.dialog("Information Successfully Sent"), DialogInterface.BUTTON_POSITIVE);
		JSONObject sent = received().get(0);
		assertEquals("2", sent.getString("activity_type"));
		assertEquals(1, sent.getJSONArray("Items").length());
		assertEquals("48", sent.getJSONArray("Items").getJSONObject(0).getString("commodity_price"));
		assertEquals(12, sent.getJSONArray("Items").getJSONObject(0).getInt("commodity_id"));
	}

	/**
	 * Backing out of the saved message must not lose the next entry. The price typed afterwards
	 * stays on the tile, and a new save asks for a picture, because the saved survey's picture
	 * went with it.
	 */
	@Test
	public void backOnTheSavedMessageKeepsTheNextEntry() {
		Activity form = form(R.id.imagebutton_subsidized);
		pictureLocationBazar(form, "Township");
		rate(form, 3, "62", 2);
		form.findViewById(R.id.button_save).performClick();
		AlertDialog saved = Host.dialog("Activity Saved Successfully.");
		saved.onBackPressed();
		// Back may or may not close the dialog; if it stays, it is dismissed with OK.
		if (saved.isShowing())
			Host.press(saved, DialogInterface.BUTTON_POSITIVE);
		rate(form, 3, "64", 2);
		form.findViewById(R.id.button_save).performClick();
		Host.dialog("Please Take Picture to Continue");
		assertEquals("64", tileText(form, 3));
	}

	/**
	 * Replacing external storage with a plain file makes storing the camera picture fail. Storage
	 * is then restored as a directory. Save without GPS is refused and nothing is kept under type
	 * "4". Submit then succeeds with no picture.
	 */
	@Test
	public void sellingQuantitiesAreSubmittedWithoutAPicture() throws Exception {
		Activity form = form(R.id.imagebutton_selling_quantity);
		File storage = Environment.getExternalStorageDirectory();
		assertTrue(storage.delete() && storage.createNewFile());
		form.findViewById(R.id.imagebutton_picture).performClick();
		Host.cameraPicture(form, Color.GREEN);
		Host.press(Host.dialog("Unable to Save Picture\nPlease Try Again"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(storage.delete() && storage.mkdir());
		rate(form, 3, "250", 0);
		rate(form, 5, "40", 0);
		// Only two items are sent, so this 11-digit quantity does not reach the server.
		rate(form, 6, "99999999999", 0);
		form.findViewById(R.id.button_save).performClick();
		Host.dialog("Error! Please Capture GPS Location to Proceed Further");
		assertEquals(0, MainContainer.Database.selectAllSavedCommodities("4").size());

		locationBazar(form, "Township");
		submit(form);
		Host.press(Host.dialog("Information Successfully Sent"), DialogInterface.BUTTON_POSITIVE);
		JSONObject sent = received().get(0);
		assertEquals("4", sent.getString("activity_type"));
		assertEquals(0, sent.getJSONArray("pictures").length());
		JSONArray items = sent.getJSONArray("Items");
		assertEquals(2, items.length());
		// Items arrive in tile order here: commodity 3 first, then 5.
		assertEquals("250", items.getJSONObject(0).getString("total_selling_quantity"));
		assertEquals("40", items.getJSONObject(1).getString("total_selling_quantity"));
	}

	/**
	 * An empty bazar leads to a send error, and the server receives nothing. The form finishes and
	 * restarts itself, and the survey shows up as one entry in the unsent list.
	 */
	@Test
	public void refusedSubmitIsKeptForLater() throws Exception {
		Activity form = form(R.id.imagebutton_subsidized);
		pictureLocationBazar(form, "");
		rate(form, 3, "62", 2);
		submit(form);
		Host.press(Host.dialog("Error During Sending Information\nPlease Try Again Later"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, received().size());
		assertTrue(form.isFinishing());
		assertEquals(ActivitySubsidized.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

		ViewGroup header = form.findViewById(R.id.header);
		// The header's third child opens the unsent list.
		header.getChildAt(2).performClick();
		Activity unsent = Host.follow();
		assertTrue(unsent instanceof ActivityUnsent);
		assertEquals(1, ((ListView) unsent.findViewById(R.id.listviewunsentlist)).getAdapter().getCount());
		assertEquals("", MainContainer.arrayListUnsent.get(0).saved_bazar);
	}

	/**
	 * The first district's Items are emptied on a restarted server, so a refresh answers "No
	 * record found" and the form restarts.
	 */
	@Test
	public void refusedRefreshRestartsTheForm() throws Exception {
		Activity form = form(R.id.imagebutton_subsidized);
		restartServer(data -> data.getJSONArray("districts").getJSONObject(0).put("Items", new JSONArray()));

		MainContainer.buttonRefresh.performClick();
		Host.press(Host.dialog("No record found"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(ActivitySubsidized.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
