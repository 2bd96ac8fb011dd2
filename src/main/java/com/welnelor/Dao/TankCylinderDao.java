/*
 * Stores which propane cylinders each address holds, and how many, in tank_Cylinder_table of the
 * shared DbHelper database. insertCylinder upserts a row keyed by the server id. Reads go by
 * address, by propane cylinder, or through a join with propane_Cylinder_table that returns the
 * cylinders themselves with each row's quantity. Three clear methods delete all rows, one
 * address's rows or a single row. Each method calls dbHelper.close() at its end, and exceptions in
 * the try blocks are printed and swallowed, so failures show up as empty lists, null or unchanged
 * rows.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Data access for tank_Cylinder_table: which propane cylinders each address keeps, and how many.
 */
public class TankCylinderDao {

    /**
     * Column names shared by insertCylinder, readCylinder and the delete filters. Each must match
     * CREATE_TANK_CYLINDER_TABLE.
     */
    private static final String ID = "id";
    private static final String PROPANE_CYLINDER_ID = "propane_cylinder_id";
    private static final String ADDRESS_ID = "address_id";
    private static final String QUANTITY = "quantity";
    private static final String TANK_SIZE = "tank_size";
    private static final String FUEL_TYPE_PRICE = "fuel_type_price";
    private static final String INVOICE_TITLE = "invoice_title";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * id is the server's cylinder tank id. The remove flag of TankCylinder is not stored.
     */
    public static String CREATE_TANK_CYLINDER_TABLE = "CREATE TABLE tank_Cylinder_table(" +
            "id INTEGER PRIMARY KEY , " +
            "propane_cylinder_id INTEGER , " +
            "address_id INTEGER , " +
            "quantity TEXT , " +
            "tank_size TEXT , " +
            "fuel_type_price TEXT , " +
            "invoice_title TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    /**
     * The helper every method opens and closes. It comes from DbHelper.getInstance in the
     * constructor.
     */
    private DbHelper dbHelper ;
    private Context context ;

    public TankCylinderDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertCylinder(TankCylinder tankCylinder)
    {
        // openToWrite is outside the try, so an exception from it reaches the caller and
        // dbHelper.close() is not reached.
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, tankCylinder.getId());
            cv.put(PROPANE_CYLINDER_ID, tankCylinder.getPropaneCylinderId());
            cv.put(ADDRESS_ID, tankCylinder.getAddressId());
            cv.put(QUANTITY, tankCylinder.getQuantity());
            cv.put(TANK_SIZE, tankCylinder.getTankSize());
            cv.put(FUEL_TYPE_PRICE, tankCylinder.getFuelTypePrice());
            cv.put(INVOICE_TITLE, tankCylinder.getInvoice_title());
            cv.put(CREATED_AT, tankCylinder.getCreatedAt());
            cv.put(UPDATED_AT, tankCylinder.getUpdatedAt());
            // insert returns -1 on failure. A row whose id, say 12, is already stored fails on the
            // primary key, and the update rewrites row 12, quantity included, with these values.
            long value = db.insert("tank_Cylinder_table", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("tank_Cylinder_table", cv, ID + "=?", new String[]{tankCylinder.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns every cylinder of the address. The list is never null.
     */
    public ArrayList<TankCylinder> getCylinderFromId(int addressId)
    {
        ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // address_id is bound as text and compared through the INTEGER column's affinity. With
            // no ORDER BY, rows come back in whatever order SQLite reads them.
            Cursor cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table WHERE address_id=?", new String[]{addressId + ""});
            while (cursor.moveToNext()) {
                tankCylinderArrayList.add(readCylinder(cursor));
            }
            cursor.close();
        }catch (Exception e)
        {
            // An error partway through the read keeps the rows already added, so the list may be
            // partial.
            e.printStackTrace();
        }
        dbHelper.close();
        return tankCylinderArrayList;
    }

    /**
     * Returns a stored cylinder row of this propane cylinder, whichever address it belongs to, or
     * null when there is none.
     */
    public TankCylinder getCylinderBySinglePropaneId(int propaneCylinderId)
    {
        TankCylinder tankCylinder = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // With LIMIT 1 and no ORDER BY, SQLite decides which row comes back when several
            // addresses hold this cylinder.
            Cursor cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table WHERE propane_cylinder_id=? LIMIT 1", new String[]{propaneCylinderId + ""});
            if (cursor.moveToFirst()) {
                tankCylinder = readCylinder(cursor);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return tankCylinder;
    }

    /**
     * Returns the propane cylinders the address keeps, each with the address's quantity. A
     * cylinder missing from propane_Cylinder_table is left out. The list is never null.
     */
    public ArrayList<PropaneCylinder> getPropaneCylinderFromId(int addressId)
    {
        ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // The columns are listed explicitly so the positional reads below line up: 0 to 5 come
            // from p and 6 is t.quantity. For example, if address 4 holds cylinder 7 with quantity
            // "2", the result carries cylinder 7's size and price with quantity "2".
            Cursor cursor = db.rawQuery("SELECT p.id, p.tank_size, p.price, p.color_code, p.created_at, p.updated_at, t.quantity" +
                    " FROM tank_Cylinder_table t JOIN propane_Cylinder_table p ON p.id = t.propane_cylinder_id" +
                    " WHERE t.address_id=?", new String[]{addressId + ""});
            while (cursor.moveToNext()) {
                PropaneCylinder propaneCylinder = new PropaneCylinder();
                // Columns are read by index, not by name, because both tables have id, tank_size,
                // created_at and updated_at. Reordering the SELECT list means changing these
                // indexes too.
                propaneCylinder.setId(cursor.getInt(0));
                propaneCylinder.setTankSize(cursor.getString(1));
                propaneCylinder.setPrice(cursor.getString(2));
                propaneCylinder.setColorCode(cursor.getString(3));
                propaneCylinder.setCreatedAt(cursor.getString(4));
                propaneCylinder.setUpdatedAt(cursor.getString(5));
                // quantity comes from the tank row and gives the per-address count that
                // propane_Cylinder_table does not hold.
                propaneCylinder.setQuantity(cursor.getString(6));
                propaneCylinderArrayList.add(propaneCylinder);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return propaneCylinderArrayList;
    }

    public void clearTable() {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // A null where clause removes every address's rows. The table itself remains.
            db.delete("tank_Cylinder_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    public void clearTableWithAddressId(int addressId) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // Removes every cylinder row of this address and leaves other addresses untouched. An
            // address with no rows deletes nothing.
            db.delete("tank_Cylinder_table", ADDRESS_ID + "=?", new String[]{addressId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Deletes the one row with this cylinder tank id.
     */
    public void clearTableWithCylinderId(int id) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // This matches the primary key, so at most one row goes. An unknown id deletes
            // nothing.
            db.delete("tank_Cylinder_table", ID + "=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Maps the current row by column name, so it suits SELECT * on this table whatever the column
     * order. The caller must have moved the cursor onto a row first.
     */
    private TankCylinder readCylinder(Cursor cursor) {
        TankCylinder tankCylinder = new TankCylinder();
        tankCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        tankCylinder.setPropaneCylinderId(cursor.getInt(cursor.getColumnIndex(PROPANE_CYLINDER_ID)));
        tankCylinder.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
        tankCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
        tankCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
        tankCylinder.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TYPE_PRICE)));
        tankCylinder.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
        tankCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
        tankCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
        return tankCylinder;
    }
}
