/*
 * Handles Firebase data messages, but only while a customer is logged in. Admin messages and
 * coupon codes become stored notification rows and are shown as system notifications. Each
 * "updated" or "deleted" message either removes local rows or starts a request helper that
 * refetches the changed records. The string field type is set by a branch before its request
 * starts, and onReceived later broadcasts it, so the broadcast carries whatever the last branch
 * set. New tokens are saved to preferences and announced through a local broadcast.
 */
package com.welnelor.server;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.Notification;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class FireBaseMsgService extends FirebaseMessagingService implements IServerRequest {
    NotificationDao notificationDao;
    /**
     * Set to this service on every message and passed to each request helper, so their completion
     * arrives in onReceived below.
     */
    IServerRequest iServerRequest;
    public static final int NOTIFICATION_ID = 2;
    private static final String TAG = "GCM";
    /**
     * Holds a code from the last branch that set it: "1" for orders and notes, "2" for the
     * customer, "3" for quotes, "4" for delivery addresses. Branches that don't set it leave the
     * previous value for the next broadcast.
     */
    String type = "";
    boolean isOrderUpdated = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());
        iServerRequest = this;
        if (remoteMessage != null) {
            Map<String, String> messageData = remoteMessage.getData();
            // Only the data payload is read; a notification payload in the same message is not
            // used here.
            OnMessageReceived(messageData);
        }
    }

    /**
     * Checks "msg_type" first and then "type", running at most one branch per message; a message
     * matching no branch does nothing. Any exception from parsing, a missing key or a failed call
     * is caught at the end and printed, so processing stops at the step that failed.
     */
    private void OnMessageReceived(Map<String, String> messageData) {
        try {
            Customer customer = new CustomerDao(this).getCustomer();
            // Messages are only handled for a logged-in customer
            if (customer != null) {
                Log.i(TAG, "Received: " + messageData.toString());
                notificationDao = new NotificationDao(FireBaseMsgService.this);
                // Admin messages carry a JSON string under "notification_json_data". Its "id",
                // "notes" and "image" keys must be present, since getString throws without them;
                // the other fields fall back to empty strings through optString.
                if (messageData.get("msg_type") != null && messageData.get("msg_type").equals("admin_message")) {
                    String notification_json_data = messageData.get("notification_json_data").toString();
                    JSONObject object = new JSONObject(notification_json_data);

                    Log.i("image--->>", object.getString("image"));
                    Log.i("image after decode--->>", URLDecoder.decode(object.getString("image"),"UTF-8"));

                    String message = object.getString("notes");
                    Notification notification = new Notification();
                    File SaveImagePath = null;
                    try {
                        notification.setId(Integer.parseInt(object.getString("id")));
                        notification.setNotes(object.optString("notes"));
                        notification.setType(object.optString("type"));
                        notification.setReferencType(object.optString("reference_type"));
                        notification.setCreatedAt(object.optString("created_at"));
                        notification.setUpdatedAt(object.optString("updated_at"));
                        // "image" is false when there is no image; a URL value makes getBoolean fail
                        if (!object.getBoolean("image")) {
                            notification.setImageServerUrl("");
                            notification.setImageLocalPath("");
                        }
                    } catch (Exception e) {
                        notification.setImageServerUrl(URLDecoder.decode(object.getString("image"),"UTF-8"));
                        String url = notification.getImageServerUrl();
                        if(url != null && url.length() > 0) {
                            URL urlnew = new URL(url);
                            Bitmap bitmap = BitmapFactory.decodeStream(urlnew.openStream());

                            if (bitmap != null) {
                                SaveImagePath = Utils.SaveBitmapTOLocal(notification, bitmap);
                            }
                        }
                    }
                    // New rows start unread. The row is inserted before the system notification is
                    // shown and before the home screen is told to refresh.
                    notification.setIsRead(0);
                    notificationDao.insertNotification(notification);

                    sendNotification(message);

                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().onNotifiactionUpdate();
                    }
                    // The saved file's path is written last, as an update to the row inserted
                    // above, because the row did not exist yet when the file was saved.
                    if (SaveImagePath != null) {
                        notificationDao.updateLocalPath(notification, SaveImagePath.getAbsolutePath());
                    }
                } else if (messageData.get("msg_type") != null && messageData.get("msg_type").equals("Company settings updated")) {
                    // Settings changes only trigger a refetch; no notification row is stored and
                    // type is left as it was.
                    new GetCompanySettings(getActContext()).getCompanySettings();
                } else if (messageData.get("type") != null && messageData.get("type").equals("Order updated")) {
                    // Here "message" is a timestamp in sdfWebFormat. The request's start date is
                    // the earlier of that timestamp and the newest local order's creation time.
                    // For example, a notice at 10:00 and a local newest at 09:00 give 09:00; with
                    // no stored creation time the date stays empty.
                    SimpleDateFormat sdfWebFormat = Utils.sdfWebFormat;
                    type = "1";
                    OrderDeliveryDao deliveryDao = new OrderDeliveryDao(this);
                    Date serviceNoticeDate = sdfWebFormat.parse(messageData.get("message"));
                    String lastupdateddate = "";
                    if (deliveryDao.getMaxDateOrderItem().getCreatedAt() != null) {
                        if (deliveryDao.getMaxDateOrderItem() != null) {
                            lastupdateddate = deliveryDao.getMaxDateOrderItem().getCreatedAt();
                        }
                        Date localMaxDate = sdfWebFormat.parse(lastupdateddate);
                        if (serviceNoticeDate.getTime() > localMaxDate.getTime()) {
                            lastupdateddate = (sdfWebFormat.format(localMaxDate));
                        } else {
                            lastupdateddate = (sdfWebFormat.format(serviceNoticeDate));
                        }
                    }
                    new GetOrder(getActContext(), customer.getId(), iServerRequest, 1, lastupdateddate).getOrderApi();

                } else if (messageData.get("type") != null && messageData.get("type").equals("Customer updated")) {
                    type = "2";
                    // Refetches the customer record; no start date is involved.
                    new GetCustomerInformation(getActContext(), customer.getId(), iServerRequest).getCustomerInfoApi();
                } else if (messageData.get("type") != null && messageData.get("type").equals("Quote updated")) {
                    // Uses the same earlier-of-two rule as orders, but based on the newest local
                    // quote's update time rather than its creation time.
                    type = "3";
                    SimpleDateFormat sdfWebFormat = Utils.sdfWebFormat;
                    QuotationDao quotationDao = new QuotationDao(this);
                    Date serviceNoticeDate = sdfWebFormat.parse(messageData.get("message"));
                    String lastupdateddate = "";
                    if (quotationDao.getMaxDateQuoteItem() != null) {
                        Date localMaxDate = sdfWebFormat.parse(quotationDao.getMaxDateQuoteItem() != null ? quotationDao.getMaxDateQuoteItem().getUpdatedAt() : "");

                        if(localMaxDate != null) {
                            if (serviceNoticeDate.getTime() > localMaxDate.getTime()) {
                                lastupdateddate = (sdfWebFormat.format(localMaxDate));
                            } else {
                                lastupdateddate = (sdfWebFormat.format(serviceNoticeDate));
                            }
                        }
                    }
                    new GetQuotes(getActContext(), customer.getId(), iServerRequest, 1, lastupdateddate).GetQuotesApi();

                } else if (messageData.get("type") != null && messageData.get("type").equals("Note updated")) {
                    // Note changes refetch orders exactly as "Order updated" does, with the same
                    // type code.
                    SimpleDateFormat sdfWebFormat = Utils.sdfWebFormat;
                    type = "1";
                    OrderDeliveryDao deliveryDao = new OrderDeliveryDao(this);
                    Date serviceNoticeDate = sdfWebFormat.parse(messageData.get("message"));
                    String lastupdateddate = "";
                    if (deliveryDao.getMaxDateOrderItem().getCreatedAt() != null) {
                        if (deliveryDao.getMaxDateOrderItem() != null) {
                            lastupdateddate = deliveryDao.getMaxDateOrderItem().getCreatedAt();
                        }
                        Date localMaxDate = sdfWebFormat.parse(lastupdateddate);
                        if (serviceNoticeDate.getTime() > localMaxDate.getTime()) {
                            lastupdateddate = (sdfWebFormat.format(localMaxDate));
                        } else {
                            lastupdateddate = (sdfWebFormat.format(serviceNoticeDate));
                        }
                    }
                    new GetOrder(getActContext(), customer.getId(), iServerRequest, 1, lastupdateddate).getOrderApi();

                } else if (messageData.get("type") != null && messageData.get("type").equals("Delivery Address updated")) {
                    SimpleDateFormat sdfWebFormat = Utils.sdfWebFormat;
                    type = "4";
                    AddressDao addressDao = new AddressDao(this);
                    String message = messageData.get("message");
                    Log.e("message", "Message===" + message);
                    String id = messageData.get("id");
                    // The timestamp is parsed only to check it, so a malformed "message" ends the
                    // branch in the outer catch; the address itself is refetched by the "id" from
                    // the message.
                    Date serviceNoticeDate = sdfWebFormat.parse(message);
                    new GetAddresses(getActContext(), iServerRequest, null, Integer.parseInt(id)).GetAddressApi();
                } else if (messageData.get("type") != null && messageData.get("type").equals("Delivery Address deleted")) {
                    // Deletion happens locally by id with no server request, so this branch
                    // triggers no onReceived broadcast.
                    type = "4";
                    AddressDao addressDao = new AddressDao(this);
                    String message = messageData.get("message");
                    Log.e("message", "Message===" + message);
                    addressDao.deleteAddressInfo(Integer.parseInt(messageData.get("id")));
                } else if (messageData.get("type") != null && messageData.get("type").equals("FuelType deleted")) {
                    // Both fuel-type messages refetch the whole fuel list and pass no callback.
                    new GetOrderFuel(getActContext(), null).getOrderFuelApi();
                } else if (messageData.get("type") != null && messageData.get("type").equals("FuelType updated")) {
                    new GetOrderFuel(getActContext(), null).getOrderFuelApi();
                } else if (messageData.get("type") != null && messageData.get("type").equals("FuelTank updated")) {
                    // The tank is looked up by its id and its delivery address id. When no local
                    // tank matches, the address id from the message is used instead, and either
                    // way that address is refetched.
                    String add = messageData.get("delivery_address_id");
                    FuelTank fuelTank = new FuelTankDao(getActContext()).getFuelTypesById(Integer.parseInt(messageData.get("id")), Integer.parseInt(add));
                    int addressid = fuelTank != null ? fuelTank.getAddressId() : Integer.parseInt(add);

                    new GetAddresses(getActContext(), iServerRequest, null, addressid).GetAddressApi();
                } else if (messageData.get("type") != null && messageData.get("type").equals("FuelTank Deleted")) {
                    String add = messageData.get("delivery_address_id");
                    // The locally found tank supplies the id whose rows are cleared, so a tank
                    // that is not stored locally ends this branch in the outer catch.
                    FuelTank fuelTank = new FuelTankDao(getActContext()).getFuelTypesById(Integer.parseInt(messageData.get("id")), Integer.parseInt(add));
                    new FuelTankDao(getActContext()).clearTableWithAddressFuelId(Integer.parseInt(fuelTank.getId()));
                } else if (messageData.get("type") != null && messageData.get("type").equals("Custom Offer Updated")) {
                    // Custom offers reuse the company-settings fetch, here passing the service
                    // itself as the context.
                    new GetCompanySettings(this).getCompanySettings();
                } else if (messageData.get("type") != null && messageData.get("type").equals("RangePrice updated")) {
                    // Range and proportional prices follow one pattern: updates refetch the table,
                    // and deletes remove the row with the message's "id" locally.
                    new GetRangeFuelPrice(getActContext(), true).getRangeFuelPrice();
                } else if (messageData.get("type") != null && messageData.get("type").equals("RangePrice deleted")) {
                    new RangeFuelPriceDao(getActContext()).clearTableWithId(Integer.parseInt(messageData.get("id")));
                } else if (messageData.get("type") != null && messageData.get("type").equals("PropotionalPrice updated")) {
                    new GetPropotionalPrice(getActContext(), true).getPropotionalPrice();
                } else if (messageData.get("type") != null && messageData.get("type").equals("PropotionalPrice deleted")) {
                    new PropotionalPriceDao(getActContext()).clearTableWithId(Integer.parseInt(messageData.get("id")));
                } else if (messageData.get("type") != null && messageData.get("type").equals("Coupon Code")) {
                    String message = messageData.get("message");
                    Log.e("message", "Message===" + message);
                    // Coupons arrive without a server row id, so the row's id is derived from the
                    // current time.
                    Date date = new Date();
                    // Seconds since the epoch fit an int: 1,700,000,000,000 ms gives
                    // 1,700,000,000, which is below 2,147,483,647. The time is stored in UTC in
                    // sdfWebFormat, as the server's notifications are.
                    int id = (int) (date.getTime() / 1000);
                    SimpleDateFormat sdfWebFormat = Utils.sdfWebFormat;
                    // Setting the zone here changes the shared Utils.sdfWebFormat for every later
                    // user in this process, including the date parsing in the branches above.
                    sdfWebFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String time = sdfWebFormat.format(date);
                    Notification notification = new Notification();
                    try {
                        notification.setId(id);
                        // The coupon row links to the coupons, as a server's "Coupon" message does.
                        notification.setNotes(message);
                        notification.setType("");
                        notification.setReferencType("Coupon");
                        notification.setCreatedAt(time);
                        notification.setUpdatedAt(time);
                        notification.setIsRead(0);
                    } catch (Exception e) {
                        Log.e("cuopon", "==>" + e.getMessage());
                    }
                    notificationDao.insertNotification(notification);

                    // Each coupon gets its own notification id, so coupons stay side by side in
                    // the shade, while admin messages replace one another.
                    sendNotificationForCoupon(message, messageData.get("type"));

                    if (HomeActivity.getInstance() != null) {
                        HomeActivity.getInstance().onNotifiactionUpdate();
                    }
                } else if (messageData.get("type") != null && messageData.get("type").equals("PropaneCylinder updated")) {
                    String message = messageData.get("message");
                    // The boolean is true for an update and false for a delete; both refetch
                    // cylinders with no callback.
                    new GetCylinder(getActContext(), null, true).getCylinderApi();
                    Log.e("message", "Message===" + message);
                } else if (messageData.get("type") != null && messageData.get("type").equals("PropaneCylinder Deleted")) {
                    String message = messageData.get("message");
                    new GetCylinder(getActContext(), null, false).getCylinderApi();
                    Log.e("message", "Message===" + message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d("Token", "Refreshed token: " + s);
        storeRegistrationId(s);
        // Broadcast the new token locally
        Intent registrationComplete = new Intent("tokenReceiver");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete.putExtra("token", s));
    }

    private void storeRegistrationId(String regid) {
        final SharedPreferences prefs = getGCMPreferences();
        // Clears IS_DEVICE_TOKEN in the default preferences on every token change. The token
        // itself is kept in the separate GCM_PREF file under GCM_DEVICE_TOKEN.
        PreferenceManager.getDefaultSharedPreferences(FireBaseMsgService.this).edit().putBoolean(Constants.IS_DEVICE_TOKEN, false).apply();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.GCM_DEVICE_TOKEN, regid);
        editor.apply();
    }

    private SharedPreferences getGCMPreferences() {
        return getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
    }

    @SuppressLint("WrongConstant")
    private void sendNotification(String messagebody) {
        // The fixed NOTIFICATION_ID serves as both the request code and the notification id, so
        // each admin message replaces the previous one in the shade.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on. Creating "my_channel_01" when it already exists
        // keeps the existing channel, so both senders can call this for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("my_channel_01",
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(androidChannel);
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "notification");
        // PendingIntent matching ignores extras, so each notification has its own request code:
        // the coupon path targets the same activity with other extras.
        PendingIntent pi = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.home_logo_notification)
                .setContentTitle(getResources().getString(R.string.app_name)).setChannelId("my_channel_01")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messagebody))
                .setContentText(messagebody);
        notificationBuilder.setContentIntent(pi);
        // The notification is removed from the shade when tapped.
        notificationBuilder.setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }

    @SuppressLint("WrongConstant")
    private void sendNotificationForCoupon(String messagebody, String type) {
        Date date = new Date();
        // Keeps the low 32 bits of the millisecond time, which may be negative. Calls a
        // millisecond apart get different ids and request codes, so each coupon notification and
        // its extras stay separate.
        int id = (int) (date.getTime());
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("my_channel_01",
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(androidChannel);
        }
        Intent intent = new Intent(getActContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // HomeActivity receives the extra "menuFragment" and also "type", which holds the message
        // type, "Coupon Code".
        intent.putExtra("menuFragment", "favoritesMenuItem");
        intent.putExtra("type", type);
        PendingIntent pi = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.home_logo_notification)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name)).setChannelId("my_channel_01")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messagebody))
                .setContentText(messagebody)
                .setGroup("com.welnelor.orderpropane");
        notificationBuilder.setContentIntent(pi);
        notificationManager.notify(id, notificationBuilder.build());
    }

    @Override
    public void onReceived(String response) {
        Intent intent = new Intent();
        intent.setAction("com.example.ACTION_CUSTOFFER");
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    /**
     * The service itself is the Context handed to the DAOs and request helpers.
     */
    Context getActContext() {
        return this;
    }
}
