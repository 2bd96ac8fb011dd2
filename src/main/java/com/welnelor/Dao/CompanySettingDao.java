package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.CompanySetting;
import com.welnelor.Model.CompanySettings;
import com.welnelor.dbadapter.DbHelper;

/**
 * Data access for company_settings: one row per setting, keyed by its drop-down name.
 */
public class CompanySettingDao {

    private static final String ID = "id";
    private static final String DROP_DOWN_NAME = "drop_down_name";
    private static final String DROP_DOWN_VALUE = "drop_down_value";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * drop_down_name is UNIQUE, so saving a setting a second time fails the insert and updates
     * the stored row instead.
     */
    public static String CREATE_COMPANY_SETTING_TABLE = "CREATE TABLE company_settings(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "drop_down_name TEXT UNIQUE , " +
            "drop_down_value TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    private DbHelper dbHelper ;
    private Context context ;

    public CompanySettingDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by drop-down name.
     */
    public void insertCompanySetting(CompanySettings setting)
    {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            cv.put(DROP_DOWN_NAME, setting.getDropDownName());
            cv.put(DROP_DOWN_VALUE, setting.getGetDropDownValue());
            cv.put(CREATED_AT, setting.getCreatedAt());
            cv.put(UPDATED_AT, setting.getUpdatedAt());
            long value = db.insert("company_settings", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("company_settings", cv, DROP_DOWN_NAME + "=?", new String[]{setting.getDropDownName()});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the setting with this drop-down name, or null when it is not stored.
     */
    public CompanySetting getCompanySettings(String dropDownName)
    {
        CompanySetting setting = null ;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor c = db.rawQuery("SELECT * FROM company_settings WHERE drop_down_name=?", new String[]{dropDownName});
            if (c.moveToFirst()) {
                setting = new CompanySetting();
                setting.setDropDownName(c.getString(c.getColumnIndex(DROP_DOWN_NAME)));
                setting.setGetDropDownValue(c.getString(c.getColumnIndex(DROP_DOWN_VALUE)));
                setting.setCreatedAt(c.getString(c.getColumnIndex(CREATED_AT)));
                setting.setUpdatedAt(c.getString(c.getColumnIndex(UPDATED_AT)));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return setting;
    }
}
