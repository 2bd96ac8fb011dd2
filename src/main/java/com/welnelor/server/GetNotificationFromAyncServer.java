package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Model.Notification;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.GetNotificationBack;

import java.util.ArrayList;

/**
 * Fetches the customer's messages, stores them as read notifications, and hands every stored
 * notification, newest first, to the callback in the given list. The dialog shows meanwhile.
 * When the request fails, the stored notifications are still handed over.
 */
public class GetNotificationFromAyncServer extends AsyncTask<Void, Void, ArrayList<Notification>> {
    private Context context;
    private ArrayList<Notification> notifications;
    private GetNotificationBack getNotificationBack;
    private ProgressDialog dialog;

    public GetNotificationFromAyncServer(Context context, ArrayList<Notification> notifications, GetNotificationBack getNotificationBack, ProgressDialog dialog) {
        this.context = context;
        this.notifications = notifications;
        this.getNotificationBack = getNotificationBack;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.showProgressDialog(context, dialog, false);
    }

    @Override
    protected ArrayList<Notification> doInBackground(Void... voids) {
        NotificationDao notificationDao = new NotificationDao(context);
        try {
            SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            String deviceId = preferences.getString(Constants.DEVICE_ID, null);
            int customerId = new CustomerDao(context).getCustomer().getId();
            String apiUrl = Constants.DOMAIN_URL + "api/v1/messages?device_id=" + deviceId + "&customer_id=" + customerId;
            Log.i("GET MESSAGES", apiUrl);

            String response = ServerRequest.get(apiUrl);
            System.out.println(response);

            // They are being shown now, so they are stored as read and add nothing to the badge.
            for (Notification notification : Parsing.getNotifications(response, context)) {
                notification.setIsRead(1);
                notificationDao.insertNotification(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationDao.getNotifications();
    }

    @Override
    protected void onPostExecute(ArrayList<Notification> result) {
        super.onPostExecute(result);
        Utils.dismissProgressDialog(context, dialog);
        notifications.clear();
        notifications.addAll(result);
        getNotificationBack.onGettingNotifiaction(notifications);
    }
}
