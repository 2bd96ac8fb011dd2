package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.DeliveryZip;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Data access for delivery_zip, the zip codes the company delivers to.
 */
public class DeliveryZipDao {

    private static final String ZIP_CODE = "zip_code";

    /**
     * zip_code is UNIQUE, so a code sent again with every settings load is stored once.
     */
    public static String CREATE_DELIVERY_ZIP_TABLE = "CREATE TABLE delivery_zip(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "zip_code TEXT UNIQUE" +
            ")";

    private DbHelper dbHelper ;
    private Context context ;

    public DeliveryZipDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Stores the zip code. A code already stored makes the insert return -1, and the row stays
     * as it is.
     */
    public void insertZipCode(DeliveryZip deliveryZip)
    {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            ContentValues cv = new ContentValues();
            cv.put(ZIP_CODE, deliveryZip.getZipCode());
            db.insert("delivery_zip", null, cv);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns every stored zip code. The list is never null.
     */
    public ArrayList<DeliveryZip> getDeliveryZip()
    {
        ArrayList<DeliveryZip> deliveryZipArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM delivery_zip", null);
            while (cursor.moveToNext()) {
                DeliveryZip deliveryZip = new DeliveryZip();
                deliveryZip.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
                deliveryZipArrayList.add(deliveryZip);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return deliveryZipArrayList;
    }

    /**
     * Looks the zip code up. Never returns null: when the code is not stored, the DeliveryZip
     * returned has a null zip code, which is how the address form tells that the zip is not
     * served.
     */
    public DeliveryZip getDeliveryZipParticular(String zipCode)
    {
        DeliveryZip deliveryZip = new DeliveryZip();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM delivery_zip WHERE zip_code=?", new String[]{zipCode});
            if (cursor.moveToFirst()) {
                deliveryZip.setZipCode(cursor.getString(cursor.getColumnIndex(ZIP_CODE)));
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return deliveryZip;
    }
}
