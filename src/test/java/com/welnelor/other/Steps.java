package com.welnelor.other;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.server.FireBaseMsgService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** What the tests of this folder share: a logged-in start, a tap, the screen shown, a call to the stand-in. */
final class Steps {

    private Steps() {
    }

    /**
     * Starts the app once no thread left by an earlier test is still in the app's code: such a
     * thread would create the database helper again with that test's files.
     */
    static HomeActivity launch() {
        long end = System.currentTimeMillis() + 10000;
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return AppHost.launch();
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.welnelor.")
                        && !frame.getClassName().startsWith("com.welnelor.stub.")) return true;
            }
        }
        return false;
    }

    /**
     * The app started and a new customer (with a delivery address in Newark) logged in through its
     * dialog, once the login's update of the address (it adds the cylinders) has come back.
     */
    static HomeActivity loggedIn(String name) {
        HomeActivity home = launch();
        AppHost.logIn(AppHost.newCustomer(name, true), "secret1");
        AppHost.waitFor(() -> !new AddressDao(home).getAddress().isEmpty()
                && !new AddressDao(home).getAddress().get(0).getTankCylinderArrayList().isEmpty());
        return home;
    }

    /** Taps the view (a drawer item, a button) and lets the main looper run. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the drawer (HomeFrag's tiles share some of their ids). */
    static void drawer(HomeActivity home, int id) {
        tap(((View) home.findViewById(com.welnelor.MarathonEnergy.R.id.ll_login).getParent()).findViewById(id));
    }

    /** Measures and lays out a list as a screen would, so that it makes its rows. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
    }

    /** Hands a push with these data keys and values to the app's messaging service, as Firebase would. */
    static FireBaseMsgService push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        FireBaseMsgService service = Robolectric.buildService(FireBaseMsgService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    /** The first column of the first row the app's database gives for the query, or "" for none. */
    static String query(Context context, String sql) {
        try (Cursor cursor = DbHelper.getInstance(context).openToRead().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (RuntimeException e) {
            return ""; // closed meanwhile by a background upload: asked again
        }
    }

    /** The stand-in's records of a kind whose key holds the value given. */
    static JSONArray records(String kind, String key, Object value) {
        JSONArray all = AppHost.server().records(kind), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.optJSONObject(i).optString(key))) out.put(all.optJSONObject(i));
        }
        return out;
    }

    /** A call to the stand-in as the company's own systems would make it; its JSON answer. */
    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
