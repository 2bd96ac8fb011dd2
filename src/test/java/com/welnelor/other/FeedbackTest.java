/*
 * Robolectric tests of the feedback form reached from the drawer. The first test checks its
 * validation toasts, the success dialog, the local feedback row, and the record that the
 * background sync posts to the test server. The second test submits after the customer row is
 * deleted and expects a row with customer id 0. It then checks that recreating the activity while
 * a submit waits leaves the progress dialog dismissed. Both tests read the app's database through
 * Steps.query, which answers an empty string when no row or an error comes back.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.SuccessDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsStoredThenUploadedInTheBackground() throws Exception {
        // The customer row read next is the one this login stored, so its email and id serve as
        // the expected values below.
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Fay Back", true), false);
        Customer customer = new CustomerDao(home).getCustomer();
        Steps.drawer(home, R.id.ll_feedback);
        View form = AppHost.shown(home).getView();
        EditText email = form.findViewById(R.id.et_email_feed);
        // The form opens with the stored customer's email filled in, so the empty-email case
        // further down has to overwrite it.
        assertEquals(customer.getEmail(), email.getText().toString());
        AppHost.tap(form.findViewById(R.id.btn_feedback_submit));
        // Submitting with no message fails first, so the message check runs before the email
        // check.
        assertEquals("Please write few words for us", AppHost.toast());
        AppHost.type(form, R.id.et_message_feed, "Quick delivery, friendly driver");
        // A single space is rejected as if the field were empty.
        email.setText(" ");
        AppHost.tap(form.findViewById(R.id.btn_feedback_submit));
        assertEquals("Please fill email", AppHost.toast());
        email.setText(customer.getEmail());
        ((RatingBar) form.findViewById(R.id.rt_feedback_rate)).setRating(4f);
        AppHost.tap(form.findViewById(R.id.btn_feedback_submit));
        // Advances the main looper's clock by three seconds so that work posted after the submit
        // runs before the dialog is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertEquals("We appreciated your valuable feedback.Thanks",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mmessage)).getText().toString());
        // The row is stored locally before any upload, and the id is compared as text because
        // Steps.query reads column 0 as a string.
        assertEquals("" + customer.getId(), Steps.query(home, "SELECT customer_id FROM feedback"));

        // the sync service the login started sends it on its first run
        AppHost.startServices();
        // Polls until the server holds exactly one feed_backs record for this customer, so a
        // second copy would keep the condition from matching.
        AppHost.waitFor(() -> AppHost.records("feed_backs", "customer_id", customer.getId()).length() == 1);
        JSONObject sent = AppHost.records("feed_backs", "customer_id", customer.getId()).getJSONObject(0);
        assertEquals("Quick delivery, friendly driver", sent.getString("message"));
        assertEquals(customer.getEmail(), sent.getString("customer_email"));
        // The rating of 4 set on the RatingBar arrives as the number 4.0 and is compared with zero
        // tolerance.
        assertEquals(4.0, sent.getDouble("rating"), 0);
        // kept as sent (2) under the server's id
        AppHost.waitFor(() -> Steps.query(home, "SELECT is_sync || '/' || server_id FROM feedback").equals("2/" + sent.optInt("id")));
    }

    @Test
    public void feedbackIsKeptWithNoCustomerAndALeftScreenDropsIt() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Flo Left", true), false);
        Steps.drawer(home, R.id.ll_feedback);
        View form = AppHost.shown(home).getView();
        // Signed out meanwhile: kept with no customer
        new CustomerDao(home).deleteCustomer();
        // The form was opened before the delete, so it still has its views but no customer to
        // attach.
        AppHost.type(form, R.id.et_message_feed, "Signed out");
        AppHost.tap(form.findViewById(R.id.btn_feedback_submit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The row is found by its message text, and its customer id reads "0".
        assertEquals("0", Steps.query(home, "SELECT customer_id FROM feedback WHERE message = 'Signed out'"));

        // The phone turned while it waits: the wait ends with the screen
        AppHost.type(form, R.id.et_message_feed, "Turned");
        AppHost.tap(form.findViewById(R.id.btn_feedback_submit));
        // The latest dialog right after the tap is the progress dialog shown while the submit
        // waits.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The activity is destroyed and rebuilt while that dialog is up, and the idle that follows
        // lets the wait run out.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(progress.isShowing());
    }
}
