package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Feedback;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Reads and writes the local "feedback" table. Feedback is saved here first and sent by the sync
 * service: is_sync is 0 while it waits, 1 while it is being sent and 2 once the server has it.
 */
public class FeedbackDao {

    private DbHelper dbHelper;
    private Context context;

    private static final String ID = "_id";
    private static final String SERVER_ID = "server_id";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String EMAIL = "email";
    private static final String MESSAGE = "message";
    private static final String RATING = "rating";
    private static final String IS_SYNC = "is_sync";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * server_id is NOT NULL UNIQUE, so saving a feedback with a server id already stored updates
     * that row instead of adding one.
     */
    public static final String CREATE_FEEDBACK_TABLE = "CREATE TABLE feedback(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "server_id INTEGER NOT NULL UNIQUE , " +
            "customer_id INTEGER , " +
            "email TEXT , " +
            "message TEXT , " +
            "rating REAL , " +
            "is_sync INTEGER , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    public FeedbackDao(Context context) {
        this.context = context;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by server id.
     */
    public void insertFeedBack(Feedback feedback)
    {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID, feedback.getServerId());
            contentValues.put(CUSTOMER_ID, feedback.getCustomerId());
            contentValues.put(EMAIL, feedback.getEmailAddress());
            contentValues.put(MESSAGE, feedback.getMessage());
            contentValues.put(RATING, feedback.getRating());
            contentValues.put(IS_SYNC, feedback.getIsSync());
            contentValues.put(CREATED_AT, feedback.getCreatedAt());
            contentValues.put(UPDATED_AT, feedback.getUpdatedAt());
            SQLiteDatabase db = dbHelper.openToWrite();
            long id = db.insert("feedback", null, contentValues);
            // Row with this server id already exists, so update it instead
            if (id == -1)
                db.update("feedback", contentValues, SERVER_ID + "=?", new String[]{feedback.getServerId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the feedback waiting to be sent (is_sync exactly 0). The list is never null.
     */
    public ArrayList<Feedback> getAsyncFeedbacks()
    {
        ArrayList<Feedback> feedbackArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM feedback WHERE is_sync = 0", null);
            while (cursor.moveToNext()) {
                Feedback feedback = new Feedback();
                feedback.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                feedback.setServerId(cursor.getInt(cursor.getColumnIndex(SERVER_ID)));
                feedback.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                feedback.setEmailAddress(cursor.getString(cursor.getColumnIndex(EMAIL)));
                feedback.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                feedback.setRating(cursor.getFloat(cursor.getColumnIndex(RATING)));
                feedback.setIsSync(cursor.getInt(cursor.getColumnIndex(IS_SYNC)));
                feedback.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                feedback.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                feedbackArrayList.add(feedback);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return feedbackArrayList;
    }

    /**
     * Counts the rows getAsyncFeedbacks returns; 0 on an error.
     */
    public int getAsyncCount()
    {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            Cursor cursor = db.rawQuery("SELECT * FROM feedback WHERE is_sync = 0", null);
            count = cursor.getCount();
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return count;
    }

    /**
     * Sets is_sync on the row with local _id id. Writing 0 puts the row back in the queue.
     */
    public void updateProgress(int id, int isSync)
    {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_SYNC, isSync);
            SQLiteDatabase db = dbHelper.openToWrite();
            db.update("feedback", contentValues, ID + "=?", new String[]{id + ""});
            Utils.print("Feedback id-->" + id + "-->>" + isSync);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Replaces the server id of the row with local _id id. A server id another row already holds
     * breaks the UNIQUE rule; the error is printed and the row keeps its old id.
     */
    public void updateServerId(int id, int serverId)
    {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SERVER_ID, serverId);
            SQLiteDatabase db = dbHelper.openToWrite();
            db.update("feedback", contentValues, ID + "=?", new String[]{id + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
