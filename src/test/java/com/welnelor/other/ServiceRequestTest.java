/*
 * Tests the service request screen opened from the drawer, which first shows an address dialog.
 * The first test logs in a seeded customer that has a service address and opens the form from two
 * other screens. It checks that cancelling the dialog returns to the previous screen, then selects
 * the address, checks the phone field's required error, and expects the request posted to the test
 * server. The other tests check that the email field is empty when no customer is stored. They
 * also check that, for a new customer, the dialog shows its no-address view and its add button
 * returns home.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welnelor.Activity.AddressDialog;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.HomeFrag;
import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.Activity.ServiceRequestFrag;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

    @Test
    public void serviceAddressChosenAndRequestPosted() throws Exception {
        // the seeded customer whose address the company has made a service address
        HomeActivity home = AppHost.launch();
        // logIn returns the customer, whose id later selects the posted request on the server.
        int customerId = AppHost.logIn("dana@example.com", "propane1").getId();
        // waitFor returns the supplier's first non-null value, here the first stored address
        // flagged as a service address.
        Address address = AppHost.waitFor(() -> new AddressDao(home).getAddress().stream().filter(Address::isServiceAddress).findFirst().orElse(null));

        // reached from your quotes, which had the service request's screen number, and closed
        Steps.drawer(home, R.id.ll_your_quotes);
        Steps.drawer(home, R.id.ll_service_request);
        assertTrue(AppHost.shown(home) instanceof ServiceRequestFrag);
        // Cancelling the address dialog closes the form and leaves the quotes screen shown, not
        // home.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancelAddress));
        assertTrue(AppHost.shown(home) instanceof PreviousQuotesFrag);
        // and from the coupons, whose screen number the item was guarded by
        Steps.drawer(home, R.id.ll_coupon_list);
        Steps.drawer(home, R.id.ll_service_request);
        assertTrue(AppHost.shown(home) instanceof ServiceRequestFrag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddressDialog);
        AppHost.tap(dialog.findViewById(R.id.btn_select_address));
        // Confirming with no row selected gives this toast instead of closing the dialog.
        assertEquals("Please select an address.", AppHost.toast());
        RecyclerView list = dialog.findViewById(R.id.rv_delivery_Address);
        AppHost.layOut(list);
        // Tapping the first row selects it, and the posted request's delivery_address_id later
        // confirms it is the service address.
        AppHost.tap(list.getChildAt(0).findViewById(R.id.llAddress));
        AppHost.tap(dialog.findViewById(R.id.btn_select_address));
        assertFalse(dialog.isShowing());

        View form = AppHost.shown(home).getView();
        // The chosen address fills the form as street, city, state and zip joined by commas.
        assertEquals("12 Elm Street, Newark, NJ, 07102", ((EditText) form.findViewById(R.id.etAddress)).getText().toString());
        AppHost.type(form, R.id.etIssue, "The furnace will not start");
        EditText phone = form.findViewById(R.id.etPhone);
        phone.setText("");
        AppHost.tap(form.findViewById(R.id.btn_contact_submit));
        // An empty phone sets an error on the field rather than showing a toast.
        assertEquals("Phone number is required.", phone.getError().toString());
        phone.setText("555-301-7777");
        AppHost.tap(form.findViewById(R.id.btn_contact_submit));
        AppHost.toastSays("Your service request has been submitted. We will contact you shortly.");

        JSONArray sent = AppHost.records("service_requests", "customer_id", customerId);
        // Exactly one request reaches the server, carrying the chosen address id, the issue as
        // message, and the phone.
        assertEquals(1, sent.length());
        JSONObject request = sent.getJSONObject(0);
        assertEquals(address.getId(), request.getInt("delivery_address_id"));
        assertEquals("The furnace will not start", request.getString("message"));
        assertEquals("555-301-7777", request.getString("phone_number"));
    }

    @Test
    public void withNoCustomerStoredTheFormOpensEmpty() {
        HomeActivity home = AppHost.launch();
        // The fragment is committed straight into the container, bypassing the drawer's login
        // guard, with no customer stored.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ServiceRequestFrag()).commitNow();
        assertEquals("", AppHost.text(AppHost.showing(home, ServiceRequestFrag.class).getView(), R.id.etEmail));
    }

    @Test
    public void withoutAServiceAddressTheFormCloses() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Nell Noaddress", true), false);
        Steps.drawer(home, R.id.ll_service_request);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A customer with no service address gets the dialog's no-address view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_no_Address).getVisibility());
        AppHost.tap(dialog.findViewById(R.id.btn_add_address));
        // The add-address button closes the flow and leaves the home fragment shown.
        assertTrue(AppHost.shown(home) instanceof HomeFrag);
    }
}
