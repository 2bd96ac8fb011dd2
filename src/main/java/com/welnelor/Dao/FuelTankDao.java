/*
 * Stores fuel tank records for addresses in one SQLite table, fuel_tank_table, whose schema
 * CREATE_FUEL_TANK_TABLE defines and whose column names the private constants repeat. Each method
 * gets a database from the shared DbHelper. On write it maps FuelTank getters into ContentValues,
 * and on read it maps cursor columns back into setters. Exceptions are caught and printed rather
 * than passed on. insertTankInfo replaces a whole address's set of tanks at once, while
 * insertFuelTank upserts a single tank by its id. Readers select by address, by tank id and
 * address, or by fuel type and address, and the clear methods delete all rows or the rows matching
 * one key.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.FuelTank;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

public class FuelTankDao {

    /**
     * Column names used for both ContentValues and cursor lookups; each must match a column in
     * CREATE_FUEL_TANK_TABLE, otherwise getColumnIndex returns -1, the following get call fails,
     * and the surrounding catch prints it and the reader returns null or a partial list.
     */
    private static final String ID = "id";
    private static final String TANK_SIZE = "tank_size";
    private static final String ADDRESS_ID = "address_id";
    private static final String FUEL_TYPE_ID = "fuel_type_id";
    private static final String TANK_GAUGE = "tank_gauge";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";
    private static final String QUANTITY = "quantity";
    private static final String IS_READING = "is_reading";
    private static final String FUEL_TANK_PRICE = "fuel_tank_price";
    private static final String FUEL_TANK_NAME = "fuel_tank_name";
    private static final String COST = "cost";
    private static final String GALLONS = "gallons";
    private static final String BASE_FARE = "base_fare";
    private static final String FEE = "fee";
    private static final String TAX = "tax";

    /**
     * id is the INTEGER PRIMARY KEY, so SQLite assigns it whenever an insert omits it; the two
     * foreign ids are INTEGER while every measurement, price and timestamp is stored as TEXT.
     */
    public static String CREATE_FUEL_TANK_TABLE = "CREATE TABLE fuel_tank_table(" +
            "id INTEGER PRIMARY KEY , " +
            "tank_size TEXT , " +
            "address_id INTEGER , " +
            "fuel_type_id INTEGER , " +
            "tank_gauge TEXT , " +
            "quantity TEXT , " +
            "is_reading TEXT , " +
            "cost TEXT , " +
            "gallons TEXT , " +
            "fuel_tank_price TEXT , " +
            "base_fare TEXT , " +
            "fee TEXT , " +
            "tax TEXT , " +
            "fuel_tank_name TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    private DbHelper dbHelper ;
    private Context context ;

    /**
     * Keeps the context and the helper from DbHelper.getInstance; no database is opened until a
     * method runs.
     */
    public FuelTankDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Replaces all tanks of one address: the address id of the first element decides which rows
     * are deleted, so every element is expected to carry that same address id. An empty list
     * deletes and inserts nothing. ID is never put, so SQLite gives each new row its own id; e.g.
     * two tanks for address 7 first remove every address-7 row, then add two fresh rows.
     */
    public void insertTankInfo(ArrayList<FuelTank> tankArrayList)
    {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            if(tankArrayList.size()>0) {
                db.delete("fuel_tank_table", ADDRESS_ID + "=?", new String[]{tankArrayList.get(0).getAddressId() + ""});
            }
            for(FuelTank tank : tankArrayList) {
                ContentValues cv = new ContentValues();
                cv.put(TANK_SIZE, tank.getTankSize());
                cv.put(ADDRESS_ID, tank.getAddressId());
                cv.put(FUEL_TYPE_ID, tank.getFuelTypeId());
                cv.put(TANK_GAUGE, tank.getTankGauge());
                cv.put(CREATED_AT, tank.getCreatedAt());
                cv.put(UPDATED_AT, tank.getUpdatedAt());
                cv.put(QUANTITY, tank.getQuantity());
                cv.put(FUEL_TANK_PRICE, tank.getFuelTypePrice());
                cv.put(FUEL_TANK_NAME, tank.getFuelTypeName());
                cv.put(IS_READING, tank.getReadingValue());
                cv.put(COST, tank.getEstimateCost());
                cv.put(BASE_FARE, tank.getBasePrice());
                cv.put(FEE, tank.getFee());
                cv.put(TAX, tank.getTax());

                // Rows are inserted one by one with no enclosing transaction, so an exception
                // midway leaves the delete and the earlier inserts in the table.
                db.insert("fuel_tank_table", null, cv);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached after both success and a caught failure, since the catch does not return.
        dbHelper.close();
    }

    /**
     * Upsert by tank id: unlike insertTankInfo this writes the caller's id. A second call with the
     * same id makes insert fail on the primary key and return -1, and update then writes the same
     * values, id included, over that row.
     */
    public void insertFuelTank(FuelTank tank)
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, tank.getId());
            cv.put(TANK_SIZE, tank.getTankSize());
            cv.put(ADDRESS_ID, tank.getAddressId());
            cv.put(FUEL_TYPE_ID, tank.getFuelTypeId());
            cv.put(TANK_GAUGE, tank.getTankGauge());
            cv.put(CREATED_AT, tank.getCreatedAt());
            cv.put(UPDATED_AT, tank.getUpdatedAt());
            cv.put(QUANTITY, tank.getQuantity());
            cv.put(IS_READING, tank.getReadingValue());
            cv.put(FUEL_TANK_PRICE, tank.getFuelTypePrice());
            cv.put(FUEL_TANK_NAME, tank.getFuelTypeName());
            cv.put(COST, tank.getEstimateCost());
            cv.put(BASE_FARE, tank.getBasePrice());
            cv.put(FEE, tank.getFee());
            cv.put(TAX, tank.getTax());
            long value = db.insert("fuel_tank_table", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("fuel_tank_table", cv, ID+"=?", new String[]{tank.getId()+""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }


    /**
     * Looks up a tank by its id within one address, with both ints concatenated into the SQL. Only
     * the first matching row is read, and null is returned when nothing matches or a read fails;
     * tank_gauge is not copied into the result.
     */
    public com.welnelor.Model.FuelTank getFuelTypesById(int id , int addressId) {
        FuelTank tank = null ;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            String query = "SELECT * FROM fuel_tank_table where " + ID + "=" + id + " AND " + ADDRESS_ID + "=" + addressId;
            Cursor c = db.rawQuery(query, null);
            // moveToFirst comes before the count check so that, when rows exist, the getters below
            // read the first row.
            c.moveToFirst();
            if (c.getCount() > 0) {
                tank = new FuelTank();
                tank.setId(c.getString(c.getColumnIndex(ID)));
                tank.setTankSize(c.getString(c.getColumnIndex(TANK_SIZE)));
                tank.setFuelTypeId(c.getInt(c.getColumnIndex(FUEL_TYPE_ID)));
                tank.setAddressId(c.getInt(c.getColumnIndex(ADDRESS_ID)));
                tank.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                tank.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
                tank.setQuantity(c.getString(c.getColumnIndex(QUANTITY)));
                tank.setFuelTypePrice(c.getString(c.getColumnIndex(FUEL_TANK_PRICE)));
                tank.setFuelTypeName(c.getString(c.getColumnIndex(FUEL_TANK_NAME)));
                tank.setReadingValue(c.getString(c.getColumnIndex(IS_READING)));
                tank.setEstimateCost(c.getString(c.getColumnIndex(COST)));
                tank.setBasePrice(c.getString(c.getColumnIndex(BASE_FARE)));
                tank.setFee(c.getString(c.getColumnIndex(FEE)));
                tank.setTax(c.getString(c.getColumnIndex(TAX)));
            }
            if ((c.getCount() > 0)) {
                c.moveToFirst();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return tank;
    }


    /**
     * Returns the first tank row of an address, or null when the address has none; with no ORDER
     * BY, which row comes first is whatever order SQLite yields.
     */
    public com.welnelor.Model.FuelTank getFuelTypes(int addressId) {
        FuelTank tank = null ;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            String query = "SELECT * FROM fuel_tank_table where " + ADDRESS_ID + "=" + addressId;
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                tank = new FuelTank();
                tank.setId(c.getString(c.getColumnIndex(ID)));
                tank.setTankSize(c.getString(c.getColumnIndex(TANK_SIZE)));
                tank.setFuelTypeId(c.getInt(c.getColumnIndex(FUEL_TYPE_ID)));
                tank.setAddressId(c.getInt(c.getColumnIndex(ADDRESS_ID)));
                tank.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                tank.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
                tank.setQuantity(c.getString(c.getColumnIndex(QUANTITY)));
                tank.setReadingValue(c.getString(c.getColumnIndex(IS_READING)));
                tank.setFuelTypePrice(c.getString(c.getColumnIndex(FUEL_TANK_PRICE)));
                tank.setFuelTypeName(c.getString(c.getColumnIndex(FUEL_TANK_NAME)));
                tank.setEstimateCost(c.getString(c.getColumnIndex(COST)));
                tank.setBasePrice(c.getString(c.getColumnIndex(BASE_FARE)));
                tank.setFee(c.getString(c.getColumnIndex(FEE)));
                tank.setTax(c.getString(c.getColumnIndex(TAX)));
            }
            if ((c.getCount() > 0)) {
                c.moveToFirst();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tank;
    }

    /**
     * Finds the tank of one fuel type at an address. Only the identity, timestamp, price, name and
     * fare fields are filled; quantity, gauge, reading and cost are left unset on the returned
     * object.
     */
    public com.welnelor.Model.FuelTank getFuelTypesByFuelTypeId(int fuelTypeId , int addressId) {
        FuelTank tank = null ;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            String query = "SELECT * FROM fuel_tank_table where " + FUEL_TYPE_ID + "=" + fuelTypeId + " AND " + ADDRESS_ID + "=" + addressId;
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                tank = new FuelTank();
                tank.setId(c.getString(c.getColumnIndex(ID)));
                tank.setTankSize(c.getString(c.getColumnIndex(TANK_SIZE)));
                tank.setFuelTypeId(c.getInt(c.getColumnIndex(FUEL_TYPE_ID)));
                tank.setAddressId(c.getInt(c.getColumnIndex(ADDRESS_ID)));
                tank.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                tank.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
                tank.setFuelTypePrice(c.getString(c.getColumnIndex(FUEL_TANK_PRICE)));
                tank.setFuelTypeName(c.getString(c.getColumnIndex(FUEL_TANK_NAME)));
                tank.setBasePrice(c.getString(c.getColumnIndex(BASE_FARE)));
                tank.setFee(c.getString(c.getColumnIndex(FEE)));
                tank.setTax(c.getString(c.getColumnIndex(TAX)));
            }
            if ((c.getCount() > 0)) {
                c.moveToFirst();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tank;
    }

    /**
     * Loads every tank of an address in cursor order. moveToNext starts before the first row, so
     * an empty result skips the loop and returns an empty list, never null; if a read throws, the
     * tanks added before it are still returned.
     */
    public ArrayList<FuelTank> getFuelFromId(int addressId)
    {
        SQLiteDatabase db = dbHelper.openToRead();
        ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
        try {
            String query = "SELECT * FROM fuel_tank_table where "+ ADDRESS_ID + "=" + addressId;
            Cursor cursor = db.rawQuery(query, null);
            while(cursor.moveToNext()){
                FuelTank tank = new FuelTank();
                tank.setId(cursor.getString(cursor.getColumnIndex(ID)));
                tank.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
                tank.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
                tank.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                tank.setFuelTypeId(cursor.getInt(cursor.getColumnIndex(FUEL_TYPE_ID)));
                tank.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                tank.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                tank.setTankGauge(cursor.getString(cursor.getColumnIndex(TANK_GAUGE)));
                tank.setReadingValue(cursor.getString(cursor.getColumnIndex(IS_READING)));
                tank.setEstimateCost(cursor.getString(cursor.getColumnIndex(COST)));
                tank.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TANK_PRICE)));
                tank.setFuelTypeName(cursor.getString(cursor.getColumnIndex(FUEL_TANK_NAME)));
                tank.setBasePrice(cursor.getString(cursor.getColumnIndex(BASE_FARE)));
                tank.setFee(cursor.getString(cursor.getColumnIndex(FEE)));
                tank.setTax(cursor.getString(cursor.getColumnIndex(TAX)));
                fuelTankArrayList.add(tank);
            }
            if(cursor !=  null)
                cursor.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();

        return fuelTankArrayList;
    }


    /**
     * Changes only base_fare, fee and tax on the row whose id equals the tank's id, leaving the
     * other stored columns as they were. The close sits inside the try, so an exception skips it.
     */
    public void updateFuelFare(FuelTank tank){
        try {
            ContentValues cv = new ContentValues();
            cv.put(BASE_FARE, tank.getBasePrice());
            cv.put(FEE, tank.getFee());
            cv.put(TAX, tank.getTax());
            SQLiteDatabase db = dbHelper.openToWrite();
            db.update("fuel_tank_table", cv, ID + " = " + tank.getId(), null);
            dbHelper.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void clearTable() {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // A whereClause of "1" matches every row, so the whole table is emptied while delete
            // still reports how many rows it removed.
            db.delete("fuel_tank_table","1",null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Removes all tanks of one address, the same delete that insertTankInfo runs before
     * re-inserting.
     */
    public void clearTableWithAddressId(int addressId) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            db.delete("fuel_tank_table", ADDRESS_ID + "=?", new String[]{addressId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Deletes a single tank by its primary key id, whatever its address.
     */
    public void clearTableWithAddressFuelId(int Id) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            db.delete("fuel_tank_table", ID + "=?", new String[]{Id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    public void clearTableWithAddressANDFuelId(int fuelId , int addressId) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            db.delete("fuel_tank_table", ID + "=?", new String[]{fuelId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
