/*
 * Declares the SQLite schema for the app's four local tables (raw materials, user details,
 * commodities and saved activities), with the table and column names held in public fields so
 * other code can build queries from the same strings. Each CREATE and DROP statement is built by
 * joining those name fields. SQLiteOpenHelper calls onCreate once, when the database file is first
 * made, and it creates all four tables. onUpgrade drops all four and rebuilds them through
 * onCreate, so a version bump leaves empty tables.
 */
package com.valletia.ramzanbazar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this above the version stored in an existing database file makes SQLiteOpenHelper
     * call onUpgrade, which here discards every stored row.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "RamzanBazar.db";

    /**
     * Passing null as the cursor factory gives the default cursors; the file itself is not opened
     * until a readable or writable database is first requested.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The name constants are instance fields, not static, so callers need a DbHelper object to
     * read them.
     */
    public final String Table_Name_Raw_Material = "RawMaterial";
    public final String rm_id = "rm_id";
    public final String ItemID = "rm_ItemID";
    public final String item_Type = "rm_item_Type";
    public final String item_Name = "rm_item_Name";
    public final String item_Unit = "rm_item_Unit";
    public final String item_Price = "rm_item_Price";
    public final String item_Qualtity = "rm_item_Quality";

    /**
     * Every column except the key is VARCHAR, which gives TEXT affinity in SQLite, so prices and
     * quantities come back as strings and must be parsed before any arithmetic.
     */
    private final String sQLCREATETABLE_RawMaterial = "CREATE TABLE " + Table_Name_Raw_Material + " (" + rm_id
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ItemID + " VARCHAR, " + item_Type + " VARCHAR, " + item_Name + " VARCHAR, "
            + item_Unit + " VARCHAR, " + item_Price + " VARCHAR, " + item_Qualtity + " VARCHAR);";

    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    private final String SQLDROPTABLE_RawMaterial = "DROP TABLE IF EXISTS " + Table_Name_Raw_Material + ";";

    public final String Table_Name_UserDetails = "UserDetails";
    public final String user_id = "user_id";
    public final String Department_ID = "user_Department_ID";
    public final String Department_Name = "user_Department_Name";
    public final String Bazar_List = "user_Bazar_List";

    private final String sQLCREATETABLE_UserDetails = "CREATE TABLE " + Table_Name_UserDetails + " (" + user_id
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Department_ID + " VARCHAR, " + Department_Name
            + " VARCHAR, " + Bazar_List + " VARCHAR);";

    private final String SQLDROPTABLE_UserDetails = "DROP TABLE IF EXISTS " + Table_Name_UserDetails + ";";

    public final String Table_Name_Commodities = "Commodities";
    public final String c_id = "c_id";
    public final String commodity_id = "commodity_id";
    public final String commodity_saved_id = "commodity_saved_id";
    public final String commodity_name = "commodity_name";
    public final String commodity_price = "commodity_price";
    public final String commodity_quality = "commodity_quality";
    public final String commodity_is_weights = "commodity_is_weights";
    public final String commodity_total_selling_ending_price = "commodity_total_selling_ending_price";

    /**
     * commodity_id and commodity_saved_id are the only INTEGER columns here besides the key; the
     * others hold text.
     */
    private final String SQLCREATETABLE_Commodities = "CREATE TABLE " + Table_Name_Commodities + " (" + c_id
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + commodity_id + " INTEGER, " + commodity_saved_id + " INTEGER, " + commodity_name + " VARCHAR, " + commodity_price + " VARCHAR, "
            + commodity_quality + " VARCHAR, " + commodity_is_weights + " VARCHAR, " + commodity_total_selling_ending_price + " VARCHAR);";

    private final String SQLDROPTABLE_Commodities = "DROP TABLE IF EXISTS " + Table_Name_Commodities + ";";

    public final String Table_Name_Saved_Activities = "SavedActivities";
    public final String s_id = "s_id";
    public final String saved_location = "saved_location";
    public final String saved_picture = "saved_picture";
    public final String saved_imei = "saved_imei";
    public final String saved_datetime = "saved_datetime";
    public final String saved_bazar = "saved_bazar";
    public final String saved_activty_type = "saved_activty_type";
    public final String saved_is_operational = "saved_is_operational";
    public final String saved_pictures_path = "saved_pictures_path";

    /**
     * Columns are created in a different order from the name fields above (picture second, imei
     * last), so any code that reads a cursor by column index must follow this CREATE order.
     */
    private final String SQLCREATETABLE_SavedActivities = "CREATE TABLE " + Table_Name_Saved_Activities + " (" + s_id
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + saved_picture + " BLOB, " + saved_location + " VARCHAR, " + saved_datetime + " VARCHAR, "
            + saved_bazar + " VARCHAR, " + saved_activty_type + " VARCHAR, " + saved_is_operational + " VARCHAR, " + saved_pictures_path + " VARCHAR, " + saved_imei + " VARCHAR);";

    private final String SQLDROPTABLE_SavedActivities = "DROP TABLE IF EXISTS " + Table_Name_Saved_Activities + ";";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; tables added later will not appear
        // in existing installs unless the version is raised.
        db.execSQL(sQLCREATETABLE_RawMaterial);
        db.execSQL(sQLCREATETABLE_UserDetails);
        db.execSQL(SQLCREATETABLE_Commodities);
        db.execSQL(SQLCREATETABLE_SavedActivities);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops ignore oldVersion and newVersion, so every upgrade, from any version, starts
        // from empty tables.
        db.execSQL(SQLDROPTABLE_RawMaterial);
        db.execSQL(SQLDROPTABLE_UserDetails);
        db.execSQL(SQLDROPTABLE_Commodities);
        db.execSQL(SQLDROPTABLE_SavedActivities);
        // Rebuilds the four tables after the drops so the schema matches onCreate again.
        onCreate(db);
    }
}
