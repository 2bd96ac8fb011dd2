package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.dbadapter.DbHelper;

/**
 * Data access for range_fuel_price_table: prices per gallon that depend on how many gallons are
 * ordered.
 */
public class RangeFuelPriceDao {

    private static final String ID = "id";
    private static final String FUEL_TYPE_ID = "fuel_type_id";
    private static final String PPG = "ppg";
    private static final String GALLON_START_RANGE = "gallon_start_range";
    private static final String GALLON_END_RANGE = "gallon_end_range";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * The range bounds are kept as the server's text and compared as numbers in
     * getRangePriceByQuantity.
     */
    public static String CREATE_RANGE_FUEL_PRICE_TABLE = "CREATE TABLE range_fuel_price_table(" +
            "id INTEGER PRIMARY KEY , " +
            "fuel_type_id INTEGER , " +
            "ppg TEXT , " +
            "gallon_start_range TEXT , " +
            "gallon_end_range TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    private DbHelper dbHelper ;
    private Context context ;

    public RangeFuelPriceDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertRangeFuelPrice(RangeFuelPrice price)
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, price.getId());
            cv.put(FUEL_TYPE_ID, price.getFuelTypeId());
            cv.put(PPG, price.getPpg());
            cv.put(GALLON_START_RANGE, price.getGallonStartRange());
            cv.put(GALLON_END_RANGE, price.getGallonEndRange());
            cv.put(CREATED_AT, price.getCreatedAt());
            cv.put(UPDATED_AT, price.getUpdatedAt());
            long value = db.insert("range_fuel_price_table", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("range_fuel_price_table", cv, ID + "=?", new String[]{price.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the range of this fuel type with start <= gallons <= end, both bounds included, or
     * null when no range holds the quantity. Where ranges overlap, the first one found is
     * returned.
     */
    public RangeFuelPrice getRangePriceByQuantity(int fuelTypeId, float gallons)
    {
        RangeFuelPrice price = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // Both sides are cast to REAL, so "100" and "1000" compare as numbers, not as text.
            Cursor c = db.rawQuery("SELECT * FROM range_fuel_price_table WHERE fuel_type_id=?" +
                    " AND CAST(gallon_start_range AS REAL) <= CAST(? AS REAL)" +
                    " AND CAST(gallon_end_range AS REAL) >= CAST(? AS REAL) LIMIT 1",
                    new String[]{fuelTypeId + "", gallons + "", gallons + ""});
            if (c.moveToFirst()) {
                price = new RangeFuelPrice();
                price.setId(c.getInt(c.getColumnIndex(ID)));
                price.setFuelTypeId(c.getInt(c.getColumnIndex(FUEL_TYPE_ID)));
                price.setPpg(c.getString(c.getColumnIndex(PPG)));
                price.setGallonStartRange(c.getString(c.getColumnIndex(GALLON_START_RANGE)));
                price.setGallonEndRange(c.getString(c.getColumnIndex(GALLON_END_RANGE)));
                price.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                price.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return price;
    }

    /**
     * Deletes the range with this id (the range's own id, not its fuel type's).
     */
    public void clearTableWithId(int id) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            db.delete("range_fuel_price_table", ID + "=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
