/*
 * Stores and reads the propane cylinder price list in SQLite through the shared DbHelper.
 * insertPropaneCylinder upserts one cylinder, and getPropaneCylinder and getCylinderByPropaneId
 * map rows back through readCylinder. clearTable empties the table. Each method calls
 * dbHelper.close() at its end, so no handle is kept between calls. Exceptions inside the try
 * blocks are printed and swallowed, so callers see an empty list, null or no change rather than an
 * error.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropaneCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Data access for propane_Cylinder_table, the company's list of propane cylinder sizes and
 * prices.
 */
public class PropaneCylinderDao {

    /**
     * Column names shared by the insert and readCylinder. Each must match a column in
     * CREATE_PROPANE_CYLINDER_TABLE, or getColumnIndex gives -1 when reading.
     */
    private static final String ID = "id";
    private static final String TANK_SIZE = "tank_size";
    private static final String PRICE = "price";
    private static final String COLOR_CODE = "color_code";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * id is the server's cylinder id. The quantity a customer picks is not part of this list.
     */
    public static String CREATE_PROPANE_CYLINDER_TABLE = "CREATE TABLE propane_Cylinder_table(" +
            "id INTEGER PRIMARY KEY , " +
            "tank_size TEXT , " +
            "price TEXT , " +
            "color_code TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    /**
     * The helper every method opens and closes. It comes from DbHelper.getInstance in the
     * constructor.
     */
    private DbHelper dbHelper ;
    private Context context ;

    public PropaneCylinderDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertPropaneCylinder(PropaneCylinder propaneCylinder)
    {
        // openToWrite sits outside the try, so an exception from it reaches the caller and
        // dbHelper.close() below is not reached.
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, propaneCylinder.getId());
            cv.put(TANK_SIZE, propaneCylinder.getTankSize());
            cv.put(PRICE, propaneCylinder.getPrice());
            cv.put(COLOR_CODE, propaneCylinder.getColorCode());
            cv.put(CREATED_AT, propaneCylinder.getCreatedAt());
            cv.put(UPDATED_AT, propaneCylinder.getUpdatedAt());
            // insert returns the new row id, or -1 when it fails. Because id is the PRIMARY KEY,
            // storing cylinder 7 a second time fails here, and the update then rewrites row 7 with
            // these values.
            long value = db.insert("propane_Cylinder_table", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("propane_Cylinder_table", cv, ID + "=?", new String[]{propaneCylinder.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns every cylinder, in no guaranteed order. The list is never null.
     */
    public ArrayList<PropaneCylinder> getPropaneCylinder()
    {
        ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM propane_Cylinder_table", null);
            while (cursor.moveToNext()) {
                propaneCylinderArrayList.add(readCylinder(cursor));
            }
            cursor.close();
        }catch (Exception e)
        {
            // A failure partway through the read keeps the rows already added, so the caller may
            // get a partial list.
            e.printStackTrace();
        }
        dbHelper.close();
        return propaneCylinderArrayList;
    }

    /**
     * Returns the cylinder with this id, or null when it is not stored.
     */
    public PropaneCylinder getCylinderByPropaneId(int propaneCylinderId)
    {
        PropaneCylinder propaneCylinder = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // The int id is bound as text, for example "7". SQLite applies the INTEGER column's
            // affinity to it, so it still matches row 7.
            Cursor cursor = db.rawQuery("SELECT * FROM propane_Cylinder_table WHERE id=?", new String[]{propaneCylinderId + ""});
            // id is the primary key, so at most one row comes back. A false moveToFirst means the
            // id is not stored.
            if (cursor.moveToFirst()) {
                propaneCylinder = readCylinder(cursor);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return propaneCylinder;
    }

    public void clearTable() {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // A null where clause deletes every row. The table and its schema remain.
            db.delete("propane_Cylinder_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Builds a cylinder from the cursor's current row by column name, so it works with SELECT *
     * whatever the column order. The caller must already have moved the cursor onto a row.
     */
    private PropaneCylinder readCylinder(Cursor cursor) {
        PropaneCylinder propaneCylinder = new PropaneCylinder();
        propaneCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        propaneCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
        propaneCylinder.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
        propaneCylinder.setColorCode(cursor.getString(cursor.getColumnIndex(COLOR_CODE)));
        propaneCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
        propaneCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
        return propaneCylinder;
    }
}
