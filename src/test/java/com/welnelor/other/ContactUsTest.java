/*
 * Opens the Contact Us screen after the start-up settings have stored the company and its
 * questions. It checks the company's name and address, its map marker and zoom, and the mail
 * intent. It then submits a new customer's question through the form's validation, and the server
 * stores one contact record. The second test empties the local company table and checks that the
 * mail action still starts an intent, with no recipient.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.dbadapter.DbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void companyDetailsMapMailAndTheQuestionOfANewCustomerSent() throws Exception {
        HomeActivity home = AppHost.launch();
        // the company and its questions arrive with the settings fetched at start
        AppHost.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(home).getInt("newCustQuestion", 0) == 4);
        Steps.drawer(home, R.id.ll_contact_us);
        View form = AppHost.shown(home).getView();
        assertEquals("Example Fuel & Propane", AppHost.text(form, R.id.tv_company_name));
        assertEquals("100 Harbor Road, Newark, NJ", AppHost.text(form, R.id.tv_address));

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        MarkerOptions marker = map[0].getMarkers().get(0);
        // The marker title is the company name, a newline, and the address parts joined by commas
        // without spaces.
        assertEquals("Example Fuel & Propane\n100 Harbor Road,Newark,NJ", marker.getTitle());
        assertEquals(40.7357, marker.getPosition().latitude, 1e-9);
        assertEquals(-74.1724, marker.getPosition().longitude, 1e-9);
        assertEquals(12f, map[0].getCameraUpdate().getZoom(), 0f);

        AppHost.tap(form.findViewById(R.id.ll_email));
        // Tapping email starts an activity whose EXTRA_INTENT extra holds the mailto intent, and
        // that inner intent is checked.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:office@fuel.example", mail.getDataString());

        Spinner questions = form.findViewById(R.id.spinnerQuestions);
        assertEquals("Billing", questions.getAdapter().getItem(0));
        AppHost.tap(form.findViewById(R.id.new_cust));
        // Tapping new customer swaps the question list: its first item changes from "Billing" to
        // "New account".
        assertEquals("New account", questions.getAdapter().getItem(0));
        questions.setSelection(2);
        EditText email = form.findViewById(R.id.etEmail), answer = form.findViewById(R.id.etAnswer);
        AppHost.tap(form.findViewById(R.id.btn_contact_submit));
        assertEquals("Email is required.", email.getError().toString());
        email.setText("vic.newman@example.com");
        AppHost.type(form, R.id.etPhone, "555-301-4242");
        AppHost.tap(form.findViewById(R.id.btn_contact_submit));
        assertEquals("This field is required.", answer.getError().toString());
        answer.setText("Do you deliver to Harrison?");
        AppHost.tap(form.findViewById(R.id.btn_contact_submit));
        AppHost.toastSays("Thank you for contacting us. We will get back to you shortly.");

        JSONArray sent = AppHost.records("contact_details", "email", "vic.newman@example.com");
        assertEquals(1, sent.length());
        JSONObject contact = sent.getJSONObject(0);
        // Position 2 of the new-customer list is stored as category "Pricing", and the tap on new
        // customer stores existing_customer false.
        assertEquals("Pricing", contact.getString("category_name"));
        assertEquals("Do you deliver to Harrison?", contact.getString("message"));
        assertFalse(contact.getBoolean("existing_customer"));
    }

    @Test
    public void withNoCompanyStoredTheMapAndTheMailStillOpen() {
        HomeActivity home = AppHost.launch();
        AppHost.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(home).getInt("newCustQuestion", 0) == 4);
        // Start-up tasks are let finish first, so they can't write the company back after the
        // table is emptied.
        AppHost.waitForTasks();
        DbHelper.getInstance(home).openToWrite().execSQL("DELETE FROM company");
        Steps.drawer(home, R.id.ll_contact_us);
        AppHost.tap(AppHost.shown(home).getView().findViewById(R.id.ll_email));
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no company row, the mail intent still opens, with no recipient.
        assertEquals("mailto:", mail.getDataString());
    }
}
