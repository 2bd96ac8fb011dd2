/*
 * Creates, upgrades and hands out the app's single SQLite database through one shared helper.
 * Callers get the helper from getInstance and a connection from openToWrite or openToRead, which
 * share one cached SQLiteDatabase and reopen it only once it is closed. onCreate builds the schema
 * from create statements held by the DAO classes, plus one inline statement for the customer
 * table. onUpgrade removes every table and calls onCreate again. close does nothing, so the cached
 * handle stays usable. getMaxId is a static helper that reads the largest value of a column.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.DeviceInfoDao;
import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Dao.SubCompanyDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Dao.TankInfoDao;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

	
	/**
	 * Filled lazily by getInstance; every caller that goes through it shares one helper and so one
	 * cached connection.
	 */
	public static DbHelper instance = null;

	/**
	 * Table-name constants for callers; within this file only the customer table's inline
	 * statement uses a matching name.
	 */
	public static final String KEY_ID = "Id";
	public static final String CUSTOMER_TABLE="customer_table";
	public static final String COMPANY_TABLE="company";
	public static final String COMPANY_SETTINGS_TABLE="company_settings";
	public static final String  DEVICE_INFO_TABLE="device_info_table";
	public static final String QUOTATION_TABLE="quotation";
	public static final String ORDER_TABLE="order_delivery";
	public static final String FEEDBACK_TABLE="feedback";
	public static final String NOTIFICATION_TABLE = "notification_table";
	public static final String SUB_COMPANY_TABLE = "sub_company";
	public static final String FUEL_TYPE_TABLE = "fuel_type";
	public static final String NOTES = "notes";
	public static final String DELIVERY_ZIP = "delivery_zip";

	public static final String TANK_TABLE = "tank_table";
	public static final String ADDRESS_TABLE = "address_table";

	public static final String FUEL_TANK_TABLE = "fuel_tank_table";
	public static final String PROPOTIONAL_PRICE_TABLE = "propotional_price_table";
	public static final String RANGE_FUEL_PRICE_TABLE = "range_fuel_price_table";

	public static final String TANK_CYLINDER_TABLE = "tank_Cylinder_table";
	public static final String PROPANE_CYLINDER_TABLE = "propane_Cylinder_table";

	
	
	public static String  DATABASE_NAME="orderPropane.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade the next time an
	 * existing file is opened.
	 */
	public static final int DATBASE_VERSION = 12;
	private Context 		 context;	
	/**
	 * Shared by openToWrite and openToRead, so whichever call comes first decides the handle that
	 * both return.
	 */
	private SQLiteDatabase 	 dataBase;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATBASE_VERSION);
		this.context = context;
	}

	/**
	 * Keeps the application context rather than the caller's, so the helper does not hold on to an
	 * Activity; the first call creates it.
	 */
	public static DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context.getApplicationContext());

		}
		return instance;
	}

	/**
	 * Returns max(id) for the table, or -1 if the query throws; e.g. getMaxId(db, "Id",
	 * "quotation") runs "select max(Id) from quotation" and reads the result column, which SQLite
	 * names "max(Id)".
	 */
	public static int getMaxId(SQLiteDatabase db,String id,String tableName)
	{
		int max= -1;

		try {

			Cursor cursor=db.rawQuery("select max("+id+") from "+tableName,null);

			// An aggregate with no GROUP BY yields exactly one row, even for an empty table, so
			// moving to the first row is enough.
			cursor.moveToFirst();

			max=cursor.getInt(cursor.getColumnIndex("max("+id+")"));
			cursor.close();


		}catch (Exception e)
		{
			e.printStackTrace();

		}


		return max;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CompanyDao.CREATE_COMPANY_TABLE);
		db.execSQL(CompanySettingDao.CREATE_COMPANY_SETTING_TABLE);
		db.execSQL(DeviceInfoDao.CREATE_DEVICE_INFO);
		db.execSQL(QuotationDao.CREATE_QUOTATION_TABLE);
		db.execSQL(OrderDeliveryDao.CREATE_ORDER_TABLE);
		db.execSQL(FeedbackDao.CREATE_FEEDBACK_TABLE);
		db.execSQL(NotificationDao.CREATE_NOTIFICATION_TABLE);
		// The customer table is declared inline rather than by a DAO; its name matches
		// CUSTOMER_TABLE, so a change to one must follow the other.
		db.execSQL("create table customer_table( id integer primary key autoincrement, customer_name TEXT,email TEXT,phone_number INTEGER,street TEXT,city TEXT,state TEXT,zip TEXT,location TEXT,acconut TEXT,handler_id TEXT,company_id TEXT,created_at TEXT,updated_at TEXT,sub_acconut TEXT)");
		db.execSQL(SubCompanyDao.CREATE_SUB_COMPANY_TABLE);
		db.execSQL(FuelTypeDao.CREATE_FUEL_TYPE_TABLE);
		db.execSQL(NotesDao.CREATE_NOTES_TABLE);
		db.execSQL(DeliveryZipDao.CREATE_DELIVERY_ZIP_TABLE);



		db.execSQL(TankInfoDao.CREATE_TANK_INFO_TABLE);
		db.execSQL(AddressDao.CREATE_ADDRESS_TABLE);
		db.execSQL(FuelTankDao.CREATE_FUEL_TANK_TABLE);
		db.execSQL(PropotionalPriceDao.CREATE_PROPOTIONAL_PRICE_TABLE);
		db.execSQL(RangeFuelPriceDao.CREATE_RANGE_FUEL_PRICE_TABLE);

		db.execSQL(TankCylinderDao.CREATE_TANK_CYLINDER_TABLE);
		db.execSQL(PropaneCylinderDao.CREATE_PROPANE_CYLINDER_TABLE);

	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No per-version migration exists. Any rise in DATBASE_VERSION drops every table on the
		// open connection and runs onCreate again, so stored rows are not carried over.
		if(newVersion>oldVersion)
		{
			ArrayList<String> tables = new ArrayList<String>();
			// Lists user tables only, skipping SQLite's own tables (the sqlite_ prefix, such as
			// sqlite_sequence used by autoincrement) and Android's android_metadata.
			Cursor cursor = db.rawQuery("select name from sqlite_master where type = ? and name not like ? and name != ?",
					new String[]{"table", "sqlite_%", "android_metadata"});
			while (cursor.moveToNext())
				tables.add(cursor.getString(0));
			// The names are collected and the cursor closed before any drop, so the schema is not
			// changed while sqlite_master is still being read.
			cursor.close();
			for (String table : tables)
				db.execSQL("drop table if exists \"" + table + "\"");
			onCreate(db);
		}
	}


	/**
	 * Opens a writable connection only when none is cached or the cached one is closed; it is
	 * synchronized with openToRead so two threads cannot both open one.
	 */
	public synchronized SQLiteDatabase openToWrite() throws SQLException
	{
		if(dataBase==null){
			dataBase = getWritableDatabase();

		}
		
		if(!dataBase.isOpen()){
			dataBase = getWritableDatabase();
		}
		return dataBase;
	}
	
	// The shared database stays open for the lifetime of the singleton.
	@Override
	public void close() {
		
	}

	
	/**
	 * getReadableDatabase normally returns the same writable connection and falls back to
	 * read-only only when writing is impossible; a handle that is already cached is returned
	 * unchanged.
	 */
	public synchronized SQLiteDatabase openToRead() throws SQLException
	{		                                                                

		if(dataBase==null){

			dataBase = getReadableDatabase();
		}
		
		if(!dataBase.isOpen()){
			dataBase = getReadableDatabase();
		}
		
		return dataBase;
	}

	
	
	
}
