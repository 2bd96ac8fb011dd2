/*
 * Writes sub-companies into the sub_company table of the shared DbHelper database, one row per
 * company id. insertSubCompany maps every field of a Company onto a column, upserts the row, then
 * closes the helper.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Company;
import com.welnelor.dbadapter.DbHelper;

/**
 * Data access for sub_company, the sub-companies of the company, each with its parent's id.
 */
public class SubCompanyDao {

    /**
     * Column names for the ContentValues keys. Each must match CREATE_SUB_COMPANY_TABLE, or both
     * the insert and the fallback update fail.
     */
    private static final String ID = "id";
    private static final String PARENT_COMPANY_ID = "parent_company_id";
    private static final String NAME = "name";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String STREET_ADDRESS = "street_address";
    private static final String EMAIL = "email";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOGO_URL = "logo_url";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * latitude and longitude are TEXT columns, matching Company's String fields, so coordinates
     * are stored without conversion.
     */
    public static String CREATE_SUB_COMPANY_TABLE = "CREATE TABLE sub_company(" +
            "id INTEGER PRIMARY KEY , " +
            "parent_company_id INTEGER , " +
            "name TEXT , " +
            "phone_number TEXT , " +
            "street_address TEXT , " +
            "email TEXT , " +
            "city TEXT , " +
            "state TEXT , " +
            "latitude TEXT , " +
            "longitude TEXT , " +
            "logo_url TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    /**
     * The helper insertSubCompany opens and closes. It comes from DbHelper.getInstance in the
     * constructor.
     */
    private DbHelper dbHelper ;
    private Context context ;

    public SubCompanyDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertSubCompany(Company company)
    {
        // openToWrite is outside the try, so an exception from it reaches the caller without
        // dbHelper.close() running.
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, company.getId());
            // Stored as given. A Company whose parentCompanyId was never set is written with 0.
            cv.put(PARENT_COMPANY_ID, company.getParentCompanyId());
            cv.put(NAME, company.getName());
            cv.put(PHONE_NUMBER, company.getPhoneNumber());
            cv.put(STREET_ADDRESS, company.getStreetAddress());
            cv.put(EMAIL, company.getEmail());
            cv.put(CITY, company.getCity());
            cv.put(STATE, company.getState());
            cv.put(LATITUDE, company.getLatititue());
            cv.put(LONGITUDE, company.getLongitude());
            cv.put(LOGO_URL, company.getLogo_url());
            cv.put(CREATED_AT, company.getCreatedAt());
            cv.put(UPDATED_AT, company.getUpdatedAt());
            // A duplicate id makes insert return -1. The update then overwrites every column of
            // that row, parent_company_id included, with this company's values.
            long value = db.insert("sub_company", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("sub_company", cv, ID + "=?", new String[]{company.getId() + ""});
        }catch (Exception e)
        {
            // Failures are only printed, so the caller cannot tell whether the company was stored.
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
