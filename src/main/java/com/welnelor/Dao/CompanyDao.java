package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Company;
import com.welnelor.dbadapter.DbHelper;

/**
 * Data access for the company table, which holds the company the app belongs to. Its
 * sub-companies are kept by SubCompanyDao.
 */
public class CompanyDao {

    private static final String ID = "id";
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

    public static String CREATE_COMPANY_TABLE = "CREATE TABLE company(" +
            "id INTEGER PRIMARY KEY , " +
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

    private DbHelper dbHelper ;
    private Context context ;

    public CompanyDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertCompany(Company company)
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, company.getId());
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
            long value = db.insert("company", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("company", cv, ID + "=?", new String[]{company.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the stored company, or null before the settings have been loaded.
     */
    public Company getCompanyDetails()
    {
        Company company = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor c = db.rawQuery("SELECT * FROM company LIMIT 1", null);
            if (c.moveToFirst()) {
                company = new Company();
                company.setId(c.getInt(c.getColumnIndex(ID)));
                company.setName(c.getString(c.getColumnIndex(NAME)));
                company.setPhoneNumber(c.getString(c.getColumnIndex(PHONE_NUMBER)));
                company.setStreetAddress(c.getString(c.getColumnIndex(STREET_ADDRESS)));
                company.setEmail(c.getString(c.getColumnIndex(EMAIL)));
                company.setCity(c.getString(c.getColumnIndex(CITY)));
                company.setState(c.getString(c.getColumnIndex(STATE)));
                company.setLatititue(c.getString(c.getColumnIndex(LATITUDE)));
                company.setLongitude(c.getString(c.getColumnIndex(LONGITUDE)));
                company.setLogo_url(c.getString(c.getColumnIndex(LOGO_URL)));
                company.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                company.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return company;
    }
}
