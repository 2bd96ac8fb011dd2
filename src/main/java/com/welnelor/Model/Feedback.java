package com.welnelor.Model;

/**
 * A feedback waiting in, or sent from, the local feedback table. id is the local row id; serverId
 * starts as a temporary number and is replaced by the server's id once the feedback is sent.
 */
public class Feedback {

    private int id, serverId, customerId, isSync;
    private String emailAddress, message, createdAt, updatedAt;
    private float rating;

    public Feedback() {
    }

    public Feedback(int serverId, int customerId, String emailAddress, String message, float rating, int isSync, String createdAt, String updatedAt) {
        this.serverId = serverId;
        this.customerId = customerId;
        this.emailAddress = emailAddress;
        this.message = message;
        this.rating = rating;
        this.isSync = isSync;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * 0 waits to be sent, 1 is being sent, 2 has been sent.
     */
    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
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
