package com.welnelor.callback;

import com.welnelor.Model.Notification;

import java.util.ArrayList;

/**
 * Receives the stored notifications once they have been refreshed from the server.
 */
public interface GetNotificationBack {
    void onGettingNotifiaction(ArrayList<Notification> notifications);
}
