/*
 * Checks that configureApplication seeds a fresh database with the default task list. It verifies
 * the init flag, 20 subsidized commodities, raw material 6 and unit 5. A second call must add no
 * rows.
 */
package com.valletia.ramzanbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valletia.ramzanbazar.database.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeedingTest {

	@Test
	public void configureApplicationStoresTheTaskListOnce() {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		// Each Robolectric test gets a new application, so the database starts empty.
		assertFalse(db.isApplicationInitialized());

		db.configureApplication();
		assertTrue(db.isApplicationInitialized());
		assertEquals(20, db.selectDefaultCommodities("Subsidize").size());
		assertEquals("Ghee", db.selectRawMaterial(6).item_Name);
		assertEquals("10 kg bag", db.selectUnit(5));

		// A repeated call must leave the count at 20, not double it.
		db.configureApplication();
		assertEquals(20, db.selectDefaultCommodities("Subsidize").size());
	}
}
