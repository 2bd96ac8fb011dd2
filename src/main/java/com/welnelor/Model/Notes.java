/*
 * Holds one note and lets Android pass it between components as a Parcelable. writeToParcel
 * flattens the four ints and then the three strings, and CREATOR rebuilds a note through the
 * protected Parcel constructor. The no-argument constructor plus setters build notes in code. A
 * field added to only one of the two sides shifts every later read into the wrong slot, so both
 * must change together.
 */
package com.welnelor.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message in the conversation on a quote or an order. quotationId is the server id of that
 * quote or order; employeeId is 0 for messages the customer wrote.
 */
public class Notes implements Parcelable {

    private int id, quotationId, employeeId, custId;
    private String message, createdAt, updatedAt;

    public Notes() {
    }

    /**
     * Reads the ints before the strings, mirroring the writes. A null string written with
     * writeString comes back null from readString, so message and the timestamps can still be null
     * here.
     */
    protected Notes(Parcel in) {
        id = in.readInt();
        quotationId = in.readInt();
        employeeId = in.readInt();
        custId = in.readInt();
        message = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, so it has to stay public,
     * static and named exactly this.
     */
    public static final Creator<Notes> CREATOR = new Creator<Notes>() {
        @Override
        public Notes createFromParcel(Parcel in) {
            return new Notes(in);
        }

        @Override
        public Notes[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android fills when it
            // unparcels a Notes array.
            return new Notes[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written contents.
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(quotationId);
        dest.writeInt(employeeId);
        dest.writeInt(custId);
        dest.writeString(message);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(int quotationId) {
        this.quotationId = quotationId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public int getCustId() {
        return custId;
    }

    public void setCustId(int custId) {
        this.custId = custId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
