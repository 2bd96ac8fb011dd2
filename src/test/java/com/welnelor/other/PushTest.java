/*
 * Feeds pushes straight into the app's FireBaseMsgService through Steps.push and checks the
 * effects on local tables, the toolbar badge, system notifications and broadcasts. The first test
 * covers an admin message whose image is downloaded and kept, followed by a coupon push. The
 * second changes each kind of data at the test server through AppHost.call and then sends the
 * matching update push, which carries only a type, an id or a time. It then waits until the local
 * table or preference matches. The third checks that a recreated home screen keeps a single token
 * receiver and that a new token is posted for the customer.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Notification;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void adminMessageIsStoredShownWithItsImageAndCountedThenACouponPush() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Pia Push", true), false);
        // The image URL is sent URL-encoded inside the JSON, while the stored notification is
        // compared against the plain URL below.
        Steps.push("msg_type", "admin_message", "notification_json_data", "{\"id\":\"902\",\"notes\":\"Prices drop on Friday\",\"type\":\"\","
                + "\"reference_type\":\"Company\",\"created_at\":\"2026-01-05T10:00:00.000000Z\",\"updated_at\":\"2026-01-05T10:00:00.000000Z\","
                + "\"image\":\"" + URLEncoder.encode(AppHost.server().url() + "images/offer.png", "UTF-8") + "\"}");

        // With only this push received so far, the first stored notification is this message.
        Notification stored = new NotificationDao(home).getNotifications().get(0);
        assertEquals("Prices drop on Friday", stored.getNotes());
        assertEquals(AppHost.server().url() + "images/offer.png", stored.getImageServerUrl());
        // The image is downloaded to a local file whose path the notification keeps.
        assertTrue(new File(stored.getImageLocalPath()).isFile());
        assertEquals(1, new NotificationDao(home).getUnReadNotificationCount());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());
        android.app.Notification shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // The system notification shows the message's notes as its text.
        assertEquals("Prices drop on Friday", shadowOf(shown).getContentText().toString());

        // a coupon push is stored as a coupon message of its time; the admin notification still opens the list
        Steps.push("type", "Coupon Code", "message", "Use code TENOFF");
        // After the coupon push, the first stored notification is the coupon.
        Notification coupon = new NotificationDao(home).getNotifications().get(0);
        assertEquals("Use code TENOFF", coupon.getNotes());
        assertEquals("Coupon", coupon.getReferencType());
        // The push carries no time, so the updated time must be the time of receipt, accepted
        // within one minute.
        assertTrue(Math.abs(Utils.sdfWebFormat.parse(coupon.getUpdatedAt()).getTime() - System.currentTimeMillis()) < 60000);
        // The earlier admin notification's saved intent still has the extra type "notification".
        assertEquals("notification", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("type"));
    }

    @Test
    public void updateMessagesFetchWhatChangedAtTheServer() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Uma Update", true), false);
        Customer c = new CustomerDao(home).getCustomer();
        int addressId = new AddressDao(home).getAddress().get(0).getId();
        // The current time in the server's web format, sent as the message of most update pushes.
        String now = Utils.sdfWebFormat.format(new Date());

        // with no order stored yet, an order or note change fetches the orders
        AppHost.placeOrder(c.getId(), "", 0);
        // The order exists only at the server, so one stored order shows the push started a fetch.
        Steps.push("type", "Order updated", "message", now);
        AppHost.waitFor(() -> new OrderDeliveryDao(home).getAllOrders().size() == 1);
        // Orders are cleared so that the note push also starts from no stored order and must fetch
        // again.
        new OrderDeliveryDao(home).deleteOrders();
        Steps.push("type", "Note updated", "message", now);
        AppHost.waitFor(() -> new OrderDeliveryDao(home).getAllOrders().size() == 1);

        // The quote is created only at the server, so one stored quotation can come only from the
        // fetch the push starts.
        AppHost.call("POST", "companies/" + Constants.COMPANY_ID + "/quotes", new JSONObject("{\"quote\":{\"customer_id\":" + c.getId() + ",\"query\":\"Diesel price?\"}}"));
        Steps.push("type", "Quote updated", "message", now);
        AppHost.waitFor(() -> new QuotationDao(home).getAllQuotation().size() == 1);
        // the screens are told that quotes changed ("3"), not orders ("1")
        AppHost.waitFor(() -> shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "3".equals(i.getStringExtra("type"))));

        // The street changes only at the server, so the stored customer matches only after a
        // fetch.
        AppHost.call("PUT", "api/v1/customers/" + c.getId(), new JSONObject("{\"customer\":{\"street\":\"99 Ferry St\"}}"));
        Steps.push("type", "Customer updated", "message", now);
        AppHost.waitFor(() -> "99 Ferry St".equals(new CustomerDao(home).getCustomer().getStreet()));

        Steps.push("type", "Delivery Address deleted", "id", "" + addressId, "message", now);
        // The delete takes effect before the push call returns, since this assertion does not
        // wait.
        assertEquals(0, new AddressDao(home).getAddress().size());
        // The deleted address is then edited at the server, and the update push with its id brings
        // it back with the new street.
        AppHost.call("PUT", "companies/" + Constants.COMPANY_ID + "/customers/" + c.getId() + "/delivery_addresses/" + addressId,
                new JSONObject("{\"delivery_address\":{\"street\":\"14 Main St\"}}"));
        Steps.push("type", "Delivery Address updated", "id", "" + addressId, "message", now);
        AppHost.waitFor(() -> new AddressDao(home).getAddressFromId(addressId) != null
                && "14 Main St".equals(new AddressDao(home).getAddressFromId(addressId).getStreet()));

        // Each table is emptied first so that four rows can come only from the fetch the push
        // starts.
        new FuelTypeDao(home).clearTable();
        Steps.push("type", "FuelType updated");
        AppHost.waitFor(() -> new FuelTypeDao(home).getFuelTypes().size() == 4);
        new PropaneCylinderDao(home).clearTable();
        Steps.push("type", "PropaneCylinder updated", "message", now);
        AppHost.waitFor(() -> new PropaneCylinderDao(home).getPropaneCylinder().size() == 4);
        Steps.push("type", "RangePrice deleted", "id", "1");
        // As with the address, the delete is checked without waiting, and the update push that
        // follows restores the row.
        assertEquals(null, new RangeFuelPriceDao(home).getRangePriceByQuantity(1, 100));
        Steps.push("type", "RangePrice updated");
        AppHost.waitFor(() -> new RangeFuelPriceDao(home).getRangePriceByQuantity(1, 100) != null);
        Steps.push("type", "PropotionalPrice deleted", "id", "1");
        assertEquals(null, new PropotionalPriceDao(home).getPriceByFuelId(1));
        Steps.push("type", "PropotionalPrice updated");
        AppHost.waitFor(() -> new PropotionalPriceDao(home).getPriceByFuelId(1) != null);

        // The key is removed so that only the settings fetch can set it again. This push uses
        // msg_type, like the admin message, rather than type.
        PreferenceManager.getDefaultSharedPreferences(home).edit().remove("cust_offer_title_").commit();
        Steps.push("msg_type", "Company settings updated");
        AppHost.waitFor(() -> "Automatic delivery".equals(PreferenceManager.getDefaultSharedPreferences(home).getString("cust_offer_title_", "")));
    }

    @Test
    public void newTokenIsPostedForTheCustomer() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Tom Token", true), false);
        int customerId = new CustomerDao(home).getCustomer().getId();
        // turned, the screen is made anew and only the new one waits for a token
        int waiting = tokenReceivers(home);
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Equal counts before and after recreate mean the old activity's registration was removed
        // as the new one added its own.
        assertEquals(waiting, tokenReceivers(home));
        // A push with no pairs still returns a created service, used here only to call onNewToken.
        Steps.push().onNewToken("token-7731");
        AppHost.waitFor(() -> AppHost.records("device_tokens", "gcm_device_id", "token-7731").length() == 1);
        // The server record ties the token to the logged-in customer's id.
        assertEquals(customerId, AppHost.records("device_tokens", "gcm_device_id", "token-7731").optJSONObject(0).optInt("customer_id"));
    }

    @SuppressWarnings("unchecked")
    private static int tokenReceivers(Context context) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> receivers = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(context))).get("tokenReceiver");
        return receivers == null ? 0 : receivers.size();
    }
}
