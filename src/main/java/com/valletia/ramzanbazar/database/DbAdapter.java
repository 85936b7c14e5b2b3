/*
 * Stores and reads the app's raw materials, user details, saved activities and their commodities
 * in a local SQLite database, using the table and column names held by DbHelper. Most public
 * methods open the database, run one query or insert, and close it again, so callers rarely manage
 * the connection themselves. beginTransaction and endTransaction hold the database open across
 * several such calls, because close returns early while a transaction is active.
 * configureApplication seeds the raw-material table from a CSV resource, and
 * selectDefaultCommodities turns those rows into blank commodity entries. insertSavedCommodity
 * stores a saved activity and its commodities, linked by the new row id, which
 * selectAllSavedCommodities and DeleteActivity use to read or remove them together.
 */
package com.valletia.ramzanbazar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valletia.ramzanbazar.R;
import com.valletia.ramzanbazar.model.ClassCommodity;
import com.valletia.ramzanbazar.model.ClassRawMaterial;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;
import com.valletia.ramzanbazar.model.ClassUserDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DbAdapter {

	/**
	 * Used to build the helper and to open the raw CSV resource in loadRawMaterials.
	 */
	private Context mContext;
	/**
	 * Null until the first open(); every query reads through it, so a method that skips open(),
	 * such as selectAllCommodities with a nonzero id, depends on an earlier open().
	 */
	private SQLiteDatabase mDb;
	private DbHelper mDbHelper;

	/**
	 * Column lists for full-row queries, built in the constructor from the helper's column names;
	 * the readers find columns by name with getColumnIndexOrThrow, so a name missing here makes
	 * that read throw.
	 */
	public final String[] PROJECTIONALL_UserDetails, PROJECTIONALL_RawMaterial, PROJECTIONALL_Commodities, PROJECTIONALL_SavedActivities;

	public DbAdapter(Context con) {
		this.mContext = con;
		mDbHelper = new DbHelper(mContext);

		PROJECTIONALL_UserDetails = new String[] { mDbHelper.user_id, mDbHelper.Department_ID, mDbHelper.Department_Name, mDbHelper.Bazar_List };

		PROJECTIONALL_RawMaterial = new String[] {

		mDbHelper.rm_id, mDbHelper.ItemID, mDbHelper.item_Type, mDbHelper.item_Name, mDbHelper.item_Price, mDbHelper.item_Qualtity, mDbHelper.item_Unit };

		PROJECTIONALL_Commodities = new String[] { mDbHelper.c_id, mDbHelper.commodity_id, mDbHelper.commodity_saved_id, mDbHelper.commodity_name, mDbHelper.commodity_price, mDbHelper.commodity_quality, mDbHelper.commodity_is_weights,
				mDbHelper.commodity_total_selling_ending_price };

		PROJECTIONALL_SavedActivities = new String[] { mDbHelper.s_id, mDbHelper.saved_location, mDbHelper.saved_imei, mDbHelper.saved_bazar, mDbHelper.saved_datetime, mDbHelper.saved_picture, mDbHelper.saved_bazar, mDbHelper.saved_datetime,
				mDbHelper.saved_activty_type, mDbHelper.saved_is_operational, mDbHelper.saved_pictures_path };
	}

	// ---opens the database---
	public DbAdapter open() throws SQLException {
		// Returns this so the call can be chained onto the constructor.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Failures while closing are logged rather than thrown, so callers can close
		// unconditionally.
		try {
			// Inside beginTransaction the database stays open until endTransaction.
			if (mDb != null && mDb.isOpen() && mDb.inTransaction())
				return;
			mDbHelper.close();
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
		}
	}

	/** Keeps the database open in one transaction, so the calls up to endTransaction apply together. */
	public void beginTransaction() {
		open();
		mDb.beginTransaction();
	}

	/** Ends the transaction from beginTransaction, keeping its changes only when commit is true. */
	public void endTransaction(boolean commit) {
		// These checks make a call without a matching beginTransaction harmless: nothing is ended
		// and only close runs.
		if (mDb != null && mDb.isOpen() && mDb.inTransaction()) {
			if (commit)
				mDb.setTransactionSuccessful();
			// Without setTransactionSuccessful, SQLite rolls back every change made since
			// beginTransaction.
			mDb.endTransaction();
		}
		// The transaction is over, so close now passes its in-transaction check and really closes
		// the helper.
		close();
	}

	/**
	 * Reports whether the raw-material table holds at least one row, the same test
	 * configureApplication uses before seeding; any error yields false.
	 */
	public boolean isApplicationInitialized() {
		try {
			boolean isInitialized = false;
			open();

			Cursor cursor = mDb.query(mDbHelper.Table_Name_Raw_Material, PROJECTIONALL_RawMaterial, null, null, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				isInitialized = true;
			}
			if (cursor != null)
				cursor.close();
			close();
			return isInitialized;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return false;
		}
	}

	/**
	 * Empties the raw-material and user-details tables but leaves saved activities and their
	 * commodities; a later configureApplication then finds the raw-material table empty and
	 * reloads it from the CSV.
	 */
	public void resetData() {
		open();
		mDb.execSQL("delete from " + mDbHelper.Table_Name_Raw_Material);
		mDb.execSQL("delete from " + mDbHelper.Table_Name_UserDetails);
		close();
	}

	/**
	 * Errors are logged and swallowed, so a failed seed leaves the table as it was and the next
	 * call tries again if it is still empty.
	 */
	public void configureApplication() {
		try {
			open();

			Cursor cursor = mDb.query(mDbHelper.Table_Name_Raw_Material, PROJECTIONALL_RawMaterial, null, null, null, null, null, null);

			// moveToNext on a fresh cursor reaches the first row, so isEmpty is true only for an
			// empty table; seeding only then keeps repeated calls from duplicating items.
			boolean isEmpty = cursor == null || !cursor.moveToNext();
			if (cursor != null)
				cursor.close();
			if (isEmpty) {
				loadRawMaterials();
			}
			close();
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
		}
	}

	/**
	 * Inserts one raw-material row per CSV line, each through insertRawMaterial with its own open
	 * and close.
	 */
	private void loadRawMaterials() {
		try {
			InputStream is = mContext.getResources().openRawResource(R.raw.tasks);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			// The first line is read and dropped as a header; the loop starts from the second
			// line.
			String line = reader.readLine();
			line = reader.readLine();
			String[] row;
			ClassRawMaterial oRawMaterial;
			while (line != null) {
				oRawMaterial = new ClassRawMaterial();
				// Limit -1 keeps trailing empty fields, so "Salt,kg,Grocery," yields four fields
				// with an empty item id instead of three. Fields are read as name, unit, type,
				// item id; a line with fewer than four fields throws, and the outer catch ends the
				// load with earlier rows kept.
				row = line.split(",", -1);
				int i = 0;
				oRawMaterial.item_Name = row[i++];
				oRawMaterial.item_Unit = row[i++];
				oRawMaterial.item_Type = row[i++];
				oRawMaterial.ItemID = row[i++];
				insertRawMaterial(oRawMaterial);
				line = reader.readLine();
			}
			reader.close();
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert or an exception is caught.
	 */
	public long insertCommodity(ClassCommodity object, int SavedID) {
		try {
			open();
			long i = mDb.insert(mDbHelper.Table_Name_Commodities, null, createContentValuesCommodity(object, SavedID));
			close();
			return i;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return -1L;
		}
	}

	/**
	 * SavedID is the parent saved-activity row id; selectAllCommodities and DeleteActivity match
	 * commodity rows on it.
	 */
	private ContentValues createContentValuesCommodity(ClassCommodity object, int SavedID) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(mDbHelper.commodity_saved_id, SavedID);
			initialValues.put(mDbHelper.commodity_id, object.commodity_id);
			initialValues.put(mDbHelper.commodity_name, object.commodity_name);
			initialValues.put(mDbHelper.commodity_price, object.commodity_price);
			initialValues.put(mDbHelper.commodity_quality, object.commodity_quality);
			initialValues.put(mDbHelper.commodity_is_weights, object.commodity_is_weights);
			// The total-selling-ending-price column holds commodity_total_selling_quantity, and
			// selectAllCommodities reads it back into the same field, so the two stay paired.
			initialValues.put(mDbHelper.commodity_total_selling_ending_price, object.commodity_total_selling_quantity);
			return initialValues;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Called once per CSV line by loadRawMaterials, so each item opens and closes the database
	 * separately unless a transaction is active.
	 */
	public long insertRawMaterial(ClassRawMaterial object) {
		try {
			open();
			long i = mDb.insert(mDbHelper.Table_Name_Raw_Material, null, createContentValuesRawMaterial(object));
			close();
			return i;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return -1L;
		}
	}

	public long insertUserDetails(ClassUserDetails object) {
		try {
			open();
			long i = mDb.insert(mDbHelper.Table_Name_UserDetails, null, createContentValuesUserDetails(object));
			close();
			return i;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return -1L;
		}
	}

	/**
	 * user_id is not among the values, so the insert does not set it.
	 */
	private ContentValues createContentValuesUserDetails(ClassUserDetails object) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(mDbHelper.Department_ID, object.Department_ID);
			initialValues.put(mDbHelper.Department_Name, object.Department_Name);
			initialValues.put(mDbHelper.Bazar_List, object.Bazar_List);
			return initialValues;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Price and quantity are written from the object as given; loadRawMaterials sets neither, so
	 * seeded rows get whatever a new ClassRawMaterial holds.
	 */
	private ContentValues createContentValuesRawMaterial(ClassRawMaterial object) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(mDbHelper.ItemID, object.ItemID);
			initialValues.put(mDbHelper.item_Type, object.item_Type);
			initialValues.put(mDbHelper.item_Name, object.item_Name);
			initialValues.put(mDbHelper.item_Price, object.item_Price);
			initialValues.put(mDbHelper.item_Qualtity, object.item_Qualtity);
			initialValues.put(mDbHelper.item_Unit, object.item_Unit);
			return initialValues;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Each user-details row replaces the previous one, so the result is the last row the cursor
	 * returns, or null when the table is empty.
	 */
	public ClassUserDetails selectDefaultUserDetails() {
		try {
			open();
			ClassUserDetails objUserDetails = null;
			Cursor cursor = mDb.query(mDbHelper.Table_Name_UserDetails, PROJECTIONALL_UserDetails, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					objUserDetails = new ClassUserDetails();
					objUserDetails.user_id = cursor.getInt(cursor.getColumnIndexOrThrow(mDbHelper.user_id));
					objUserDetails.Department_ID = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.Department_ID));
					objUserDetails.Department_Name = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.Department_Name));
					objUserDetails.Bazar_List = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.Bazar_List));
				}
				cursor.close();
				close();
				return objUserDetails;
			}
			close();
			return null;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Builds one blank commodity per raw-material row, with price and quality "0" and the weight
	 * and total fields empty, for a new entry that insertSavedCommodity can later store.
	 */
	public ArrayList<ClassCommodity> selectDefaultCommodities(String activity_type) {
		try {
			open();
			ClassCommodity object;
			ArrayList<ClassCommodity> arrayList = new ArrayList<ClassCommodity>();

			Cursor cursor = mDb.query(mDbHelper.Table_Name_Raw_Material, PROJECTIONALL_RawMaterial, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					object = new ClassCommodity();
					object.commodity_id = cursor.getInt(cursor.getColumnIndexOrThrow(mDbHelper.ItemID));
					object.commodity_name = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.item_Name));
					object.commodity_price = "0";
					object.commodity_quality = "0";
					object.commodity_is_weights = "";
					object.commodity_total_selling_quantity = "";
					arrayList.add(object);
				}
				cursor.close();
				close();
				return arrayList;
			}
			close();
			return null;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Loads the commodities whose saved id equals SavedID. Only for SavedID 0 does it open and
	 * close the database itself; for any other id it uses the connection the caller already
	 * opened, as selectAllSavedCommodities does while its own cursor is still being read.
	 */
	public ArrayList<ClassCommodity> selectAllCommodities(int SavedID) {
		try {
			if (SavedID == 0)
				open();

			ClassCommodity object;
			ArrayList<ClassCommodity> arrayList = new ArrayList<ClassCommodity>();
			String condition = mDbHelper.commodity_saved_id + "=" + SavedID;
			Cursor cursor = mDb.query(mDbHelper.Table_Name_Commodities, PROJECTIONALL_Commodities, condition, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					object = new ClassCommodity();
					// Taken from the argument rather than the row, since the where clause makes
					// them equal.
					object.commodity_saved_id = SavedID;
					object.c_id = cursor.getInt(cursor.getColumnIndexOrThrow(mDbHelper.c_id));
					object.commodity_id = cursor.getInt(cursor.getColumnIndexOrThrow(mDbHelper.commodity_id));
					object.commodity_name = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.commodity_name));
					object.commodity_price = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.commodity_price));
					object.commodity_quality = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.commodity_quality));
					object.commodity_is_weights = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.commodity_is_weights));
					object.commodity_total_selling_quantity = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.commodity_total_selling_ending_price));
					arrayList.add(object);
				}
				cursor.close();
				if (SavedID == 0)
					close();
				return arrayList;
			}
			close();
			return null;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Returns names held in code without touching the database; the array literal is created anew
	 * on each call, so a caller may change the returned array without affecting later calls.
	 */
	public String[] selectAllGheeNames() {
		try {
			String[] objString = { "Dalda", "Habib", "Sufi", "Kashmir", "Kissan ", "Tullo", "Kiran", "Sadiq ", "Manosalva", "Kausar", "Sitara", "Ghani", "Meezan", "Handi", "Punjab", "Karachi", "Latif ", "Faizi", "Hoor", "Golden", "Swera", "Gai",
					"Yadgar", "Ganj Shakar", "Ayesha", "Askeri", "Sultan", "Ibraheem", "Data (Kisan)", "Best Vansapati", "Nemat", "Rehmat", "Taza", "Shahbaz", "Asia", "Shama", "Nasir", "Firdous", "Lives", "Roohi", "Agri Gold", "Fazal",
					"Iqbal", "Fawad", "Hashim", "Mujahid", "Khajoor", "Laziz", "Pakwan", "Dawat", "Abid", "Prime", "Khalid", "Khiaban", "Zaiqa", "Shan", "Gulshan", "Soyasupreme" };
			return objString;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Uses the first raw-material row whose item id equals item_id. With no match it still returns
	 * a new, unfilled object rather than null, and ItemID is not copied onto the result either
	 * way.
	 */
	public ClassRawMaterial selectRawMaterial(int item_id) {
		try {
			open();

			ClassRawMaterial object = new ClassRawMaterial();
			String condition = mDbHelper.ItemID + "=" + item_id;
			Cursor cursor = mDb.query(mDbHelper.Table_Name_Raw_Material, PROJECTIONALL_RawMaterial, condition, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					object.rm_id = cursor.getInt(cursor.getColumnIndexOrThrow(mDbHelper.rm_id));
					object.item_Type = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.item_Type));
					object.item_Name = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.item_Name));
					object.item_Price = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.item_Price));
					object.item_Qualtity = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.item_Qualtity));
					object.item_Unit = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.item_Unit));
				}
				cursor.close();
				close();
				return object;
			}
			close();
			return null;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Inserts the saved-activity row, then each commodity in object.arrayList linked to it, and
	 * returns the new id (also left on object.saved_id), or -1 on an exception.
	 */
	public int insertSavedCommodity(ClassSavedCommodity object) {
		try {
			open();
			// English month names and a 12-hour clock with an AM/PM marker are used whatever the
			// device locale; the stamp overwrites any saved_datetime already on the object.
			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
			object.saved_datetime = formatter.format(new Date());
			// The long row id is narrowed to int and written onto the object before the loop,
			// because each commodity needs it as its link.
			object.saved_id = (int) mDb.insert(mDbHelper.Table_Name_Saved_Activities, null, createContentValuesSavedCommodity(object));
			for (ClassCommodity obj : object.arrayList) {
				// insertCommodity opens and closes on its own, so the connection opened above is
				// closed and reopened per item; the rows form one unit only inside
				// beginTransaction and endTransaction.
				insertCommodity(obj, object.saved_id);
			}
			close();
			return object.saved_id;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return -1;
		}
	}

	private ContentValues createContentValuesSavedCommodity(ClassSavedCommodity object) {
		try {
			ContentValues values = new ContentValues();
			values.put(mDbHelper.saved_picture, object.saved_picture);
			values.put(mDbHelper.saved_imei, object.saved_imei);
			values.put(mDbHelper.saved_location, object.saved_location);
			values.put(mDbHelper.saved_bazar, object.saved_bazar);
			values.put(mDbHelper.saved_activty_type, object.saved_activty_type);
			values.put(mDbHelper.saved_is_operational, object.saved_is_operational);
			values.put(mDbHelper.saved_pictures_path, object.saved_pictures_path);
			values.put(mDbHelper.saved_datetime, object.saved_datetime);
			return values;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	public ArrayList<ClassSavedCommodity> selectAllSavedCommodities(String activty_type) {
		try {
			open();
			ClassSavedCommodity object;
			ArrayList<ClassSavedCommodity> arrayList = new ArrayList<ClassSavedCommodity>();
			// activity type is bound as an argument rather than spliced into the SQL
			String condition = String.format(Locale.ENGLISH, "%s = ?", mDbHelper.saved_activty_type);
			// String.valueOf turns a null type into the text "null", so a null argument is bound
			// as that string rather than as a null value.
			String[] conditionArgs = new String[] { String.valueOf(activty_type) };
			Cursor cursor = mDb.query(mDbHelper.Table_Name_Saved_Activities, PROJECTIONALL_SavedActivities, condition, conditionArgs, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					object = new ClassSavedCommodity();
					object.saved_id = cursor.getInt(cursor.getColumnIndexOrThrow(mDbHelper.s_id));
					object.saved_picture = cursor.getBlob(cursor.getColumnIndexOrThrow(mDbHelper.saved_picture));
					object.saved_location = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_location));
					object.saved_imei = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_imei));
					object.saved_bazar = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_bazar));
					object.saved_datetime = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_datetime));
					object.saved_activty_type = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_activty_type));
					object.saved_is_operational = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_is_operational));
					object.saved_pictures_path = cursor.getString(cursor.getColumnIndexOrThrow(mDbHelper.saved_pictures_path));
					// Each row's commodities are loaded with its id while this cursor is still
					// open, relying on selectAllCommodities leaving the database open for nonzero
					// ids.
					object.arrayList = selectAllCommodities(object.saved_id);
					arrayList.add(object);
				}
				cursor.close();
				close();
				return arrayList;
			}
			close();
			return null;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Returns one distinct, trimmed, non-blank Bazar_List value from user details (the first the
	 * query yields), or null when there is none or the query failed.
	 */
	public String selectAllBazars() {
		String column = mDbHelper.Bazar_List;
		ArrayList<String> arrayList = selectWhere(true, new String[] { column }, mDbHelper.Table_Name_UserDetails, null);
		if (arrayList != null && arrayList.size() != 0)
			return arrayList.get(0);
		return null;
	}

	public String selectUnit(int CommodityID) {
		String column = mDbHelper.item_Unit;
		String condition = mDbHelper.ItemID + "=" + CommodityID;
		// When no raw-material row has a non-blank unit for CommodityID, or selectWhere returns
		// null, this line throws, and nothing in this method catches it.
		return selectWhere(true, new String[] { column }, mDbHelper.Table_Name_Raw_Material, condition).get(0);

	}

	/**
	 * Returns trimmed values of the first requested column only, skipping blank ones; SQLite
	 * applies DISTINCT before the trim, so " kg" and "kg" both come back as "kg". Condition goes
	 * into the where clause as written, with no bound arguments, and any exception gives null.
	 */
	public ArrayList<String> selectWhere(boolean Distinct, String Columns[], String Table, String Condition) {
		try {
			open();
			ArrayList<String> arrayList = new ArrayList<String>();
			Cursor cursor = mDb.query(Distinct, Table, Columns, Condition, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String value = cursor.getString(0).trim();
					if (value.length() > 0)
						arrayList.add(value);
				}
				cursor.close();
				close();
				return arrayList;
			}
			close();
			return null;
		} catch (Exception e) {
			Log.e("Database", e.getMessage());
			return null;
		}
	}

	/**
	 * Removes the saved-activity row, then every commodity row linked to it by saved id. The two
	 * deletes are separate statements; calling this between beginTransaction and
	 * endTransaction(true) makes them apply together, since close returns early inside the
	 * transaction.
	 */
	public void DeleteActivity(int saved_ID) {
		open();
		String where = mDbHelper.s_id + " = " + saved_ID;
		mDb.delete(mDbHelper.Table_Name_Saved_Activities, where, null);
		where = mDbHelper.commodity_saved_id + " = " + saved_ID;
		mDb.delete(mDbHelper.Table_Name_Commodities, where, null);
		close();
	}
}
