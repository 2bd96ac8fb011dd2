/*
 * Robolectric tests of the notification bell in the home toolbar. The first test pushes an admin
 * message through Steps.push, checks the unread badge, and opens the list, which clears the badge
 * and marks everything read. It then toggles the bell back to home, reopens the list, and checks a
 * coupon row's image load and its link to the coupons screen. It ends by checking that
 * Utils.decodeFile leaves an undecodable file untouched. The second test checks the login toasts
 * that guard the bell and three drawer items when no customer is logged in.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelor.Activity.CouponFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.HomeFrag;
import com.welnelor.AppHost;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void bellListsServerMessagesWithImageClearsBadgeAndCouponLinkOpensCoupons() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Nora Bell", true), false);
        // The pushed JSON has image set to false, so this message has no picture, and only the
        // badge is checked before the list opens.
        Steps.push("msg_type", "admin_message", "notification_json_data",
                "{\"id\":\"901\",\"notes\":\"Office closed Monday\",\"type\":\"\",\"reference_type\":\"Company\",\"image\":false}");
        // One unread message gives a badge of "1" in tv_count, made visible through ll_count.
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_count).getVisibility());

        AppHost.tap(home.findViewById(R.id.iv_notification));
        ListView first = AppHost.shown(home).getView().findViewById(R.id.lv_notif);
        // The adapter can still be null while messages load, so both the adapter and the count of
        // three rows are polled.
        AppHost.waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 3);
        assertEquals(View.GONE, home.findViewById(R.id.ll_count).getVisibility());
        // Opening the list leaves no unread notification in the local table.
        assertEquals(0, new NotificationDao(home).getUnReadNotificationCount());

        // the bell, now a home button, and again: the messages come a second time, already stored
        AppHost.tap(home.findViewById(R.id.iv_notification));
        assertTrue(AppHost.shown(home) instanceof HomeFrag);
        AppHost.tap(home.findViewById(R.id.iv_notification));
        ListView list = AppHost.shown(home).getView().findViewById(R.id.lv_notif);
        // Three rows again, so messages already stored are not listed twice on the second load.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Makes the ListView create its child rows so they can be searched by text.
        shadowOf(list).populateItems();
        View coupon = null;
        // Only rows laid out as children are scanned, and the last match wins. If nothing matches,
        // coupon stays null and the next line throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.text(row, R.id.tv_message).startsWith("Coupon : Use code SAVE5"))
                coupon = row;
        }
        ImageView image = coupon.findViewById(R.id.iv_notification);
        assertEquals(View.VISIBLE, image.getVisibility());
        // the server's image arrives through Picasso (whose dispatcher waits 200 ms), resized to 120 x 80
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Checking the height, not only a non-null bitmap, confirms that the resize took
            // effect.
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 80;
        });

        AppHost.tap(coupon.findViewById(R.id.click_text));
        // Tapping the row's click_text replaces the list with CouponFrag.
        assertTrue(AppHost.shown(home) instanceof CouponFrag);

        // a stored image the decoder cannot read, as a phone's cannot, is kept as it is
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File unreadable = new File(home.getFilesDir(), "unreadable.png");
        Files.write(unreadable.toPath(), "not an image".getBytes());
        // decodeFile returns null for these bytes, and the next assertion shows the file still
        // holds exactly what was written.
        assertNull(Utils.decodeFile(unreadable));
        assertEquals("not an image", new String(Files.readAllBytes(unreadable.toPath())));
    }

    @Test
    public void bellAndDrawerItemsNeedALoggedInCustomer() {
        // No customer is logged in after launch, which every toast below depends on.
        HomeActivity home = AppHost.launch();
        AppHost.tap(home.findViewById(R.id.iv_notification));
        assertEquals("You need login to get notifications", AppHost.toast());
        Steps.drawer(home, R.id.ll_coupon_list);
        assertEquals("You need login to get coupons", AppHost.toast());
        Steps.drawer(home, R.id.ll_service_request);
        assertEquals("You need login view previous any service request", AppHost.toast());
        Steps.drawer(home, R.id.ll_feedback);
        assertEquals("You need login to submit your feedback", AppHost.toast());
        // None of the four taps navigates, so the home fragment is still shown.
        assertTrue(AppHost.shown(home) instanceof HomeFrag);
    }
}
