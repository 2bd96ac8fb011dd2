/*
 * Holds one notification as plain fields with getters and setters and no logic. isRead is an int
 * rather than a boolean, so any value passed to the setter is stored as given. The two image
 * fields are independent strings, and nothing here keeps them consistent.
 */
package com.welnelor.Model;

/**
 * A message sent to the customer. isRead is 0 until the notifications screen is opened. The image
 * is shown from imageLocalPath when a copy was saved, otherwise from imageServerUrl.
 */
public class Notification {

    private int id, isRead;
    /**
     * All eight strings start null. The timestamps stay in the text form they were set with.
     */
    private String notes, type, referencType, createdAt, updatedAt, imageServerUrl, imageLocalPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A notification that was never marked returns 0, the int default, which is also the unread
     * value.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReferencType() {
        return referencType;
    }

    public void setReferencType(String referencType) {
        this.referencType = referencType;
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

    public String getImageServerUrl() {
        return imageServerUrl;
    }

    public void setImageServerUrl(String imageServerUrl) {
        this.imageServerUrl = imageServerUrl;
    }

    /**
     * Null unless a local copy path was set, because this class gives the field no default.
     */
    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }
}
