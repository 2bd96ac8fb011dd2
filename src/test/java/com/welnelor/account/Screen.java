package com.welnelor.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnelor.AppHost;
import com.welnelor.Activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** What the account tests share: taps, typing, spinners, the dialog showing, the stand-in's records. */
final class Screen {

    private Screen() {
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Selects the spinner's item with this text, as a user picks it, and lets the listener run. */
    static void pick(View root, int id, String item) {
        Spinner spinner = root.findViewById(id);
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Waits for a showing dialog of this type. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        return (T) AppHost.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Answers Yes on the alert showing, and lets the 2 seconds of the progress dialog pass. */
    static void yes() {
        tap(dialog(android.support.v7.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text shows. */
    static void toastSays(String text) {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the app's server calls and their answers are done, so that none of them reaches
     * the next test's database.
     */
    static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        AppHost.waitFor(() -> {
            boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The stand-in's record of this kind whose key holds the value, or null. */
    static JSONObject record(String kind, String key, Object value) {
        JSONArray all = AppHost.server().records(kind);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(all.optJSONObject(i).optString(key))) return all.optJSONObject(i);
        }
        return null;
    }

    static int customerId(String email) {
        return record("customers", "email", email).optInt("id");
    }

    /** The customer's delivery addresses at the stand-in, in the order stored. */
    static JSONArray addresses(String email) {
        JSONArray all = AppHost.server().records("delivery_addresses"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("customer_id") == customerId(email)) out.put(all.optJSONObject(i));
        }
        return out;
    }
}
