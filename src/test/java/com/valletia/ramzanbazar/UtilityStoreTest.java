/*
 * Exercises the utility store form. Pictures taken through its button land as files in the folder
 * named by Constants.pathEvent and as thumbnails in a strip, where a click previews one and a
 * confirmed long click deletes its file. Saving keeps the folder path with the survey and restarts
 * the screen, submitting sends the pictures that remain, and a save with no picture is refused.
 * The helpers pictures and storeWithPictures also serve UnsentTest.
 */
package com.valletia.ramzanbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.MainContainer;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilityStoreTest extends WithServer {

	/** Takes pictures through the picture button; file names are the time to the second. */
	static void pictures(Activity form, int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			// Waiting 1100 ms between shots puts each picture in a later second, so names built
			// from the time don't collide; three pictures cost at least 2.2 seconds of waiting.
			if (i > 0)
				Thread.sleep(1100);
			form.findViewById(R.id.imagebutton_takepicture).performClick();
			Host.cameraPicture(form, i == 0 ? Color.BLUE : Color.YELLOW);
		}
	}

	static Activity storeWithPictures(int count, boolean operational) throws Exception {
		Activity form = SurveyTest.form(R.id.imagebutton_utility_store);
		assertTrue(form instanceof ActivityUtilityStore);
		pictures(form, count);
		// This is the location that saveStoresTheEventFolder expects to find saved, 31.52,74.35.
		Host.gpsFix(31.52, 74.35);
		((CheckBox) form.findViewById(R.id.checkbox_isoperational)).setChecked(operational);
		((android.widget.AutoCompleteTextView) form.findViewById(R.id.autocompletetextview_bazar)).setText("Township");
		return form;
	}

	@Test
	public void picturesAreKeptPreviewedAndDeleted() throws Exception {
		Activity form = storeWithPictures(2, true);
		File[] files = new File(Constants.pathEvent).listFiles();
		assertEquals(2, files.length);
		for (File file : files)
			assertNotNull(file.getName(), ImageIO.read(file));
		assertTrue(Constants.pathEvent.contains("/RamzanBazar/"));
		ViewGroup strip = form.findViewById(R.id.linearlayout_takepicture);
		assertEquals(2, strip.getChildCount());

		strip.getChildAt(0).performClick();
		// The preview is the latest dialog shown, taken from Robolectric's dialog shadow.
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		assertNotNull(((ImageView) preview.findViewById(R.id.previewpicture)).getDrawable());
		preview.dismiss();

		// The second file's path is kept before the delete so the test can check that the long
		// click on the second thumbnail removed that very file.
		String second = new File(Constants.pathEvent).listFiles()[1].getPath();
		strip.getChildAt(1).performLongClick();
		Host.press(Host.dialog("Are you sure you want to delete this Picture?"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(second).exists());
		assertEquals(1, new File(Constants.pathEvent).listFiles().length);

		// The screen is made anew while the camera is open, and the picture comes back to it.
		Thread.sleep(1100);
		form.findViewById(R.id.imagebutton_takepicture).performClick();
		// Built from the old form's intent, this instance stands for the screen made anew while
		// the camera was open.
		Activity remade = Robolectric.buildActivity(ActivityUtilityStore.class, form.getIntent()).setup().get();
		// The result comes back with request code 1 and an 80 by 60 bitmap under data; the remade
		// strip must then show two thumbnails, the one left after the delete plus the returned
		// picture.
		shadowOf(remade).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		assertEquals(2, ((ViewGroup) remade.findViewById(R.id.linearlayout_takepicture)).getChildCount());
	}

	@Test
	public void refreshRestartsTheUtilityStore() {
		Activity form = SurveyTest.form(R.id.imagebutton_utility_store);
		// After the sync dialog is confirmed the form must be finishing and the next started
		// activity must be a new ActivityUtilityStore.
		MainContainer.buttonRefresh.performClick();
		Host.press(Host.dialog("Successfully Synced"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(ActivityUtilityStore.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveStoresTheEventFolder() throws Exception {
		Activity form = storeWithPictures(2, true);
		SurveyTest.save(form);
		List<ClassSavedCommodity> saved = MainContainer.Database.selectAllSavedCommodities("3");
		assertEquals(1, saved.size());
		// A checked operational box is stored as "1"; submitSendsThePicturesThatRemain expects "0"
		// for an unchecked one.
		assertEquals("1", saved.get(0).saved_is_operational);
		assertEquals(Constants.pathEvent, saved.get(0).saved_pictures_path);
		assertEquals("31.52,74.35", saved.get(0).saved_location);
		assertTrue(form.isFinishing());
		assertEquals(ActivityUtilityStore.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void submitSendsThePicturesThatRemain() throws Exception {
		Activity form = storeWithPictures(3, false);
		ViewGroup strip = form.findViewById(R.id.linearlayout_takepicture);
		// Deleting the third of three pictures leaves two, and the sent survey must report two in
		// picture_count and carry two files.
		strip.getChildAt(2).performLongClick();
		Host.press(Host.dialog("Are you sure you want to delete this Picture?"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, strip.getChildCount());
		SurveyTest.submit(form);
		Host.press(Host.dialog("Information Successfully Sent"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, received().size());
		JSONObject sent = received().get(0);
		assertEquals("3", sent.getString("activity_type"));
		assertEquals("2", sent.getString("picture_count"));
		assertEquals("0", sent.getString("is_operational"));
		assertEquals(2, sent.getJSONArray("pictures").length());
		for (int i = 0; i < 2; i++)
			assertNotNull(ImageIO.read(server.surveys().resolveSibling(sent.getJSONArray("pictures").getString(i)).toFile()));
	}

	@Test
	public void saveWithNoPictureStoresNothing() throws Exception {
		Activity form = storeWithPictures(0, true);
		// With no picture, save must show a prompt and store nothing under activity type 3.
		form.findViewById(R.id.button_save).performClick();
		Host.dialog("Please Take Picture to Continue");
		assertEquals(0, MainContainer.Database.selectAllSavedCommodities("3").size());
	}
}
