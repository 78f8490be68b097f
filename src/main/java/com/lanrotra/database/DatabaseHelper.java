/*
 * Defines the name and columns of the one SQLite table and creates the table when the database
 * file is first opened. DBManager uses these column constants for its inserts and queries, so
 * renaming one here changes both the schema and every query. Every column but _id holds TEXT.
 */
package com.lanrotra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Table Name
    public static final String TABLE_NAME = "COLORMINIS";

    // Table columns
    public static final String _ID = "_id";
    public static final String MODEL = "model";
    public static final String ICON_IMAGE = "iconImage";
    public static final String CATEGORY = "category";
    public static final String SHOP_LINK = "shopLink";
    public static final String COMING_SOON = "comingSoon";
    public static final String ICON_BACKGROUND_COLOR = "iconBackgroundColor";
    public static final String COMING_SOON_TEXT = "comingSoonText";
    public static final String PREMIUM = "premium";
    /**
     * The column exists in the table, but DBManager.insert writes only an empty string to it.
     */
    public static final String MEMBERSHIP = "Membership";
    public static final String WITH_ADS = "withAds";
    public static final String ADS_DELAY = "adsDelay";
    public static final String ADS_COOL = "adsCool";

    // Database Information
    static final String DB_NAME = "Color_Mini.DB";

    // database version
    static final int DB_VERSION = 1;

    // Creating table query
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MODEL + " TEXT ," + ICON_IMAGE + " TEXT, "
            + CATEGORY + " TEXT," + SHOP_LINK + " TEXT," + COMING_SOON + " TEXT,"
            + ICON_BACKGROUND_COLOR + " TEXT," + COMING_SOON_TEXT + " TEXT," + PREMIUM + " TEXT ,"
            + MEMBERSHIP + " TEXT," + WITH_ADS + " TEXT," + ADS_DELAY + " TEXT," + ADS_COOL + " TEXT);";

    public DatabaseHelper(Context context) {
        // Version 1 with no cursor factory; raising DB_VERSION makes SQLite call onUpgrade on the
        // next open.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and rebuilds it empty, so every stored row is lost until new
        // rows are inserted.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
