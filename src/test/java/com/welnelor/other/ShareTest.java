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
    public void whatsAppIsHandedTheText() {
        HomeActivity home = AppHost.launch();
        Steps.drawer(home, R.id.ll_share);
        AppHost.tap(AppHost.shown(home).getView().findViewById(R.id.iv_whats_app));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("text/plain", share.getType());
        assertEquals("This is my text to send.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
