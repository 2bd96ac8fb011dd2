/*
 * Saves notes into the local notes table and reads back the notes of one quote or order. Each
 * method gets the shared DbHelper, opens the database, runs its statements, prints any exception
 * instead of throwing it, and closes the helper after the try block. Saving tries an insert first
 * and falls back to an update of the row with the same id.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Notes;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Data access for notes, the messages exchanged on quotes and orders.
 */
public class NotesDao {

    /**
     * These names are used both to fill ContentValues and to find cursor columns, so each must
     * match a column in CREATE_NOTES_TABLE.
     */
    private static final String ID = "id";
    private static final String QUOTATION_ID = "quotation_id";
    private static final String EMPLOYEE_ID = "employee_id";
    private static final String CUST_ID = "cust_id";
    private static final String MESSAGE = "message";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * id is the server's note id; quotation_id is the server id of the quote or order the note
     * belongs to.
     */
    public static String CREATE_NOTES_TABLE = "CREATE TABLE notes(" +
            "id INTEGER PRIMARY KEY , " +
            "quotation_id INTEGER , " +
            "employee_id INTEGER , " +
            "cust_id INTEGER , " +
            "message TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";

    /**
     * This comes from DbHelper.getInstance, so it is shared. Each method closes it when done, so
     * no connection stays open between calls.
     */
    private DbHelper dbHelper ;
    private Context context ;

    public NotesDao(Context context) {
        this.context = context ;
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upsert by id.
     */
    public void insertNotes(Notes notes)
    {
        // An error while opening happens outside the try, so it reaches the caller and
        // dbHelper.close is not called.
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues cv = new ContentValues();
            // The id comes from the note rather than being generated, so saving the same note
            // twice targets the same row.
            cv.put(ID, notes.getId());
            cv.put(QUOTATION_ID, notes.getQuotationId());
            cv.put(EMPLOYEE_ID, notes.getEmployeeId());
            cv.put(CUST_ID, notes.getCustId());
            cv.put(MESSAGE, notes.getMessage());
            cv.put(CREATED_AT, notes.getCreatedAt());
            cv.put(UPDATED_AT, notes.getUpdatedAt());
            // insert returns -1 when the row cannot be added, for example when the id is already
            // stored. The update then overwrites every column with the new values.
            long value = db.insert("notes", null, cv);
            // Row already exists: update it instead
            if(value == -1)
                db.update("notes", cv, ID + "=?", new String[]{notes.getId() + ""});
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the notes of one quote or order, oldest first by server id. The list is never null.
     */
    public ArrayList<Notes> getNotesFromId(int quotationId)
    {
        // The list is created before the try, so rows read before an error are still returned.
        ArrayList<Notes> notesArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.openToRead();
            // A quote or order with no notes gives an empty cursor and so an empty list.
            Cursor cursor = db.rawQuery("SELECT * FROM notes WHERE quotation_id=? ORDER BY id", new String[]{quotationId + ""});
            while (cursor.moveToNext()) {
                Notes notes = new Notes();
                notes.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                notes.setQuotationId(cursor.getInt(cursor.getColumnIndex(QUOTATION_ID)));
                notes.setEmployeeId(cursor.getInt(cursor.getColumnIndex(EMPLOYEE_ID)));
                notes.setCustId(cursor.getInt(cursor.getColumnIndex(CUST_ID)));
                notes.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                notes.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                notes.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                notesArrayList.add(notes);
            }
            cursor.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        dbHelper.close();
        return notesArrayList;
    }
}
