/*
 * Checks how the launcher chooses its path from what the database holds. With nothing stored, it
 * starts ScreenSplash and finishes. With a user row and one raw material item inserted directly
 * through DbAdapter, it builds its menu and the subsidized button opens ActivitySubsidized.
 */
package com.valletia.ramzanbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;


import com.valletia.ramzanbazar.database.DbAdapter;
import com.valletia.ramzanbazar.model.ClassRawMaterial;
import com.valletia.ramzanbazar.model.ClassUserDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void emptyDatabaseOpensSplash() {
		// setup() runs create, start and resume, so any redirect in onCreate is already recorded.
		ActivityHomePage home = Robolectric.buildActivity(ActivityHomePage.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ScreenSplash.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void syncedDatabaseShowsMenu() {
		// One user row with a "~"-joined bazar list and one raw material row are enough for the
		// launcher to treat the data as synced.
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		ClassUserDetails user = new ClassUserDetails();
		user.Bazar_List = "Model Town~Township";
		db.insertUserDetails(user);
		ClassRawMaterial item = new ClassRawMaterial();
		item.ItemID = "3";
		item.item_Name = "Sugar";
		db.insertRawMaterial(item);

		ActivityHomePage home = Robolectric.buildActivity(ActivityHomePage.class).setup().get();
		// The header holds exactly two children with this data.
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.header)).getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imagebutton_subsidized).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imagebutton_utility_store).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imagebutton_selling_quantity).getVisibility());
		// Only the non-subsidized entry stays hidden; the other three menu buttons show.
		assertEquals(View.GONE, home.findViewById(R.id.imagebutton_non_subsidized).getVisibility());

		// The click records a started intent rather than opening the activity, so the intent's
		// class is checked.
		home.findViewById(R.id.imagebutton_subsidized).performClick();
		assertEquals(ActivitySubsidized.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
