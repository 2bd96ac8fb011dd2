/*
 * Stores quotation records in a local SQLite table and turns its rows back into Quotation objects
 * for the rest of the app. Writes go through insertGetQuotation or insertGetQuotationToday, which
 * try a plain insert and fall back to an update keyed on server_id when the insert fails. Reads
 * select rows by local id, by server id, by is_sync state or by the newest updated_at, and map
 * every column into a Quotation the same way. Most methods open the shared DbHelper, run one
 * statement and close the helper again. The delivery address list is kept as one JSON text column,
 * written with Gson and parsed back into an ArrayList of Address on every read.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Address;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Data access for the "quotation" table; each public method is self-contained and opens the
 * database itself, so callers need no setup beyond the constructor.
 */
public class QuotationDao {

    private Context context;
    /**
     * Shared helper obtained as a singleton in the constructor; closing it after an operation
     * means the next call reopens it through openToRead or openToWrite.
     */
    private DbHelper dbHelper;

    /**
     * Column names shared by the CREATE statement, the ContentValues writes and the cursor reads,
     * so renaming a column here changes all three at once; a table built under an older name would
     * then make getColumnIndex return -1 for it.
     */
    private static String ID = "_id";
    private static String SERVER_ID = "server_id";
    private static String CUSTOMER_ID = "customer_id";
    private static String NAME = "_name";
    private static String IS_CUSTOMER = "is_customer";
    private static String ACCOUNT_NUMBER = "account_number";
    private static String PHONE = "_phone";
    private static String ADDRESS = "street_address";
    private static String EMAIL_ADDRESS = "_email";
    private static String CITY = "_city";
    private static String STATE = "_state";
    private static String ZIP = "_zip";
    /**
     * Columns such as current_fuel, tank_size, fuel_type, schedule_next, tank_gauge_reading,
     * fuel_tank_price, fuel_tank_name and is_reading are created in the table but never written or
     * read by this class, so rows inserted here hold NULL in them.
     */
    private static String CURRENT_FUEL = "current_fuel";
    private static String TANK_SIZE = "tank_size";
    private static String USER_NOTES = "user_notes";
    private static String FUEL_TYPE = "fuel_type";
    private static String SCHEDULED_NEXT = "schedule_next";
    private static String STATUS = "status";
    private static String TANK_GAUGE_READING = "tank_gauge_reading";
    private static String QUOTE = "quote";
    private static final String FUEL_TANK_NAME = "fuel_tank_name";
    private static final String FUEL_TANK_PRICE = "fuel_tank_price";
    private static final String INVOICE_TITLE = "invoice_title";
    private static final String IS_READING= "is_reading";
    private static String IS_SYNC = "is_sync";
    private static String CREATED_AT = "created_at";
    private static String UPDATED_AT = "updated_at";
    private static String REFERENCE_TYPE = "reference_type";
    /**
     * Holds the Gson JSON text of the quotation's Address list rather than a separate table, so
     * the whole list is replaced on every insert or update.
     */
    private static String ADDRESS_DELIVERY = "address_delivery";

    /**
     * Schema for the table: _id is the local AUTOINCREMENT key, while server_id is NOT NULL
     * UNIQUE, and that uniqueness is what makes a second insert with the same server id fail and
     * sends the insert methods into their update branch.
     */
    public static final String CREATE_QUOTATION_TABLE = "CREATE TABLE " + "quotation" +
            "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + SERVER_ID + " INTEGER NOT NULL UNIQUE ," + CUSTOMER_ID + " INTEGER  ," + NAME + " TEXT" +
            " ," + IS_CUSTOMER + " INTEGER" + " ," + ACCOUNT_NUMBER + " TEXT" + " ," + PHONE + " TEXT" + " ," + ADDRESS + " TEXT" + " ," + EMAIL_ADDRESS + " TEXT" +
            " ," + CITY + " TEXT" + " ," + STATE + " TEXT" + " ," + ZIP + " TEXT" + " ," + CURRENT_FUEL + " TEXT" + " ," + TANK_SIZE + " TEXT" +
            " ," + USER_NOTES + " TEXT" + " ," + SCHEDULED_NEXT + " TEXT" + " ," + FUEL_TYPE + " TEXT" + " ," + STATUS + " TEXT" + " ," + TANK_GAUGE_READING + " TEXT" +
            " ," + QUOTE + " TEXT" + " ," + FUEL_TANK_PRICE + " TEXT" + " , "+ FUEL_TANK_NAME + " TEXT"  + " , "+ INVOICE_TITLE + " TEXT" + " , "+ IS_SYNC + " INTEGER" +" ," + IS_READING + " TEXT" + " , "+ REFERENCE_TYPE + " TEXT" + " ," + ADDRESS_DELIVERY + " TEXT" + " ," + CREATED_AT + " TEXT" + " ," + UPDATED_AT + " TEXT" + ");";

    /**
     * Only the helper instance is needed for database work; the context is passed through to
     * DbHelper.getInstance.
     */
    public QuotationDao(Context context) {
        this.context = context;
        dbHelper = DbHelper.getInstance(context);
    }


    /**
     * Upserts one quotation and returns a key for it: the new local _id when the insert succeeds,
     * or the quotation's server id when the insert failed and the row was updated instead, and -1
     * if an exception escaped before either happened.
     */
    public long insertGetQuotation(Quotation quotation)
    {
        long id = -1;
        try {
            // Twenty columns are filled here; the same set appears in insertGetQuotationToday, so
            // adding a column means editing both methods and the read mappings.
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID,quotation.getServerId());
            contentValues.put(CUSTOMER_ID,quotation.getCustomerId());
            contentValues.put(NAME,quotation.getName());
            contentValues.put(IS_CUSTOMER,quotation.getIs_customer());
            contentValues.put(ACCOUNT_NUMBER,quotation.getAccountNumber());
            contentValues.put(PHONE,quotation.getPhone());
            contentValues.put(ADDRESS,quotation.getAddress());
            contentValues.put(EMAIL_ADDRESS,quotation.getEmailAddress());
            contentValues.put(CITY,quotation.getCity());
            contentValues.put(STATE,quotation.getState());
            contentValues.put(ZIP,quotation.getZip());
            contentValues.put(USER_NOTES,quotation.getUserNotes());
            contentValues.put(IS_SYNC,quotation.getIsSync());
            contentValues.put(CREATED_AT,quotation.getCreatedAt());
            contentValues.put(UPDATED_AT,quotation.getUpdatedAt());
            contentValues.put(STATUS,quotation.getStatus());
            contentValues.put(QUOTE,quotation.getQuote());

            contentValues.put(INVOICE_TITLE,quotation.getInvoice_title());
            // Gson turns a null list into the text "null", which fromJson later turns back into
            // null, so an absent list survives the round trip as null rather than as an empty
            // list.
            contentValues.put(ADDRESS_DELIVERY,new Gson().toJson(quotation.getAddressArrayList()));
            contentValues.put(REFERENCE_TYPE,quotation.getReferenceType());
            SQLiteDatabase sqLiteDatabase= dbHelper.openToWrite();
            // SQLiteDatabase.insert reports a failure, including a UNIQUE conflict on server_id,
            // by returning -1 instead of throwing, which is why the result is tested rather than
            // caught.
            id = sqLiteDatabase.insert("quotation",null,contentValues);
            if (id==-1)
            {
                // Row with this server id already exists, so update it instead
                sqLiteDatabase.update("quotation", contentValues, SERVER_ID + "=?", new String[]{quotation.getServerId()+""});
                // Example: inserting a quotation with server id 42 when a row with 42 already
                // exists makes insert return -1, the update overwrites that row's twenty columns,
                // and the method returns 42, not that row's _id.
                id=quotation.getServerId();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs after both the success path and the catch block, so the helper is closed even when
        // the write threw.
        dbHelper.close();
        return  id;
    }

    /**
     * Same upsert as insertGetQuotation, preceded by a daily cap check; it returns the limit
     * message when the cap is reached and null in every other case, including when the write
     * itself threw.
     */
    public String insertGetQuotationToday(Quotation quotation,String nextDay)
    {
        // A null nextDay skips the cap entirely, so the record is written no matter how many rows
        // already exist.
        if(nextDay!=null) {

            // The count is taken from rows whose created_at contains nextDay anywhere in its text,
            // so the caller must pass a string in the same format the stored created_at values
            // use.
            int todayCount = getTodayQuaotesCount(nextDay);
            // At 99 matching rows the insert goes ahead and makes the 100th; at 100 or more the
            // method returns the message before touching the table.
            if (todayCount >= 100) {
                return "Your daily reach limit has been crossed to 100 please try again tomorrow";
            }
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID,quotation.getServerId());
            contentValues.put(CUSTOMER_ID,quotation.getCustomerId());
            contentValues.put(NAME,quotation.getName());
            contentValues.put(IS_CUSTOMER,quotation.getIs_customer());
            contentValues.put(ACCOUNT_NUMBER,quotation.getAccountNumber());
            contentValues.put(PHONE,quotation.getPhone());
            contentValues.put(ADDRESS,quotation.getAddress());
            contentValues.put(EMAIL_ADDRESS,quotation.getEmailAddress());
            contentValues.put(CITY,quotation.getCity());
            contentValues.put(STATE,quotation.getState());
            contentValues.put(ZIP,quotation.getZip());
            contentValues.put(USER_NOTES,quotation.getUserNotes());
            contentValues.put(IS_SYNC,quotation.getIsSync());
            contentValues.put(CREATED_AT,quotation.getCreatedAt());
            contentValues.put(UPDATED_AT,quotation.getUpdatedAt());
            contentValues.put(STATUS,quotation.getStatus());
            contentValues.put(QUOTE,quotation.getQuote());
            contentValues.put(INVOICE_TITLE,quotation.getInvoice_title());
            contentValues.put(ADDRESS_DELIVERY,new Gson().toJson(quotation.getAddressArrayList()));
            contentValues.put(REFERENCE_TYPE,quotation.getReferenceType());
            SQLiteDatabase sqLiteDatabase= dbHelper.openToWrite();
            // As in insertGetQuotation, -1 means the insert failed and the existing server_id row
            // is overwritten; the resulting id is not passed back to the caller here.
            long id = sqLiteDatabase.insert("quotation",null,contentValues);
            if (id==-1)
            {
                sqLiteDatabase.update("quotation", contentValues, SERVER_ID + "=?", new String[]{quotation.getServerId()+""});
                id=quotation.getServerId();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return  null;
    }



    /**
     * Counts rows whose created_at contains todayDate as a substring, using SQL LIKE with % on
     * both sides; it returns 0 when the query throws.
     */
    public int getTodayQuaotesCount( String todayDate)
    {

        SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();
        ArrayList<Quotation> quotationArrayList=new ArrayList<Quotation>();
        try
        {
            // The date text is bound as a parameter, so characters in it are not parsed as SQL,
            // but % and _ inside it still act as LIKE wildcards.
            Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation"+" Where  "+CREATED_AT+" like ?;",new String[]{"%"+todayDate+"%"});
            // getCount walks the whole result to size it, so the cost grows with the number of
            // matching rows rather than being a single COUNT query.
            return cursor.getCount();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Returns every row mapped into a Quotation, newest created_at first; an exception part way
     * through returns the rows read so far, and an empty table gives an empty list, never null.
     */
    public ArrayList<Quotation>  getAllQuotation()
    {
        SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();
        ArrayList<Quotation> quotationArrayList=new ArrayList<Quotation>();
        try
        {
            // created_at is a TEXT column, so DESC sorts by string comparison; the order is
            // chronological only if the stored timestamps sort correctly as text.
            Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation" +" ORDER BY " +CREATED_AT+" DESC;",null);
            while (cursor.moveToNext())
            {
                Quotation quotation=new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));

                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                // The TypeToken subclass keeps the generic element type at run time, so Gson
                // builds Address objects instead of generic maps for the list.
                Type type = new TypeToken<ArrayList<Address>>(){}.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)),type));
                quotationArrayList.add(quotation);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return quotationArrayList;
    }


    /**
     * Returns the rows whose is_sync is 0, mapped the same way as getAllQuotation; rows set to any
     * other value, such as the 2 written by updateQuotation, are left out.
     */
    public ArrayList<Quotation>  getAsyncQuotes()
    {
        SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();
        ArrayList<Quotation> quotationArrayList=new ArrayList<Quotation>();
        try
        {
            // No ORDER BY, so the list comes back in whatever order SQLite scans the table.
            Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation"+" where "+IS_SYNC+" = 0;",null);

            while (cursor.moveToNext())
            {
                Quotation quotation=new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));

                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                Type type = new TypeToken<ArrayList<Address>>(){}.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)),type));
                quotationArrayList.add(quotation);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return quotationArrayList;
    }


    /**
     * Returns the single row with the greatest updated_at text, or null when the table is empty or
     * the read throws.
     */
    public Quotation getMaxQuotation()
    {
        SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();
        Quotation quotation= null;
        try
        {
            Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation" +" ORDER BY " +UPDATED_AT+" DESC LIMIt 1",null);

            // getCount of 0 leaves quotation null, which is how callers learn the table is empty.
            if (cursor!=null && cursor.getCount()>0)
            {
                cursor.moveToFirst();
                quotation=new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                Type type = new TypeToken<ArrayList<Address>>(){}.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)),type));
                cursor.close();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return quotation;
    }

    /**
     * Same selection as getMaxQuotation, the one row with the largest updated_at, but it relies on
     * moveToFirst returning false for an empty result instead of checking getCount first.
     */
    public Quotation getMaxDateQuoteItem(){
        Quotation quotation= null;
        try {

            String query = "SELECT * from "+ "quotation" +
                    " ORDER BY " +UPDATED_AT+" desc "+"LIMIT 1;";
            Cursor cursor = dbHelper.openToRead().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                quotation = new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));
                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                Type type = new TypeToken<ArrayList<Address>>() {}.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)), type));
            }
            // The cursor is closed whether or not a row was found, before the helper itself is
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return quotation;
    }
    /**
     * Counts the same is_sync = 0 rows that getAsyncQuotes returns, without building Quotation
     * objects; 0 is returned on an empty table or on any failure.
     */
    public int getAsyncCount()
    {
        int count=0;
        try
        {
            SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();

            // The inner try lets the helper still be closed when only the query fails, while the
            // outer try covers a failure to open the database.
            try
            {
                Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation" +" where "+IS_SYNC+" = 0;",null);
                count = cursor.getCount();
                cursor.close();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            dbHelper.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Looks up one row by local _id and maps it, returning null when no row matches or the read
     * throws.
     */
    public Quotation getQuotationById(int  id)
    {
        SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();
        Quotation quotation=null;
        try
        {
            // The int id is concatenated straight into the SQL text rather than bound; being an
            // int, it can only add digits and an optional minus sign.
            Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation" +" where "+ID+" = "+id+";",null);
            if (cursor.getCount()>0){

                cursor.moveToFirst();
                quotation=new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));

                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                Type type = new TypeToken<ArrayList<Address>>(){}.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)),type));


            }
            else {
                quotation = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return quotation;
    }

    /**
     * Same as getQuotationById but matches server_id; because that column is UNIQUE, at most one
     * row can match.
     */
    public Quotation getQuotationBysERVERId(int  id)
    {
        SQLiteDatabase sqLiteDatabase=dbHelper.openToRead();
        Quotation quotation=null;
        try
        {
            Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+ "quotation" +" where "+SERVER_ID+" = "+id+";",null);
            if (cursor.getCount()>0){

                cursor.moveToFirst();
                quotation=new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));

                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                Type type = new TypeToken<ArrayList<Address>>(){}.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)),type));


            }
            else {
                quotation = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return quotation;
    }

    /**
     * Returns the row with the greatest updated_at, or null when the table is empty; the query has
     * no LIMIT, so every row is sorted to pick the first.
     */
    public Quotation getRecentQuote(){
        Quotation quotation = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.openToRead();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * from " + "quotation" + " order by " + UPDATED_AT + " desc;", null);
            // moveToFirst on an empty cursor returns false without throwing, and the getCount
            // check that follows is what decides whether a Quotation is built.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {

                quotation = new Quotation();
                quotation.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                quotation.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                quotation.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                quotation.setIs_customer(cursor.getInt(cursor.getColumnIndex(IS_CUSTOMER)));
                quotation.setAccountNumber(cursor.getString(cursor.getColumnIndex(ACCOUNT_NUMBER)));
                quotation.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                quotation.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                quotation.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)));
                quotation.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                quotation.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                quotation.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
                quotation.setUserNotes(cursor.getString(cursor.getColumnIndex(USER_NOTES)));
                quotation.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                quotation.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                quotation.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                quotation.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                quotation.setQuote(cursor.getString(cursor.getColumnIndex(QUOTE)));
                quotation.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                quotation.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                quotation.setAddressArrayList(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS_DELIVERY)), type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quotation;
    }

    /**
     * Sets is_sync on the row with the given local _id to whatever value the caller passes, then
     * logs the id and value through Utils.print.
     */
    public void updateProgress(int id,int isSync){
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.openToWrite();
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_SYNC,isSync);
            // A passing id that matches no row updates nothing, and no error is raised.
            sqLiteDatabase.update("quotation", contentValues, ID + " = " + id, null);
            Utils.print("Quotation id-->"+id +"-->>"+isSync);
            dbHelper.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the server_id of the row with the given local _id.
     */
    public void updateServerId(int id,int serverId){
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.openToWrite();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID,serverId);
            // If serverId is already held by another row, the UNIQUE constraint makes update
            // throw; the catch prints it, the row keeps its old server_id and the close on the
            // next line is skipped.
            sqLiteDatabase.update("quotation", contentValues, ID + " = " + id, null);
            Utils.print("Quotation id-->"+id +"-->>"+serverId);
            dbHelper.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes only server_id, quote, created_at and updated_at from the passed Quotation onto the
     * row with local _id id; every other column keeps its stored value.
     */
    public void updateQuotation(int id,Quotation quotation){

        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.openToWrite();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID,quotation.getServerId());
            contentValues.put(QUOTE,quotation.getQuote());
            contentValues.put(CREATED_AT,quotation.getCreatedAt());
            contentValues.put(UPDATED_AT,quotation.getUpdatedAt());
            // is_sync is always set to 2 here regardless of the Quotation's own flag, which takes
            // the row out of the is_sync = 0 set read by getAsyncQuotes and getAsyncCount.
            contentValues.put(IS_SYNC, 2);
            sqLiteDatabase.update("quotation", contentValues, ID + " = " + id, null);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Removes every row in the table, since delete with a null where clause has no filter.
     */
    public void deleteQuotation(){
        try
        {
            SQLiteDatabase sqLiteDatabase=dbHelper.openToWrite();
            // AUTOINCREMENT keeps its counter after rows are deleted, so rows inserted later get
            // _id values above the ones just removed rather than starting again at 1.
            sqLiteDatabase.delete("quotation", null, null);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

}
