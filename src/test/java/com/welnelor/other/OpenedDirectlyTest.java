/*
 * Opens two screens directly rather than through the drawer. The Settings activity is built with
 * Robolectric from values in SharedPrefQuotation. It is checked for uppercase display, a toast
 * when the name is missing, saving trimmed uppercase values, and finishing on save or back. A
 * ConversationScreen fragment is placed in the home container with an order id as its argument. It
 * must list a note seeded on the test server, show a reply at once that is later stored and
 * posted, and leave one receiver for its broadcast action after being replaced.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welnelor.Activity.ConversationScreen;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.Settings;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Parsing;
import com.welnelor.dbadapter.SharedPrefQuotation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenedDirectlyTest {

    @Test
    public void settingsShowAndSaveTheContactDetails() {
        // The values are written to preferences before the activity is built, so they appear in
        // the form as it is set up.
        SharedPrefQuotation kept = new SharedPrefQuotation(AppHost.application());
        kept.setName("Ada Lane");
        kept.setEmail("ada@example.com");
        kept.setPhone("555-301-5555");
        kept.setAddress("3 Pine St");
        kept.setCity("Newark");
        kept.setZip("07102");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        EditText name = settings.findViewById(R.id.et_name), city = settings.findViewById(R.id.et_city), zip = settings.findViewById(R.id.et_zip);
        // The stored name "Ada Lane" shows as "ADA LANE", while the zip is shown as stored.
        assertEquals("ADA LANE", name.getText().toString());
        assertEquals("07102", zip.getText().toString());

        name.setText("");
        AppHost.tap(settings.findViewById(R.id.btn_save));
        assertEquals("Please enter Name", AppHost.toast());
        // An empty name shows a toast and keeps the activity open.
        assertFalse(settings.isFinishing());
        name.setText("Ada Stone");
        // The padded " hoboken " is saved as "HOBOKEN", trimmed and uppercased.
        city.setText(" hoboken ");
        zip.setText("07030");
        AppHost.tap(settings.findViewById(R.id.btn_save));
        assertEquals("ADA STONE", kept.getNAME());
        assertEquals("HOBOKEN", kept.getCITY());
        assertEquals("07030", kept.getZip());
        // A successful save finishes the activity.
        assertTrue(settings.isFinishing());

        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        // A fresh instance is built because the first is already finishing, and its back button
        // finishes it too.
        AppHost.tap(again.findViewById(R.id.btn_back));
        assertTrue(again.isFinishing());
    }

    @Test
    public void conversationShowsAnOrdersNotesAndSendsANewOne() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Cleo Chat", true), false);
        int customerId = new CustomerDao(home).getCustomer().getId();
        // The returned order id becomes both the note's commentable_id and the screen's serviceid
        // argument.
        int orderId = AppHost.placeOrder(customerId, "", 0);
        // The note is created on the test server, and the response is run through the app's own
        // parser before the screen opens.
        Parsing.getSingleNotes(AppHost.call("POST", "api/v1/notes", new JSONObject("{\"note\":{\"customer_id\":" + customerId
                + ",\"commentable_id\":" + orderId + ",\"commentable_type\":\"OrderDelivery\",\"message\":\"Gate code 4411\"}}")), home);

        ConversationScreen chat = new ConversationScreen();
        Bundle args = new Bundle();
        args.putInt("serviceid", orderId);
        chat.setArguments(args);
        // Number of receivers registered for the screen's action before any chat is shown, the
        // baseline for the last check.
        long listening = AppHost.listening(ConversationScreen.MyBroadcastReceiver.ACTION);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, chat).commitNow();
        RecyclerView list = chat.getView().findViewById(R.id.lv_chat);
        // The RecyclerView is laid out so that its rows exist as children for getChildAt.
        AppHost.layOut(list);
        assertEquals("Gate code 4411", AppHost.text(list.getChildAt(0), R.id.tv_query));

        AppHost.type(chat.getView(), R.id.et_message, "Please use the side gate");
        AppHost.tap(chat.getView().findViewById(R.id.iv_message_send));
        // The sent message is added to the adapter at once, giving the earlier note plus this one.
        assertEquals(2, list.getAdapter().getItemCount());
        // The local table then holds two notes for the order, and the server holds one note with
        // this text tied to that order.
        AppHost.waitFor(() -> new NotesDao(home).getNotesFromId(orderId).size() == 2);
        assertEquals(1, AppHost.records("notes", "message", "Please use the side gate").length());
        assertEquals(orderId, AppHost.records("notes", "message", "Please use the side gate").optJSONObject(0).optInt("commentable_id"));

        // closed and opened again, the chat listens for notes once
        ConversationScreen again = new ConversationScreen();
        again.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, again).commitNow();
        // The baseline predates both screens, so only one extra receiver means the replaced
        // screen's registration is gone.
        assertEquals(listening + 1, AppHost.listening(ConversationScreen.MyBroadcastReceiver.ACTION));
    }
}
