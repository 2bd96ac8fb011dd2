/*
 * Keeps the fuel type catalogue in the SQLite table fuel_type, defined by CREATE_FUEL_TYPE_TABLE,
 * with one row per fuel type keyed by id. insertFuelType upserts a single FuelTypes record. The
 * readers rebuild FuelTypes objects from cursor columns, either to look one up by id, item code,
 * name or newest updated_at, or to list all rows. Every method gets its database from the shared
 * DbHelper and catches and prints exceptions, so failures surface as null or an empty or partial
 * list.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.FuelTypes;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

public class FuelTypeDao {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String ITEM_CODE = "item_code";
    private static final String PRICE = "price";
    private static final String COMPANY_ID = "company_id";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";
    /**
     * Spelled with a capital V to match the column name in the schema below.
     */
    private static final String CUSTOMER_VERIFIED = "customer_Verified";
    private static final String FUEL_TYPE = "fuel_type";

    /**
     * id is the only INTEGER column and the primary key; price, company_id and both timestamps are
     * TEXT, so any ordering on them is textual.
     */
    public static String CREATE_FUEL_TYPE_TABLE = "CREATE TABLE fuel_type(" +
            "id INTEGER PRIMARY KEY , " +
            "name TEXT , " +
            "item_code TEXT , " +
            "price TEXT , " +
            "company_id TEXT , " +
            "customer_Verified TEXT , " +
            "fuel_type TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";


    private DbHelper dbHelper ;
    private Context context ;

    public FuelTypeDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Writes the caller's id, so re-sending a known fuel type makes insert hit the primary key and
     * return -1. The update then overwrites every column of that row, id included, with the new
     * values.
     */
    public void insertFuelType(FuelTypes fuelTypes)
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID,fuelTypes.getId());
            cv.put(NAME, fuelTypes.getName());
            cv.put(ITEM_CODE, fuelTypes.getItemCode());
            cv.put(PRICE, fuelTypes.getPrice());
            cv.put(COMPANY_ID, fuelTypes.getCompanyId());
            cv.put(CREATED_AT, fuelTypes.getCreatedAt());
            cv.put(UPDATED_AT, fuelTypes.getUpdatedAt());
            cv.put(CUSTOMER_VERIFIED, fuelTypes.getCustomerVerified());
            cv.put(FUEL_TYPE, fuelTypes.getFuelType());
            long value = db.insert("fuel_type", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("fuel_type", cv, ID+"=?", new String[]{fuelTypes.getId() +""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the row with the greatest updated_at, or null on an empty table. Because updated_at
     * is TEXT, ORDER BY compares strings, e.g. "2" sorts above "10". Values therefore sort by time
     * only when they are all written in one fixed-width format.
     */
    public com.welnelor.Model.FuelTypes getMaxDateTimeFuelTypes() {
        FuelTypes fuelTypes = null ;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            String query = "SELECT * FROM fuel_type ORDER BY updated_at desc LIMIT 1;";
            Cursor c = db.rawQuery(query, null);
            // moveToFirst returns false on an empty result, which leaves fuelTypes null.
            if (c.moveToFirst()) {
                fuelTypes = new FuelTypes();
                // id is read with getInt because the column is INTEGER, whereas FuelTankDao reads
                // its tank ids as strings.
                fuelTypes.setId(c.getInt(c.getColumnIndex(ID)));
                fuelTypes.setName(c.getString(c.getColumnIndex(NAME)));
                fuelTypes.setItemCode(c.getString(c.getColumnIndex(ITEM_CODE)));
                fuelTypes.setPrice(c.getString(c.getColumnIndex(PRICE)));
                fuelTypes.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));
                fuelTypes.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                fuelTypes.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
                fuelTypes.setCustomerVerified(c.getString(c.getColumnIndex(CUSTOMER_VERIFIED)));
                fuelTypes.setFuelType(c.getString(c.getColumnIndex(FUEL_TYPE)));
            }
            if ((c.getCount() > 0)) {
                c.moveToFirst();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fuelTypes;
    }

    /**
     * Finds a fuel type by item_code, passed as a bound argument so the code needs no quoting;
     * when several rows match, only the first returned row is used.
     */
    public com.welnelor.Model.FuelTypes getFuelByFuelCode(String fuelCode) {
        FuelTypes fuelTypes = null ;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            String query = "SELECT * FROM fuel_type WHERE item_code=?";
            Cursor c = db.rawQuery(query, new String[]{fuelCode});
            if (c.moveToFirst()) {
                fuelTypes = new FuelTypes();
                fuelTypes.setId(c.getInt(c.getColumnIndex(ID)));
                fuelTypes.setName(c.getString(c.getColumnIndex(NAME)));
                fuelTypes.setItemCode(c.getString(c.getColumnIndex(ITEM_CODE)));
                fuelTypes.setPrice(c.getString(c.getColumnIndex(PRICE)));
                fuelTypes.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));
                fuelTypes.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                fuelTypes.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
                fuelTypes.setCustomerVerified(c.getString(c.getColumnIndex(CUSTOMER_VERIFIED)));
                fuelTypes.setFuelType(c.getString(c.getColumnIndex(FUEL_TYPE)));
            }
            if ((c.getCount() > 0)) {
                c.moveToFirst();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fuelTypes;
    }


    /**
     * Lists every fuel type in cursor order; an empty table gives an empty list, and a failure
     * partway returns the types read so far.
     */
    public ArrayList<FuelTypes> getFuelTypes()
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        ArrayList<FuelTypes> fuelTypesArrayList = new ArrayList<>();
        try {
            String query = "SELECT * FROM fuel_type";
            Cursor cursor = db.rawQuery(query, null);
            while(cursor.moveToNext()){
                FuelTypes fuelTypes = new FuelTypes();
                fuelTypes.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                fuelTypes.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                fuelTypes.setItemCode(cursor.getString(cursor.getColumnIndex(ITEM_CODE)));
                fuelTypes.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
                fuelTypes.setCompanyId(cursor.getString(cursor.getColumnIndex(COMPANY_ID)));
                fuelTypes.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                fuelTypes.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                fuelTypes.setCustomerVerified(cursor.getString(cursor.getColumnIndex(CUSTOMER_VERIFIED)));
                fuelTypes.setFuelType(cursor.getString(cursor.getColumnIndex(FUEL_TYPE)));
                fuelTypesArrayList.add(fuelTypes);
            }
            if ((cursor.getCount() > 0)) {
                cursor.moveToFirst();
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return fuelTypesArrayList;
    }

    /**
     * Looks up one fuel type by primary key and returns null if it is absent; fuelId is an int, so
     * concatenating it into the SQL gives a plain numeric comparison.
     */
    public com.welnelor.Model.FuelTypes getFuelTypes(int fuelId) {
        FuelTypes fuelTypes = null ;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            String query = "SELECT * FROM fuel_type where " + ID + "=" + fuelId;
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                fuelTypes = new FuelTypes();
                fuelTypes.setId(c.getInt(c.getColumnIndex(ID)));
                fuelTypes.setName(c.getString(c.getColumnIndex(NAME)));
                fuelTypes.setItemCode(c.getString(c.getColumnIndex(ITEM_CODE)));
                fuelTypes.setPrice(c.getString(c.getColumnIndex(PRICE)));
                fuelTypes.setCompanyId(c.getString(c.getColumnIndex(COMPANY_ID)));
                fuelTypes.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                fuelTypes.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
                fuelTypes.setCustomerVerified(c.getString(c.getColumnIndex(CUSTOMER_VERIFIED)));
                fuelTypes.setFuelType(c.getString(c.getColumnIndex(FUEL_TYPE)));
            }
            if ((c.getCount() > 0)) {
                c.moveToFirst();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fuelTypes;
    }

    /**
     * Resolves a fuel type from its name through a bound argument and returns the first match or
     * null. The = comparison uses SQLite's default binary collation, so names must match case
     * exactly.
     */
    public com.welnelor.Model.FuelTypes getFuelTypeId(String fuel)
    {
        FuelTypes fuelTypes = null ;
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            String query = "SELECT * from fuel_type where name = ?;";
            Cursor cursor = db.rawQuery(query, new String[]{fuel});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                fuelTypes = new FuelTypes();
                fuelTypes.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                fuelTypes.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                fuelTypes.setItemCode(cursor.getString(cursor.getColumnIndex(ITEM_CODE)));
                fuelTypes.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
                fuelTypes.setCompanyId(cursor.getString(cursor.getColumnIndex(COMPANY_ID)));
                fuelTypes.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                fuelTypes.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                fuelTypes.setCustomerVerified(cursor.getString(cursor.getColumnIndex(CUSTOMER_VERIFIED)));
                fuelTypes.setFuelType(cursor.getString(cursor.getColumnIndex(FUEL_TYPE)));
            }
            if(cursor != null)
                cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        dbHelper.close();

        return fuelTypes ;
    }
    /**
     * Deletes every fuel type; a whereClause of "1" matches all rows and makes delete return the
     * number removed.
     */
    public void clearTable() {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            db.delete("fuel_type","1",null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
