/*
 * Stores delivery orders in a local SQLite table named order_delivery and reads them back as
 * OrderDelivery objects. CREATE_ORDER_TABLE defines the schema. insertOrderDelivery writes or
 * overwrites a row keyed by its unique server id, and the readers rebuild objects column by
 * column; the address list is kept as a Gson JSON string. The is_sync column drives syncing:
 * getAsyncOrders and getAsyncCount select rows where it is 0, while updateProgress and
 * updateServerId change a row found by its local _id. The methods open the database through the
 * shared DbHelper and call its close when their work ends, so no call depends on another having
 * run first.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Address;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Data-access class for the order_delivery table. It holds no cached rows, and every result is
 * read fresh from the database. Each method catches its own exceptions and returns a fallback
 * value instead of throwing: -1, an empty or partial list, 0, null or a blank object, depending on
 * the method.
 */
public class OrderDeliveryDao {
    /**
     * Helper obtained from DbHelper.getInstance, so every instance of this class built from a
     * context shares the helper that getInstance hands back. Each method opens a database through
     * it and then calls close on it.
     */
    private DbHelper dbHelper;
    private Context context;
    /**
     * Local row key. SQLite assigns it on insert. getOrdersById, updateProgress and updateServerId
     * find rows by this key, while insertOrderDelivery matches on server_id instead.
     */
    private static String ID = "_id";
    /**
     * The schema declares this column UNIQUE NOT NULL. A second insert with the same value
     * therefore fails. insertOrderDelivery relies on that failure to switch from inserting to
     * updating.
     */
    private static String SERVER_ID = "server_id";
    private static String CUSTOMER_ID = "customer_id";
    private static String USER_NAME = "user_name";
    private static String USER_EMAIL_ADDRESS = "user_email";
    private static String USER_COMPANY_NAME = "user_company_name";
    private static String USER_PHONE = "user_phone";
    private static String USER_ACCOUNT_NUMBER = "user_account_number";
    private static String DELIVERY_STREET_ADDRESS = "delivery_street_address";
    private static String DELIVERY_CITY = "delivery_city";
    private static String DELIVERY_STATE = "delivery_state";
    private static String DELIVERY_ZIP = "delivery_zip";
    private static String BILLING_STREET_ADDRESS = "billing_street_address";
    private static String BILLING_CITY = "billing_city";
    private static String BILLING_STATE = "billing_state";
    private static String BILLING_ZIP = "billing_zip";
    private static String ORDER_NOTE = "order_note";
    private static String TANK_SIZE = "tank_size";
    private static String TANK_GAUGE_READING = "tank_gauge_reading";
    private static String FUEL_TYPE = "fuel_type";
    private static String CREATED_AT = "created_at";
    private static String UPDATED_AT = "updated_at";
    /**
     * Sync flag stored as an INTEGER. Rows where it equals 0 are the ones returned by
     * getAsyncOrders and counted by getAsyncCount. updateProgress and updateServerId are the only
     * methods here that change it after a row exists.
     */
    private static String IS_SYNC = "is_sync";
    /**
     * The Java constant and the stored column have different names. Any raw SQL written against
     * this table must use status_1, not a name built from the constant's identifier.
     */
    private static String DELIVERY_STATUS = "status_1";
    private static String PAYMENT_TYPE = "payment_type";
    private static String ORDER_ID = "order_id";
    private static String RETREF = "retRef";
    private static String PAYMENT_STATUS = "payment_status";
    /**
     * Holds the whole list of Address objects serialized as one JSON text value, not as separate
     * columns. Writers must use Gson.toJson and readers must parse it with a TypeToken for
     * ArrayList<Address>, or the two sides will not agree.
     */
    private static String ADDRESS = "address";
    private static String MESSAGE = "message";
    private static String COUPON_ID = "coupon_id";
    private static String DISCOUNT = "discount";
    private static String COUPON_CODE = "coupon_code";
    private static String AMOUNT = "amount";
    private static String PERCENTAGE_AMOUNT = "percentage_amount";
    private static String REFERENCE_TYPE="reference_type";
    private static final String INVOICE_TITLE = "invoice_title";
    private static final String QUOTE_ID = "quote_id";

    /**
     * Schema for order_delivery. It is exposed as a public constant so that code outside this
     * class can run it when the database is created. Every reader looks up each column with
     * getColumnIndex by name, so the order of the columns here does not matter. Renaming a
     * constant's string value, however, changes the stored column name and breaks existing
     * databases.
     */
    public static final String CREATE_ORDER_TABLE = "CREATE TABLE " +
            "order_delivery" + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + SERVER_ID + " INTEGER UNIQUE NOT NULL, "
            + CUSTOMER_ID + " INTEGER, "
            + USER_NAME + " TEXT ,"
            + USER_EMAIL_ADDRESS + " TEXT ,"
            + USER_COMPANY_NAME + " TEXT ,"
            + USER_PHONE + " TEXT ,"
            + USER_ACCOUNT_NUMBER + " TEXT ,"
            + DELIVERY_STREET_ADDRESS + " TEXT ,"
            + DELIVERY_CITY + " TEXT ,"
            + DELIVERY_STATE + " TEXT ,"
            + DELIVERY_ZIP + " TEXT ,"
            + BILLING_STREET_ADDRESS + " TEXT ,"
            + DELIVERY_STATUS + " TEXT ,"
            + BILLING_CITY + " TEXT ,"
            + BILLING_STATE + " TEXT ,"
            + BILLING_ZIP + " TEXT ,"
            + ORDER_NOTE + " TEXT ,"
            + TANK_SIZE + " TEXT ,"
            + TANK_GAUGE_READING + " TEXT ,"
            + FUEL_TYPE + " TEXT ,"
            + IS_SYNC + " INTEGER ,"
            + PAYMENT_TYPE + " TEXT ,"
            + ORDER_ID + " TEXT ,"
            + RETREF + " TEXT ,"
            + PAYMENT_STATUS + " TEXT ,"
            + MESSAGE + " TEXT ,"
            + ADDRESS + " TEXT ,"
            + AMOUNT + " TEXT ,"
            + PERCENTAGE_AMOUNT + " TEXT ,"
            + DISCOUNT + " TEXT ,"
            + INVOICE_TITLE + " TEXT , "
            + QUOTE_ID + " INTEGER , "
            + REFERENCE_TYPE + " TEXT ,"
            + COUPON_CODE + " TEXT ,"
            + COUPON_ID + " INTEGER ,"
            + CREATED_AT + " TEXT ,"
            + UPDATED_AT + " TEXT);";


    /**
     * Keeps the context and fetches the shared DbHelper. Nothing is opened here, so building an
     * instance does no database work.
     */
    public OrderDeliveryDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Returns the new local _id when the insert succeeds. When the insert fails, it updates the
     * row whose server_id matches and returns the server id instead. The caller therefore gets a
     * value of a different kind in the two cases, and gets -1 only if an exception is thrown
     * before id is set.
     */
    public long insertOrderDelivery(OrderDelivery order) {
        // Stays -1 if building the values or opening the database throws. The catch below swallows
        // that exception, so -1 is what reaches the caller.
        long id = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID, order.getServerId());
            contentValues.put(CUSTOMER_ID, order.getCustomerId());
            contentValues.put(USER_NAME, order.getUserName());
            contentValues.put(USER_EMAIL_ADDRESS, order.getUserEmail());
            contentValues.put(USER_COMPANY_NAME, order.getUserCompanyName());
            contentValues.put(USER_PHONE, order.getPhone());
            contentValues.put(USER_ACCOUNT_NUMBER, order.getUserAccountNumber());
            contentValues.put(DELIVERY_STREET_ADDRESS, order.getDeliveryStreetAddress());
            contentValues.put(DELIVERY_CITY, order.getDeliveryCity());
            contentValues.put(DELIVERY_STATE, order.getDeliveryState());
            contentValues.put(DELIVERY_ZIP, order.getDeliveryZip());
            contentValues.put(BILLING_STREET_ADDRESS, order.getBillingStreetAddress());
            contentValues.put(BILLING_CITY, order.getBillingCity());
            contentValues.put(BILLING_STATE, order.getBillingState());
            contentValues.put(BILLING_ZIP, order.getBillingZip());
            contentValues.put(ORDER_NOTE, order.getOrderNote());

            contentValues.put(IS_SYNC, order.getIsSync());
            contentValues.put(CREATED_AT, order.getCreatedAt());
            contentValues.put(UPDATED_AT, order.getUpdatedAt());
            contentValues.put(PAYMENT_TYPE, order.getPaymentType());
            contentValues.put(DELIVERY_STATUS, order.getStatus());
            contentValues.put(ORDER_ID, order.getOrderId());
            contentValues.put(RETREF, order.getRetRef());
            contentValues.put(PAYMENT_STATUS, order.getPaymentStatus());
            // The address list is stored as a JSON string. A null list is serialized by Gson as
            // the text null, which reads back as a null list.
            Gson gson = new Gson();
            contentValues.put(ADDRESS, gson.toJson(order.getAddressArrayList()));
            contentValues.put(MESSAGE, order.getMessage());
            contentValues.put(COUPON_ID, order.getCouponId());
            contentValues.put(DISCOUNT, order.getDiscount());
            contentValues.put(COUPON_CODE, order.getCouponCode());
            contentValues.put(AMOUNT, order.getAmount());
            contentValues.put(PERCENTAGE_AMOUNT, order.getPercentageValue());
            contentValues.put(REFERENCE_TYPE, order.getReferenceType());
            contentValues.put(INVOICE_TITLE, order.getInvoice_title());
            contentValues.put(QUOTE_ID, order.getQuoteId());
            // The values are fully built before the database is opened, so a getter that throws
            // leaves the table untouched.
            SQLiteDatabase db = this.dbHelper.openToWrite();
            id = db.insert("order_delivery", null, contentValues);
            // Insert fails on an existing server id; update that row instead
            if (id == -1) {
                // The same ContentValues, including server_id, overwrite every listed column of
                // the matching row. Any column not put above keeps its old value.
                db.update("order_delivery", contentValues, SERVER_ID + "=?", new String[]{"" + order.getServerId()});
                // Example: inserting an order with server id 42 that already exists fails, the row
                // with server_id 42 is updated, and the method returns 42 rather than that row's
                // _id.
                id = order.getServerId();
            }
            Utils.print("id-->" + id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether the insert succeeded or threw, because the exception is caught above.
        dbHelper.close();
        return id;
    }

    /**
     * Returns every row whose is_sync is 0, as fully populated OrderDelivery objects including the
     * decoded address list. The list is empty when no row matches. If an exception occurs partway,
     * the orders mapped so far are still returned.
     */
    public ArrayList<OrderDelivery> getAsyncOrders() {
        SQLiteDatabase db = dbHelper.openToRead();
        ArrayList<OrderDelivery> orderDeliveryArrayList = new ArrayList<>();
        OrderDelivery orderDelivery;
        Cursor cursor;
        try {
            // The filter is a literal 0, so rows whose flag holds any other value, or NULL, are
            // left out.
            cursor = db.rawQuery("SELECT * FROM " + "order_delivery" + " where " + IS_SYNC + " = 0;", null);
            while (cursor.moveToNext()) {
                orderDelivery = new OrderDelivery();
                // Each integer column read with getInt yields 0 when the stored value is NULL.
                // This includes customer_id, coupon_id and quote_id, so 0 cannot be told apart
                // from a missing value.
                orderDelivery.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                orderDelivery.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                orderDelivery.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                orderDelivery.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                orderDelivery.setUserEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL_ADDRESS)));
                orderDelivery.setUserCompanyName(cursor.getString(cursor.getColumnIndex(USER_COMPANY_NAME)));
                orderDelivery.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
                orderDelivery.setUserAccountNumber(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NUMBER)));
                orderDelivery.setDeliveryStreetAddress(cursor.getString(cursor.getColumnIndex(DELIVERY_STREET_ADDRESS)));
                orderDelivery.setDeliveryCity(cursor.getString(cursor.getColumnIndex(DELIVERY_CITY)));
                orderDelivery.setDeliveryState(cursor.getString(cursor.getColumnIndex(DELIVERY_STATE)));
                orderDelivery.setDeliveryZip(cursor.getString(cursor.getColumnIndex(DELIVERY_ZIP)));
                orderDelivery.setBillingStreetAddress(cursor.getString(cursor.getColumnIndex(BILLING_STREET_ADDRESS)));
                orderDelivery.setBillingCity(cursor.getString(cursor.getColumnIndex(BILLING_CITY)));
                orderDelivery.setBillingState(cursor.getString(cursor.getColumnIndex(BILLING_STATE)));
                orderDelivery.setBillingZip(cursor.getString(cursor.getColumnIndex(BILLING_ZIP)));
                orderDelivery.setOrderNote(cursor.getString(cursor.getColumnIndex(ORDER_NOTE)));
                orderDelivery.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                orderDelivery.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                orderDelivery.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                orderDelivery.setPaymentType(cursor.getString(cursor.getColumnIndex(PAYMENT_TYPE)));
                orderDelivery.setStatus(cursor.getString(cursor.getColumnIndex(DELIVERY_STATUS)));
                orderDelivery.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
                orderDelivery.setRetRef(cursor.getString(cursor.getColumnIndex(RETREF)));
                orderDelivery.setPaymentStatus(cursor.getString(cursor.getColumnIndex(PAYMENT_STATUS)));
                orderDelivery.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                orderDelivery.setCouponId(cursor.getInt(cursor.getColumnIndex(COUPON_ID)));
                orderDelivery.setDiscount(cursor.getString(cursor.getColumnIndex(DISCOUNT)));
                orderDelivery.setCouponCode(cursor.getString(cursor.getColumnIndex(COUPON_CODE)));
                orderDelivery.setAmount(cursor.getString(cursor.getColumnIndex(AMOUNT)));
                orderDelivery.setPercentageValue(cursor.getString(cursor.getColumnIndex(PERCENTAGE_AMOUNT)));
                orderDelivery.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                orderDelivery.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                orderDelivery.setQuoteId(cursor.getInt(cursor.getColumnIndex(QUOTE_ID)));
                // Builds the generic type ArrayList<Address> for Gson. A plain ArrayList.class
                // would lose the element type and yield maps instead of Address objects.
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                // If the address column is NULL, cursor.getString returns null and Gson.fromJson
                // returns null, so the order's address list is null rather than empty.
                ArrayList<Address> addressArrayList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS)), type);
                orderDelivery.setAddressArrayList(addressArrayList);
                orderDeliveryArrayList.add(orderDelivery);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the try, so it runs even when the query or the mapping throws.
        dbHelper.close();
        return orderDeliveryArrayList;
    }

    /**
     * Returns every row in the table, newest first by created_at, mapped the same way as
     * getAsyncOrders, including the address list. The result is empty when the table is empty or
     * the query fails.
     */
    public ArrayList<OrderDelivery> getAllOrders() {
        SQLiteDatabase db = dbHelper.openToRead();
        ArrayList<OrderDelivery> orderDeliveryArrayList = new ArrayList<>();
        OrderDelivery orderDelivery;
        Cursor cursor;
        try {
            // created_at is a TEXT column, so DESC compares strings. Timestamps sort in time order
            // only if they are stored in a fixed-width, year-first format.
            cursor = db.rawQuery("SELECT * FROM " + "order_delivery" + " ORDER BY " + CREATED_AT + " DESC;", null);
            while (cursor.moveToNext()) {
                orderDelivery = new OrderDelivery();
                orderDelivery.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                orderDelivery.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                orderDelivery.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                orderDelivery.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                orderDelivery.setUserEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL_ADDRESS)));
                orderDelivery.setUserCompanyName(cursor.getString(cursor.getColumnIndex(USER_COMPANY_NAME)));
                orderDelivery.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
                orderDelivery.setUserAccountNumber(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NUMBER)));
                orderDelivery.setDeliveryStreetAddress(cursor.getString(cursor.getColumnIndex(DELIVERY_STREET_ADDRESS)));
                orderDelivery.setDeliveryCity(cursor.getString(cursor.getColumnIndex(DELIVERY_CITY)));
                orderDelivery.setDeliveryState(cursor.getString(cursor.getColumnIndex(DELIVERY_STATE)));
                orderDelivery.setDeliveryZip(cursor.getString(cursor.getColumnIndex(DELIVERY_ZIP)));
                orderDelivery.setBillingStreetAddress(cursor.getString(cursor.getColumnIndex(BILLING_STREET_ADDRESS)));
                orderDelivery.setBillingCity(cursor.getString(cursor.getColumnIndex(BILLING_CITY)));
                orderDelivery.setBillingState(cursor.getString(cursor.getColumnIndex(BILLING_STATE)));
                orderDelivery.setBillingZip(cursor.getString(cursor.getColumnIndex(BILLING_ZIP)));
                orderDelivery.setOrderNote(cursor.getString(cursor.getColumnIndex(ORDER_NOTE)));
                orderDelivery.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                orderDelivery.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                orderDelivery.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                orderDelivery.setPaymentType(cursor.getString(cursor.getColumnIndex(PAYMENT_TYPE)));
                orderDelivery.setStatus(cursor.getString(cursor.getColumnIndex(DELIVERY_STATUS)));
                orderDelivery.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
                orderDelivery.setRetRef(cursor.getString(cursor.getColumnIndex(RETREF)));
                orderDelivery.setPaymentStatus(cursor.getString(cursor.getColumnIndex(PAYMENT_STATUS)));
                orderDelivery.setCouponId(cursor.getInt(cursor.getColumnIndex(COUPON_ID)));
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                ArrayList<Address> addressArrayList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS)), type);
                orderDelivery.setAddressArrayList(addressArrayList);
                orderDelivery.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                orderDelivery.setDiscount(cursor.getString(cursor.getColumnIndex(DISCOUNT)));
                orderDelivery.setCouponCode(cursor.getString(cursor.getColumnIndex(COUPON_CODE)));
                orderDelivery.setAmount(cursor.getString(cursor.getColumnIndex(AMOUNT)));
                orderDelivery.setPercentageValue(cursor.getString(cursor.getColumnIndex(PERCENTAGE_AMOUNT)));
                orderDelivery.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                orderDelivery.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                orderDelivery.setQuoteId(cursor.getInt(cursor.getColumnIndex(QUOTE_ID)));
                orderDeliveryArrayList.add(orderDelivery);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return orderDeliveryArrayList;
    }

    /**
     * Counts the rows with is_sync equal to 0 by running the same query as getAsyncOrders and
     * reading the cursor's row count. It returns 0 when the query fails.
     */
    public int getAsyncCount() {
        int totalSize = 0;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor;
            // The inner try makes sure close below still runs when the query throws. The outer try
            // covers a failure while opening the database.
            try {
                cursor = db.rawQuery("SELECT * FROM " + "order_delivery" + " where " + IS_SYNC + " = 0;", null);
                // getCount walks the full result, so the cost grows with the number of rows that
                // are not yet synced.
                totalSize = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Returns the row with the greatest updated_at by text comparison, fully mapped including
     * addresses. It returns null when the table is empty or an error occurs. Compare
     * getMaxDateOrderItem, which selects the same row but returns an empty object when nothing is
     * found.
     */
    public OrderDelivery getRecentOrderDelivery() {
        OrderDelivery orderDelivery = null;
        Cursor cursor;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // No LIMIT is applied, so the whole table is sorted and fetched even though only the
            // first row is used.
            cursor = db.rawQuery("SELECT * from " + "order_delivery" + " order by " + UPDATED_AT + " desc;", null);
            cursor.moveToFirst();
            // moveToFirst has already been called. Checking the count guards against an empty
            // table, where reading columns would throw and the method would fall back to null.
            if (cursor.getCount() > 0) {
                orderDelivery = new OrderDelivery();
                orderDelivery.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                orderDelivery.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                orderDelivery.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                orderDelivery.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                orderDelivery.setUserEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL_ADDRESS)));
                orderDelivery.setUserCompanyName(cursor.getString(cursor.getColumnIndex(USER_COMPANY_NAME)));
                orderDelivery.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
                orderDelivery.setUserAccountNumber(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NUMBER)));
                orderDelivery.setDeliveryStreetAddress(cursor.getString(cursor.getColumnIndex(DELIVERY_STREET_ADDRESS)));
                orderDelivery.setDeliveryCity(cursor.getString(cursor.getColumnIndex(DELIVERY_CITY)));
                orderDelivery.setDeliveryState(cursor.getString(cursor.getColumnIndex(DELIVERY_STATE)));
                orderDelivery.setDeliveryZip(cursor.getString(cursor.getColumnIndex(DELIVERY_ZIP)));
                orderDelivery.setBillingStreetAddress(cursor.getString(cursor.getColumnIndex(BILLING_STREET_ADDRESS)));
                orderDelivery.setBillingCity(cursor.getString(cursor.getColumnIndex(BILLING_CITY)));
                orderDelivery.setBillingState(cursor.getString(cursor.getColumnIndex(BILLING_STATE)));
                orderDelivery.setBillingZip(cursor.getString(cursor.getColumnIndex(BILLING_ZIP)));
                orderDelivery.setOrderNote(cursor.getString(cursor.getColumnIndex(ORDER_NOTE)));
                orderDelivery.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                orderDelivery.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                orderDelivery.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                orderDelivery.setPaymentType(cursor.getString(cursor.getColumnIndex(PAYMENT_TYPE)));
                orderDelivery.setStatus(cursor.getString(cursor.getColumnIndex(DELIVERY_STATUS)));
                orderDelivery.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
                orderDelivery.setRetRef(cursor.getString(cursor.getColumnIndex(RETREF)));
                orderDelivery.setPaymentStatus(cursor.getString(cursor.getColumnIndex(PAYMENT_STATUS)));
                orderDelivery.setCouponId(cursor.getInt(cursor.getColumnIndex(COUPON_ID)));
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                ArrayList<Address> addressArrayList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS)), type);
                orderDelivery.setAddressArrayList(addressArrayList);
                orderDelivery.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                orderDelivery.setDiscount(cursor.getString(cursor.getColumnIndex(DISCOUNT)));
                orderDelivery.setCouponCode(cursor.getString(cursor.getColumnIndex(COUPON_CODE)));
                orderDelivery.setAmount(cursor.getString(cursor.getColumnIndex(AMOUNT)));
                orderDelivery.setPercentageValue(cursor.getString(cursor.getColumnIndex(PERCENTAGE_AMOUNT)));
                orderDelivery.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                orderDelivery.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                orderDelivery.setQuoteId(cursor.getInt(cursor.getColumnIndex(QUOTE_ID)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return orderDelivery;
    }

    /**
     * Looks up one order by its local _id, not by its server id. It returns null when no row
     * matches or the query fails.
     */
    public OrderDelivery getOrdersById(int id) {
        OrderDelivery orderDelivery = null;
        Cursor cursor;
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // id is an int, so concatenating it into the SQL can only produce a numeric literal.
            cursor = db.rawQuery("SELECT * FROM " + "order_delivery" + " where " + ID + " = " + id + ";", null);
            cursor.moveToFirst();
            // _id is the primary key, so at most one row can match, and only the first row is
            // mapped.
            if (cursor.getCount() > 0) {
                orderDelivery = new OrderDelivery();
                orderDelivery.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                orderDelivery.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                orderDelivery.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                orderDelivery.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                orderDelivery.setUserEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL_ADDRESS)));
                orderDelivery.setUserCompanyName(cursor.getString(cursor.getColumnIndex(USER_COMPANY_NAME)));
                orderDelivery.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
                orderDelivery.setUserAccountNumber(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NUMBER)));
                orderDelivery.setDeliveryStreetAddress(cursor.getString(cursor.getColumnIndex(DELIVERY_STREET_ADDRESS)));
                orderDelivery.setDeliveryCity(cursor.getString(cursor.getColumnIndex(DELIVERY_CITY)));
                orderDelivery.setDeliveryState(cursor.getString(cursor.getColumnIndex(DELIVERY_STATE)));
                orderDelivery.setDeliveryZip(cursor.getString(cursor.getColumnIndex(DELIVERY_ZIP)));
                orderDelivery.setBillingStreetAddress(cursor.getString(cursor.getColumnIndex(BILLING_STREET_ADDRESS)));
                orderDelivery.setBillingCity(cursor.getString(cursor.getColumnIndex(BILLING_CITY)));
                orderDelivery.setBillingState(cursor.getString(cursor.getColumnIndex(BILLING_STATE)));
                orderDelivery.setBillingZip(cursor.getString(cursor.getColumnIndex(BILLING_ZIP)));
                orderDelivery.setOrderNote(cursor.getString(cursor.getColumnIndex(ORDER_NOTE)));
                orderDelivery.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                orderDelivery.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                orderDelivery.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                orderDelivery.setPaymentType(cursor.getString(cursor.getColumnIndex(PAYMENT_TYPE)));
                orderDelivery.setStatus(cursor.getString(cursor.getColumnIndex(DELIVERY_STATUS)));
                orderDelivery.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
                orderDelivery.setRetRef(cursor.getString(cursor.getColumnIndex(RETREF)));
                orderDelivery.setPaymentStatus(cursor.getString(cursor.getColumnIndex(PAYMENT_STATUS)));
                orderDelivery.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                orderDelivery.setCouponId(cursor.getInt(cursor.getColumnIndex(COUPON_ID)));
                orderDelivery.setDiscount(cursor.getString(cursor.getColumnIndex(DISCOUNT)));
                orderDelivery.setCouponCode(cursor.getString(cursor.getColumnIndex(COUPON_CODE)));
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                ArrayList<Address> addressArrayList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ADDRESS)), type);
                orderDelivery.setAddressArrayList(addressArrayList);
                orderDelivery.setAmount(cursor.getString(cursor.getColumnIndex(AMOUNT)));
                orderDelivery.setPercentageValue(cursor.getString(cursor.getColumnIndex(PERCENTAGE_AMOUNT)));
                orderDelivery.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                orderDelivery.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                orderDelivery.setQuoteId(cursor.getInt(cursor.getColumnIndex(QUOTE_ID)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return orderDelivery;
    }

    /**
     * Picks the single row with the latest updated_at, using LIMIT 1 so that only one row is
     * fetched. Unlike getRecentOrderDelivery, this method never returns null.
     */
    public OrderDelivery getMaxDateOrderItem() {
        // Starts from a blank OrderDelivery. When the table is empty or the query throws, the
        // caller receives this default object rather than null and must check its fields to tell
        // that apart from a real row.
        OrderDelivery orderDelivery = new OrderDelivery();
        Cursor cursor;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.openToRead();
            cursor = sqLiteDatabase.rawQuery("SELECT * from " + "order_delivery" +
                    " ORDER BY " + UPDATED_AT + " desc LIMIT 1;", null);
            // moveToFirst returns false on an empty result, which leaves the blank object in
            // place.
            if (cursor.moveToFirst()) {
                orderDelivery = new OrderDelivery();
                // Unlike the other readers, this mapping does not read the address column. The
                // returned order's address list therefore keeps whatever default a new
                // OrderDelivery has.
                orderDelivery.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                orderDelivery.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                orderDelivery.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                orderDelivery.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                orderDelivery.setUserEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL_ADDRESS)));
                orderDelivery.setUserCompanyName(cursor.getString(cursor.getColumnIndex(USER_COMPANY_NAME)));
                orderDelivery.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
                orderDelivery.setUserAccountNumber(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NUMBER)));
                orderDelivery.setDeliveryStreetAddress(cursor.getString(cursor.getColumnIndex(DELIVERY_STREET_ADDRESS)));
                orderDelivery.setDeliveryCity(cursor.getString(cursor.getColumnIndex(DELIVERY_CITY)));
                orderDelivery.setDeliveryState(cursor.getString(cursor.getColumnIndex(DELIVERY_STATE)));
                orderDelivery.setDeliveryZip(cursor.getString(cursor.getColumnIndex(DELIVERY_ZIP)));
                orderDelivery.setBillingStreetAddress(cursor.getString(cursor.getColumnIndex(BILLING_STREET_ADDRESS)));
                orderDelivery.setBillingCity(cursor.getString(cursor.getColumnIndex(BILLING_CITY)));
                orderDelivery.setBillingState(cursor.getString(cursor.getColumnIndex(BILLING_STATE)));
                orderDelivery.setBillingZip(cursor.getString(cursor.getColumnIndex(BILLING_ZIP)));
                orderDelivery.setOrderNote(cursor.getString(cursor.getColumnIndex(ORDER_NOTE)));
                orderDelivery.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                orderDelivery.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                orderDelivery.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                orderDelivery.setPaymentType(cursor.getString(cursor.getColumnIndex(PAYMENT_TYPE)));
                orderDelivery.setStatus(cursor.getString(cursor.getColumnIndex(DELIVERY_STATUS)));
                orderDelivery.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
                orderDelivery.setRetRef(cursor.getString(cursor.getColumnIndex(RETREF)));
                orderDelivery.setPaymentStatus(cursor.getString(cursor.getColumnIndex(PAYMENT_STATUS)));
                orderDelivery.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                orderDelivery.setCouponId(cursor.getInt(cursor.getColumnIndex(COUPON_ID)));
                orderDelivery.setDiscount(cursor.getString(cursor.getColumnIndex(DISCOUNT)));
                orderDelivery.setCouponCode(cursor.getString(cursor.getColumnIndex(COUPON_CODE)));
                orderDelivery.setAmount(cursor.getString(cursor.getColumnIndex(AMOUNT)));
                orderDelivery.setPercentageValue(cursor.getString(cursor.getColumnIndex(PERCENTAGE_AMOUNT)));
                orderDelivery.setReferenceType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                orderDelivery.setInvoice_title(cursor.getString(cursor.getColumnIndex(INVOICE_TITLE)));
                orderDelivery.setQuoteId(cursor.getInt(cursor.getColumnIndex(QUOTE_ID)));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return orderDelivery;
    }

    /**
     * Sets is_sync for the row with the given local _id, for example marking it 1 after a
     * successful upload so that getAsyncOrders no longer returns it. If no row has that id,
     * nothing changes.
     */
    public void updateProgress(int id, int isSync) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_SYNC, isSync);
            SQLiteDatabase db = this.dbHelper.openToWrite();
            // The where clause is built by concatenating an int, so no selection arguments are
            // needed.
            db.update("order_delivery", contentValues, ID + " = " + id, null);
            Utils.print("Order id-->"+id+"-->>"+isSync);
            this.dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After an order is matched with a server record, this copies the server id, sync flag and
     * both timestamps onto the row with the given local _id. All other columns stay as they were.
     */
    public void updateServerId(int id, OrderDelivery orderDelivery) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID, orderDelivery.getServerId());
            contentValues.put(IS_SYNC, orderDelivery.getIsSync());
            contentValues.put(CREATED_AT, orderDelivery.getCreatedAt());
            contentValues.put(UPDATED_AT, orderDelivery.getUpdatedAt());
            SQLiteDatabase db = this.dbHelper.openToWrite();
            // server_id is unique. If another row already holds the new value, the update is
            // rejected, the exception is only printed, and this row keeps its old values.
            db.update("order_delivery", contentValues, ID + " = " + id, null);
            this.dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole order_delivery table. The table itself is kept, so inserts keep working
     * afterwards.
     */
    public void deleteOrders() {
        try {
            SQLiteDatabase db = this.dbHelper.openToWrite();
            // A null where clause matches every row, so every stored order is removed, whether
            // synced or not.
            db.delete("order_delivery", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dbHelper.close();
    }
}
