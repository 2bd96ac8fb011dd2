/*
 * Opens the share screen from the drawer and taps each of its four icons in turn. Every tap must
 * start an ACTION_SEND intent of type text/plain with the same text. Each intent is aimed at the
 * package paired with its icon by index in the two arrays.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void eachIconHandsTheTextToItsApp() {
        HomeActivity home = AppHost.launch();
        Steps.drawer(home, R.id.ll_share);
        int[] icons = {R.id.iv_fb, R.id.iv_twitter, R.id.iv_g_plus, R.id.iv_whats_app};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.google.android.apps.plus", "com.whatsapp"};
        for (int i = 0; i < icons.length; i++) {
            AppHost.tap(AppHost.shown(home).getView().findViewById(icons[i]));
            // Robolectric's getNextStartedActivity also removes the intent it returns, so each
            // pass sees only its own tap.
            Intent share = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            assertEquals("text/plain", share.getType());
            assertEquals("This is my text to send.", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
