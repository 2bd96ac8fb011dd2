/*
 * Keeps notifications in a local table, lists them newest first, counts the unread ones, marks all
 * of them read, records where an image was saved, and empties the table. Each method gets the
 * shared DbHelper, opens the database, prints any exception and closes the helper after the try
 * block. Saving uses two value sets: a full one for a new row, and one without is_read and
 * image_local_path for updating a row that is already stored. Those two columns change only
 * through updateIsRead and updateLocalPath.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Notification;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Data access for notification_table, the messages sent to the customer. is_read is 0 until the
 * notifications screen is opened.
 */
public class NotificationDao {

    /**
     * These names fill ContentValues and look up cursor columns, so each must match a column in
     * CREATE_NOTIFICATION_TABLE.
     */
    private static final String ID = "id";
    private static final String NOTES = "notes";
    private static final String TYPE = "type";
    private static final String REFERENCE_TYPE = "reference_type";
    private static final String IS_READ = "is_read";
    private static final String IMAGE_SERVER_URL = "image_server_url";
    private static final String IMAGE_LOCAL_PATH = "image_local_path";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * id is a plain primary key taken from the Notification, not generated, so storing one
     * notification twice reaches the same row.
     */
    public static String CREATE_NOTIFICATION_TABLE = "CREATE TABLE notification_table(" +
            "id INTEGER PRIMARY KEY , " +
            "notes TEXT , " +
            "type TEXT , " +
            "reference_type TEXT , " +
            "is_read INTEGER , " +
            "image_server_url TEXT , " +
            "image_local_path TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    private DbHelper dbHelper ;
    private Context context ;

    public NotificationDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id. A notification already stored keeps its read flag and its saved image path,
     * so storing it again neither marks it unread nor loses the image.
     */
    public void insertNotification(Notification notification)
    {
        // An error while opening happens outside the try, so it reaches the caller and close is
        // skipped.
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // cv holds only the columns that come fresh from the notification each time; it is the
            // set used for the update.
            ContentValues cv = new ContentValues();
            cv.put(ID, notification.getId());
            cv.put(NOTES, notification.getNotes());
            cv.put(TYPE, notification.getType());
            cv.put(REFERENCE_TYPE, notification.getReferencType());
            cv.put(IMAGE_SERVER_URL, notification.getImageServerUrl());
            cv.put(CREATED_AT, notification.getCreatedAt());
            cv.put(UPDATED_AT, notification.getUpdatedAt());
            // The copy constructor gives insertValues its own entries, so adding the two local
            // columns here leaves cv without them.
            ContentValues insertValues = new ContentValues(cv);
            insertValues.put(IS_READ, notification.getIsRead());
            insertValues.put(IMAGE_LOCAL_PATH, notification.getImageLocalPath());
            // Example: a row saved with is_read 1 and an image path, when sent again with is_read
            // 0 and no path, fails the insert. The update then writes only cv, so the row stays
            // read and keeps its path.
            long value = db.insert("notification_table", null, insertValues);
            // Row already exists: update it instead
            if(value == -1)
                db.update("notification_table", cv, ID + "=?", new String[]{notification.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Records where the notification's image was saved. Only a stored row changes; the
     * notification object itself is left as it is.
     */
    public void updateLocalPath(Notification notification, String localPath)
    {
        try {
            ContentValues cv = new ContentValues();
            // A null localPath stores NULL in the column.
            cv.put(IMAGE_LOCAL_PATH, localPath);
            SQLiteDatabase db = dbHelper.openToWrite();
            // When no row has this id, the update changes nothing and no error is raised.
            db.update("notification_table", cv, ID + "=?", new String[]{notification.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns every notification, newest created_at first (compared as text). The list is never
     * null.
     */
    public ArrayList<Notification> getNotifications()
    {
        ArrayList<Notification> notificationArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // Because created_at is compared as text, the order is by date only while every stored
            // value uses the same fixed-width format.
            Cursor cursor = db.rawQuery("SELECT * FROM notification_table ORDER BY created_at DESC", null);
            while (cursor.moveToNext()) {
                Notification notification = new Notification();
                notification.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                notification.setNotes(cursor.getString(cursor.getColumnIndex(NOTES)));
                notification.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
                notification.setReferencType(cursor.getString(cursor.getColumnIndex(REFERENCE_TYPE)));
                notification.setIsRead(cursor.getInt(cursor.getColumnIndex(IS_READ)));
                notification.setImageServerUrl(cursor.getString(cursor.getColumnIndex(IMAGE_SERVER_URL)));
                notification.setImageLocalPath(cursor.getString(cursor.getColumnIndex(IMAGE_LOCAL_PATH)));
                notification.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                notification.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                notificationArrayList.add(notification);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return notificationArrayList;
    }

    /**
     * Counts the notifications not yet read; 0 on an error.
     */
    public int getUnReadNotificationCount()
    {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // Only rows whose is_read is exactly 0 are counted. A NULL is_read does not match,
            // because NULL = 0 is not true in SQL.
            Cursor cursor = db.rawQuery("SELECT * FROM notification_table WHERE is_read = 0", null);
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
     * Marks every stored notification read.
     */
    public void updateIsRead()
    {
        try {
            ContentValues cv = new ContentValues();
            cv.put(IS_READ, 1);
            SQLiteDatabase db = dbHelper.openToWrite();
            // A null where clause matches every row. Afterwards the unread count is 0 until a new
            // notification is inserted, since re-saving an existing one does not reset is_read.
            db.update("notification_table", cv, null, null);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    public void clearTable() {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            // The null where clause deletes every row, including the stored read flags and image
            // paths.
            db.delete("notification_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
