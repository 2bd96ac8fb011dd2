package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Address;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Data access for address_table, the customer's delivery addresses. Their fuel tanks and
 * cylinders live in their own tables and are attached when an address is read.
 */
public class AddressDao {

    private static final String ID = "id";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String SUB_ACCOUNT_NO = "sub_account_no";
    private static final String STREET = "street";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String ZIP = "zip";
    private static final String CUST_TYPE = "cust_type";
    private static final String IS_APPROVED = "is_approved";
    private static final String IS_SERVICE_ADDRESS = "is_service_address";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * id is the server's address id. The two flags are stored as 0 or 1.
     */
    public static String CREATE_ADDRESS_TABLE = "CREATE TABLE address_table(" +
            "id INTEGER PRIMARY KEY , " +
            "customer_id INTEGER , " +
            "sub_account_no TEXT , " +
            "street TEXT , " +
            "city TEXT , " +
            "state TEXT , " +
            "zip TEXT , " +
            "cust_type TEXT , " +
            "is_approved INTEGER , " +
            "is_service_address INTEGER , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    private DbHelper dbHelper ;
    private Context context ;

    public AddressDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id, stored under customerId. Only the address row is written; callers store its
     * tanks and cylinders through their own DAOs.
     */
    public void insertAddress(Address address, int customerId)
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, address.getId());
            cv.put(CUSTOMER_ID, customerId);
            cv.put(SUB_ACCOUNT_NO, address.getSubAccountNo());
            cv.put(STREET, address.getStreet());
            cv.put(CITY, address.getCity());
            cv.put(STATE, address.getState());
            cv.put(ZIP, address.getZip());
            cv.put(CUST_TYPE, address.getCustType());
            cv.put(IS_APPROVED, address.isApproved() ? 1 : 0);
            cv.put(IS_SERVICE_ADDRESS, address.isServiceAddress() ? 1 : 0);
            cv.put(CREATED_AT, address.getCreatedAt());
            cv.put(UPDATED_AT, address.getUpdatedAt());
            long value = db.insert("address_table", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("address_table", cv, ID + "=?", new String[]{address.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns every stored address with its fuel tanks and tank cylinders. The list is never null
     * and is empty when there are none.
     */
    public ArrayList<Address> getAddress()
    {
        ArrayList<Address> addressArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM address_table", null);
            while (cursor.moveToNext()) {
                addressArrayList.add(readAddress(cursor, true));
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return addressArrayList;
    }

    /**
     * Returns the address with this id, with its fuel tanks and tank cylinders, or null when it
     * is not stored.
     */
    public Address getAddressFromId(int addressId)
    {
        Address address = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM address_table WHERE id=?", new String[]{addressId + ""});
            if (cursor.moveToFirst()) {
                address = readAddress(cursor, true);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return address;
    }

    /**
     * Returns the address with the greatest updated_at, compared as text, or null for an empty
     * table. Its tank lists are left empty.
     */
    public Address getMaxDateAddressItem()
    {
        Address address = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM address_table ORDER BY updated_at DESC LIMIT 1", null);
            if (cursor.moveToFirst()) {
                address = readAddress(cursor, false);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return address;
    }

    /**
     * Deletes the address row only, and returns how many rows went (0 or 1, or 0 on an error).
     */
    public int deleteAddressInfo(int addressId) {
        int rows = 0;
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            rows = db.delete("address_table", ID + "=?", new String[]{addressId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return rows;
    }

    public void clearTable() {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            db.delete("address_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Builds an Address from the cursor's current row. With withTanks, its fuel tanks and tank
     * cylinders are read from their tables by the address id.
     */
    private Address readAddress(Cursor cursor, boolean withTanks) {
        Address address = new Address();
        address.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        address.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
        address.setSubAccountNo(cursor.getString(cursor.getColumnIndex(SUB_ACCOUNT_NO)));
        address.setStreet(cursor.getString(cursor.getColumnIndex(STREET)));
        address.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
        address.setState(cursor.getString(cursor.getColumnIndex(STATE)));
        address.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
        address.setCustType(cursor.getString(cursor.getColumnIndex(CUST_TYPE)));
        address.setApproved(cursor.getInt(cursor.getColumnIndex(IS_APPROVED)) == 1);
        address.setServiceAddress(cursor.getInt(cursor.getColumnIndex(IS_SERVICE_ADDRESS)) == 1);
        address.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
        address.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
        if (withTanks) {
            address.setFuelTypesArrayList(new FuelTankDao(context).getFuelFromId(address.getId()));
            address.setTankCylinderArrayList(new TankCylinderDao(context).getCylinderFromId(address.getId()));
        }
        return address;
    }
}
