/*
 * Keeps proportional price rules in SQLite, one row per rule keyed by the server id.
 * insertPropotionalPrice upserts a rule, getPriceByFuelId reads one back by fuel type, and
 * clearTableWithId removes one by id. Every method works through the shared DbHelper and calls
 * dbHelper.close() at its end. Exceptions inside the try blocks are printed and swallowed. Prices
 * and surcharges are handled as text and are never parsed here.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropotionalPrice;
import com.welnelor.dbadapter.DbHelper;

/**
 * Data access for propotional_price_table, one proportional price rule per fuel type.
 */
public class PropotionalPriceDao {

    /**
     * Column names used both as ContentValues keys and for getColumnIndex lookups. Each must match
     * a column in CREATE_PROPOTIONAL_PRICE_TABLE.
     */
    private static final String ID = "id";
    private static final String COMPANY_ID = "company_id";
    private static final String FUEL_TYPE_ID = "fuel_type_id";
    private static final String STEADY_PRICE = "steady_price";
    private static final String MAX_PRICE = "max_price";
    private static final String MIN_PRICE = "min_price";
    private static final String MINIMUM_SURCHARGE = "minimum_surcharge";
    private static final String MAXIMUM_SURCHARGE = "maximum_surcharge";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * Only id is a key, so nothing stops two rules from sharing a fuel_type_id. The price and
     * surcharge columns are TEXT and come back as the exact stored strings.
     */
    public static String CREATE_PROPOTIONAL_PRICE_TABLE = "CREATE TABLE propotional_price_table(" +
            "id INTEGER PRIMARY KEY , " +
            "company_id INTEGER , " +
            "fuel_type_id INTEGER , " +
            "steady_price TEXT , " +
            "max_price TEXT , " +
            "min_price TEXT , " +
            "minimum_surcharge TEXT , " +
            "maximum_surcharge TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    /**
     * The helper every method opens and closes. It comes from DbHelper.getInstance in the
     * constructor.
     */
    private DbHelper dbHelper ;
    private Context context ;

    public PropotionalPriceDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertPropotionalPrice(PropotionalPrice price)
    {
        // openToWrite is outside the try, so an exception from it goes to the caller and
        // dbHelper.close() is skipped.
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, price.getId());
            cv.put(COMPANY_ID, price.getCompanyId());
            cv.put(FUEL_TYPE_ID, price.getFuelTypeId());
            cv.put(STEADY_PRICE, price.getSteadyPrice());
            cv.put(MAX_PRICE, price.getMaxPrice());
            cv.put(MIN_PRICE, price.getMinPrice());
            cv.put(MINIMUM_SURCHARGE, price.getMinimumSurcharge());
            cv.put(MAXIMUM_SURCHARGE, price.getMaximumSurcharge());
            cv.put(CREATED_AT, price.getCreatedAt());
            cv.put(UPDATED_AT, price.getUpdatedAt());
            // insert gives -1 on failure. A rule whose id, say 3, is already stored fails on the
            // primary key, and the update below then overwrites row 3 with every column here.
            long value = db.insert("propotional_price_table", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("propotional_price_table", cv, ID + "=?", new String[]{price.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the rule of this fuel type, or null when it has none. Should several rows share
     * the fuel type, the first one found is returned.
     */
    public PropotionalPrice getPriceByFuelId(int fuelTypeId)
    {
        PropotionalPrice price = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // The fuel type id is bound as text and matched through the INTEGER column's affinity.
            // With no ORDER BY, SQLite decides which of several matching rows is first.
            Cursor c = db.rawQuery("SELECT * FROM propotional_price_table WHERE fuel_type_id=? LIMIT 1", new String[]{fuelTypeId + ""});
            // When no row matches, price stays null, and the caller must handle that.
            if (c.moveToFirst()) {
                price = new PropotionalPrice();
                // Ids are read as ints and the price and date columns as strings. A SQL NULL
                // becomes a null String.
                price.setId(c.getInt(c.getColumnIndex(ID)));
                price.setCompanyId(c.getInt(c.getColumnIndex(COMPANY_ID)));
                price.setFuelTypeId(c.getInt(c.getColumnIndex(FUEL_TYPE_ID)));
                price.setSteadyPrice(c.getString(c.getColumnIndex(STEADY_PRICE)));
                price.setMaxPrice(c.getString(c.getColumnIndex(MAX_PRICE)));
                price.setMinPrice(c.getString(c.getColumnIndex(MIN_PRICE)));
                price.setMinimumSurcharge(c.getString(c.getColumnIndex(MINIMUM_SURCHARGE)));
                price.setMaximumSurcharge(c.getString(c.getColumnIndex(MAXIMUM_SURCHARGE)));
                price.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                price.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
            }
            c.close();
        } catch (Exception e) {
            // After an error, price is null, or a partly filled rule if the error came after it
            // was created.
            e.printStackTrace();
        }
        dbHelper.close();
        return price;
    }

    /**
     * Deletes the rule with this id (the rule's own id, not its fuel type's).
     */
    public void clearTableWithId(int id) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // This matches only the primary key, so at most one row is deleted. An unknown id
            // deletes nothing and raises no error.
            db.delete("propotional_price_table", ID + "=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
