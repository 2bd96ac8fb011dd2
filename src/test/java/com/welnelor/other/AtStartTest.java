/*
 * Launches the app and checks what the company settings fetched at start leave behind. The home
 * tile and the offer title show the offer text, and the drawer shows its credit card item. The
 * tests also check the tank sizes, payment types, questions, delivery fee and zip flag saved to
 * default shared preferences, and the delivery zips saved locally. A second test checks that the
 * crash reporter is configured at launch with its report form and toast text.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.MarathonEnergy.R;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtStartTest {

    @Test
    public void settingsFetchedAtStartReachTheScreensAndTheForms() {
        HomeActivity home = AppHost.launch();
        TextView tile = AppHost.shown(home).getView().findViewById(R.id.tvTodayFuelPrice);
        AppHost.waitFor(() -> tile.getText().toString().equals("Automatic delivery"));
        assertEquals("Automatic delivery", ((TextView) home.findViewById(R.id.Customeroffer_title)).getText().toString());
        // payment_card_type card_connect: card payments are offered
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_credit_card).getVisibility());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home);
        // The count of new-customer questions is awaited before the other values are read; once it
        // is 4, the settings read below are taken as stored.
        AppHost.waitFor(() -> settings.getInt("newCustQuestion", 0) == 4);
        assertEquals(10, settings.getInt("size", 0));
        // Ten tank sizes are stored, with a prompt at index 0 and the largest size, "1000", at
        // index 9.
        assertEquals("Select Tank Size", settings.getString("TankSize_0", ""));
        assertEquals("1000", settings.getString("TankSize_9", ""));
        // paymentType holds the number of payment types, and each one is stored under paymentType_
        // plus its index.
        assertEquals(3, settings.getInt("paymentType", 0));
        assertEquals("Billed in the Office", settings.getString("paymentType_1", ""));
        assertEquals("Service", settings.getString("existingCustQuestion_2", ""));
        assertEquals("5.00", settings.getString("deliveryFee_", ""));
        assertEquals("true", settings.getString("zip_enabled_", ""));
        assertEquals("07105", new DeliveryZipDao(home).getDeliveryZipParticular("07105").getZipCode());
        // A zip the company does not deliver to still returns an object, with a null zip code.
        assertNull(new DeliveryZipDao(home).getDeliveryZipParticular("07030").getZipCode());
    }

    @Test
    public void crashReportsGoToTheCompanysForm() {
        AppHost.launch();
        assertEquals("https://app.fueldesk.example/reports", ACRA.getConfig().formUri());
        // The crash toast text is given as a string resource id.
        assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());
    }
}
