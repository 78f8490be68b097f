/*
 * Wraps one writable SQLite connection to the single product table. It writes parsed CSV models
 * into the table and reads them back as category lists, product lists and ad timing. open must be
 * called before any other method, because it creates the helper and the database handle the rest
 * use, and close releases them. Every value is stored and returned as text.
 */
package com.lanrotra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrotra.models.AdsModel;
import com.lanrotra.models.CSVModel;

import java.util.ArrayList;

public class DBManager {

    private DatabaseHelper dbHelper;

    private Context context;

    private SQLiteDatabase database;

    public DBManager(Context c) {
        context = c;
    }

    /**
     * Asking for a writable database runs DatabaseHelper.onCreate on first use, so the table
     * exists before any query. Returning this lets callers chain the call.
     */
    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();

    }

    public void insert(CSVModel model) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.MODEL, model.model);
        contentValue.put(DatabaseHelper.ICON_IMAGE, model.iconImage);
        contentValue.put(DatabaseHelper.CATEGORY, model.category);
        contentValue.put(DatabaseHelper.SHOP_LINK, model.shopLink);
        contentValue.put(DatabaseHelper.COMING_SOON, model.comingSoon);
        contentValue.put(DatabaseHelper.ICON_BACKGROUND_COLOR, model.iconBackgroundColor);
        contentValue.put(DatabaseHelper.COMING_SOON_TEXT, model.comingSoonText);
        contentValue.put(DatabaseHelper.PREMIUM, model.premium);
        // Membership has no field in CSVModel, so each row gets an empty string there.
        contentValue.put(DatabaseHelper.MEMBERSHIP, "");
        contentValue.put(DatabaseHelper.WITH_ADS, model.withAds);
        contentValue.put(DatabaseHelper.ADS_DELAY, model.adsDelay);
        contentValue.put(DatabaseHelper.ADS_COOL, model.adsCool);

        // _id is left to the table's AUTOINCREMENT, so ids rise in insert order.
        database.insert(DatabaseHelper.TABLE_NAME, null, contentValue);
    }

    public void clearDatabase() {
        // Removes every row but, with AUTOINCREMENT, keeps the id counter. After an earlier load
        // of 10 rows, a reload of 10 gets ids 11 to 20, and ordering by _id still follows CSV
        // order.
        String clearDBQuery = "DELETE FROM " + DatabaseHelper.TABLE_NAME;
        database.execSQL(clearDBQuery);
    }

    public ArrayList<CSVModel> getCategoryList() {
        ArrayList<CSVModel> listModels = new ArrayList<>();
        String[] columns = new String[]{DatabaseHelper._ID, DatabaseHelper.MODEL, DatabaseHelper.CATEGORY, DatabaseHelper.SHOP_LINK, DatabaseHelper.ICON_BACKGROUND_COLOR};
        // Grouping by category gives one row per distinct category value. Its model, shop link and
        // colour come from one row of that group as SQLite picks, and groups are ordered by that
        // row's _id.
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME, columns, null, null, DatabaseHelper.CATEGORY, null, DatabaseHelper._ID);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                CSVModel model = new CSVModel();
                // Only the selected columns are filled; iconImage, premium and the ad fields stay
                // unset in these models.
                model.model = cursor.getString(cursor.getColumnIndex(DatabaseHelper.MODEL));
                model.category = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY));
                model.shopLink = cursor.getString(cursor.getColumnIndex(DatabaseHelper.SHOP_LINK));
                model.iconBackgroundColor = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ICON_BACKGROUND_COLOR));
                listModels.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return listModels;
    }

    public AdsModel getAdsDelayCoolTime() {
        AdsModel model = new AdsModel();
        String[] columns = new String[]{DatabaseHelper.ADS_DELAY, DatabaseHelper.ADS_COOL};
        // The filter keeps rows whose adsDelay is not empty; a NULL adsDelay also fails the
        // comparison and is left out.
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME, columns, DatabaseHelper.ADS_DELAY+"!=''", null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each pass replaces model, so the result holds the last matching row in cursor order.
            // With no match, the fresh AdsModel made above is returned unchanged.
            for (int i = 0; i < cursor.getCount(); i++) {
                model = new AdsModel();
                model.adsDelay = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ADS_DELAY));
                model.adsCool = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ADS_COOL));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return model;
    }

    public ArrayList<CSVModel> getProductslist(String categoryName) {
        ArrayList<CSVModel> listModels = new ArrayList<>();
        String[] columns = new String[]{DatabaseHelper._ID, DatabaseHelper.MODEL, DatabaseHelper.ICON_IMAGE, DatabaseHelper.ICON_BACKGROUND_COLOR, DatabaseHelper.CATEGORY, DatabaseHelper.SHOP_LINK,
                DatabaseHelper.COMING_SOON, DatabaseHelper.COMING_SOON_TEXT, DatabaseHelper.PREMIUM, DatabaseHelper.WITH_ADS, DatabaseHelper.ADS_DELAY, DatabaseHelper.ADS_COOL};
        String[] selectionArgs = {categoryName};
        // The category is bound as an argument, so it is matched exactly, including case, and
        // quotes in it need no escaping.
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME, columns, DatabaseHelper.CATEGORY + "=?", selectionArgs, null, null, DatabaseHelper._ID);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Rows come in _id order, which is the order they were inserted from the CSV.
            for (int i = 0; i < cursor.getCount(); i++) {
                CSVModel model = new CSVModel();
                model.model = cursor.getString(cursor.getColumnIndex(DatabaseHelper.MODEL));
                model.iconImage = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ICON_IMAGE));
                model.iconBackgroundColor = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ICON_BACKGROUND_COLOR));
                model.category = cursor.getString(cursor.getColumnIndex(DatabaseHelper.CATEGORY));
                model.shopLink = cursor.getString(cursor.getColumnIndex(DatabaseHelper.SHOP_LINK));
                model.comingSoon = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMING_SOON));
                model.comingSoonText = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COMING_SOON_TEXT));
                model.premium = cursor.getString(cursor.getColumnIndex(DatabaseHelper.PREMIUM));
                model.withAds = cursor.getString(cursor.getColumnIndex(DatabaseHelper.WITH_ADS));
                model.adsDelay = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ADS_DELAY));
                model.adsCool = cursor.getString(cursor.getColumnIndex(DatabaseHelper.ADS_COOL));
                listModels.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return listModels;
    }
}
