/*
 * Keeps a background Timer that fires every 10 seconds once the service is started. Each tick
 * checks the connection, counts the records the quotation, order and feedback DAOs report through
 * getAsyncCount, and asks ConnectServer to send when the sum is above zero. The connection helper
 * and DAOs are rebuilt on every start command, but the timer is made only while the field is null,
 * so repeated starts never stack timers. Cancelling happens in onDestroy or stopService, and the
 * service offers no binding.
 */
package com.welnelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.server.ConnectServer;

import java.util.Timer;
import java.util.TimerTask;

public class SyncServices extends Service {
    private Timer timer;
    private InternetConnection iConnection;
    private ConnectServer server;
    private QuotationDao quotesDao;
    private OrderDeliveryDao orderDoa;
    private FeedbackDao feedbackDao;
    public static boolean inProgress=false;
    private long lastAwakeTime;

    /**
     * Runs on the main thread; the DAO fields are replaced here each time, and the running timer
     * task reads the fields, so later ticks see the newest objects.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        iConnection = new InternetConnection(this);
        quotesDao = new QuotationDao(this);
        orderDoa = new OrderDeliveryDao(this);
        feedbackDao = new FeedbackDao(this);

        // A Timer uses one background thread, so ticks never overlap; with fixed-rate scheduling a
        // slow send delays later ticks, which then run back to back to catch up.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (iConnection.isConnectingToInternet()) {
                        Utils.print("TImer call==>");

                        // The server helper is made on the first connected tick and reused on
                        // every later one.
                        if (server == null)
                            server = new ConnectServer(SyncServices.this);

                        int quotationCount = quotesDao.getAsyncCount();
                        int orderCount = orderDoa.getAsyncCount();
                        int feedbackCount = feedbackDao.getAsyncCount();

                        Utils.print("TImer call==>"+quotationCount+"  "+orderCount);

                        // Example: 0 quotations, 2 orders and 0 feedback give 2, so a send is
                        // started; all zero skips it.
                        if ((quotationCount + orderCount+feedbackCount) > 0)
                            server.sendToServer();
                    } else {
                        Log.i("Sync Data on server", "internet not connected");
                    }
                }
            }, 0, 10000);
        }

        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel stops future ticks, though a tick already running finishes.
        if (timer != null)
            timer.cancel();
        stopForeground(true);
        stopSelf();
    }

    public void stopService() {
        // The field is cleared so that the next start command schedules a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopForeground(true);
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "my_service";
        // NotificationChannel exists only from Android 8.0 (API 26) on, and IMPORTANCE_NONE makes
        // the channel's notifications not shown.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.home_logo_notification)
                .setContentTitle("Example Fuel Service")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // startForeground needs a non-zero id; 2 identifies this notification so it can be removed
        // by stopForeground.
        startForeground(2, notification);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // commands.
        return null;
    }


}
