package com.welnelor.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.welnelor.AppHost;

import org.json.JSONArray;

import java.time.Duration;

/** What the account tests share: a dialog's views, the Yes of an alert, the customer at the stand-in. */
final class Screen {

    private Screen() {
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Answers Yes on the alert showing, and lets the 2 seconds of the progress dialog pass. */
    static void yes() {
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static int customerId(String email) {
        return AppHost.record("customers", "email", email).optInt("id");
    }

    /** The customer's delivery addresses at the stand-in, in the order stored. */
    static JSONArray addresses(String email) {
        return AppHost.records("delivery_addresses", "customer_id", customerId(email));
    }
}
