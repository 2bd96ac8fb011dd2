package com.welnelor.other;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.server.FireBaseMsgService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** What the tests of this folder share: the drawer, a push, the app's database. */
final class Steps {

    private Steps() {
    }

    /** Taps an item of the drawer (HomeFrag's tiles share some of their ids). */
    static void drawer(HomeActivity home, int id) {
        AppHost.tap(((View) home.findViewById(com.welnelor.MarathonEnergy.R.id.ll_login).getParent()).findViewById(id));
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
}
