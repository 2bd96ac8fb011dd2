/*
 * Exercises the customer profile opened from the drawer, together with the address, tank, cylinder
 * and billing dialogs reached from it or from a cylinder delivery order. Each change is checked in
 * three places: the views, the app's database through its Dao classes, and the server's records.
 * Each test sets the home field from AppHost.launch or AppHost.loggedIn, and profile() reads that
 * field, so it must be assigned first. row lays out a RecyclerView before fetching one of its view
 * holders, fillAddress fills the fields that every address form shares, and cylinder picks one
 * entry from an address's cylinder_tanks by its propane_cylinder_id.
 */
package com.welnelor.account;

import static com.welnelor.AppHost.dialog;
import static com.welnelor.AppHost.layOut;
import static com.welnelor.AppHost.pick;
import static com.welnelor.AppHost.record;
import static com.welnelor.AppHost.tap;
import static com.welnelor.AppHost.text;
import static com.welnelor.AppHost.toastSays;
import static com.welnelor.AppHost.type;
import static com.welnelor.account.Screen.addresses;
import static com.welnelor.account.Screen.customerId;
import static com.welnelor.account.Screen.root;
import static com.welnelor.account.Screen.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelor.Activity.AddNewAddressDialog;
import com.welnelor.Activity.CustomerProfileFrag;
import com.welnelor.Activity.EditBillingAddressDialog;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.MarathonEnergy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile (CustomerProfileFrag): details, addresses with their tanks or cylinders, the billing address, approval. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private HomeActivity home;

    /** The drawer's Profile item. */
    private View profile() {
        // The wait returns the fragment's view only once its static instance exists and is
        // resumed, so callers never read the view of a fragment that has not yet resumed.
        tap(home.findViewById(R.id.ll_login));
        return AppHost.waitFor(() -> CustomerProfileFrag.getInstance() != null && CustomerProfileFrag.getInstance().isResumed()
                ? CustomerProfileFrag.getInstance().getView() : null);
    }

    private static View row(View parent, int id, int position) {
        RecyclerView list = parent.findViewById(id);
        // A RecyclerView creates view holders only during layout; without this step
        // findViewHolderForAdapterPosition would return null.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void fillAddress(View form, String street, String zip) {
        pick(form, R.id.sp_cust_type_ext, "Residential");
        type(form, R.id.et_Street, street);
        type(form, R.id.et_city, "Newark");
        pick(form, R.id.sp_state, "NJ");
        type(form, R.id.et_zip, zip);
    }

    /**
     * Returns null when no listed cylinder has the given id.
     */
    private static JSONObject cylinder(JSONObject address, int propaneCylinderId) {
        JSONArray cylinders = address.optJSONArray("cylinder_tanks");
        for (int i = 0; i < cylinders.length(); i++) {
            if (cylinders.optJSONObject(i).optInt("propane_cylinder_id") == propaneCylinderId) return cylinders.optJSONObject(i);
        }
        return null;
    }

    @Test
    public void theProfileShowsTheCustomerAndTheTanksOrCylinders() {
        home = AppHost.launch();
        // Logs in as a customer the server already holds, not one made by newCustomer, so every
        // detail checked below is a fixed value.
        AppHost.logIn("dana@example.com", "propane1");
        View profile = profile();
        assertEquals("Dana Whitfield", text(profile, R.id.tv_cust_name));
        assertEquals("dana@example.com", text(profile, R.id.tv_cust_email));
        // The stand-in keeps the number's digits; the profile shows it 3-3-4
        assertEquals("555-201-0001", text(profile, R.id.tv_phone_no));
        assertEquals("10001", text(profile, R.id.tv_account));
        assertEquals("12 Elm Street, Newark, NJ, 07102", text(profile, R.id.tv_billing_address));
        View address = row(profile, R.id.rv_address_list, 0);
        assertEquals("12 Elm Street, Newark, NJ, 07102", text(address, R.id.tv_address));
        assertEquals("Approved", text(address, R.id.tv_status));
        ViewGroup tanks = profile.findViewById(R.id.ll_tank_fuel);
        assertEquals(1, tanks.getChildCount());
        assertEquals("275", text(tanks.getChildAt(0), R.id.tv_tank_size));
        assertEquals("Heating Oil", text(tanks.getChildAt(0), R.id.tv_fuel_type));
        // Saved from the profile, the address keeps its cylinders in the app's database
        tap(profile.findViewById(R.id.btn_edit));
        AddNewAddressDialog own = dialog(AddNewAddressDialog.class);
        // Save is tapped without any change, so the address is sent exactly as it was loaded.
        tap(own.findViewById(R.id.btn_save));
        AppHost.waitFor(() -> !own.isShowing());
        // The cylinders are looked up locally by the server's id for the first address, and two
        // rows must be stored for it.
        assertEquals(2, new TankCylinderDao(home).getCylinderFromId(addresses("dana@example.com").optJSONObject(0).optInt("id")).size());

        // From a cylinder order, the address's edit opens the profile on it; cancelled, its cylinders show
        tap(home.findViewById(R.id.ll_order_delivery));
        // rb_cylinder is waited for because findViewById returns null until the order screen is in
        // place.
        tap(AppHost.waitFor(() -> home.findViewById(R.id.rb_cylinder)));
        // The edit icon on the first delivery address row opens AddNewAddressDialog for that
        // address.
        tap(row(home.findViewById(R.id.container), R.id.rv_address_list_delivery, 0).findViewById(R.id.iv_edit_cylinder_address));
        AddNewAddressDialog edit = dialog(AddNewAddressDialog.class);
        assertEquals("12 Elm Street", text(root(edit), R.id.et_Street));
        // Each cylinder the address holds starts at its quantity
        assertEquals("2", text(row(root(edit), R.id.rv_cylinder_list, 0), R.id.tv_count_value));
        tap(edit.findViewById(R.id.btn_cancel));
        View cylinderProfile = CustomerProfileFrag.getInstance().getView();
        assertEquals(View.VISIBLE, cylinderProfile.findViewById(R.id.ll_cylinder_heading).getVisibility());
        ViewGroup cylinders = cylinderProfile.findViewById(R.id.ll_cylinders);
        assertEquals(View.VISIBLE, cylinders.getVisibility());
        assertEquals(2, cylinders.getChildCount());
        // Each cylinder row's label holds the name and the price together as one string.
        assertEquals("20 Pound Tank Exchange ($24.99)", text(cylinders.getChildAt(0), R.id.tv_cylinder));
        assertEquals("2", text(cylinders.getChildAt(0), R.id.tv_quantity));
    }

    @Test
    public void anAddressWithATankIsAddedEditedAndDeleted() {
        String email = AppHost.newCustomer("Ada Address", true);
        // The customer starts with one address, 12 Main St, which is why the counts are 2 after
        // the add and 1 after the delete.
        home = AppHost.loggedIn(email, false);
        View profile = profile();
        tap(profile.findViewById(R.id.btn_new));
        AddNewAddressDialog add = dialog(AddNewAddressDialog.class);
        fillAddress(root(add), "7 Market St", "07103");
        View tank = ((ViewGroup) add.findViewById(R.id.ll_tank)).getChildAt(0);
        pick(tank, R.id.sp_tank_size, "330");
        // Propane is expected back at the server as fuel_type_id 2.
        pick(tank, R.id.sp_fuel_type, "Propane");
        tap(add.findViewById(R.id.btn_save));

        // The server must hold two addresses and the dialog must be closed before any view is
        // read.
        AppHost.waitFor(() -> addresses(email).length() == 2 && !add.isShowing());
        // The new address is second in the server's list, after the one the customer started with.
        JSONObject added = addresses(email).optJSONObject(1);
        assertEquals("7 Market St", added.optString("street"));
        assertEquals(2, added.optJSONArray("fuel_tanks").optJSONObject(0).optInt("fuel_type_id"));
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.rv_address_list)).getAdapter().getItemCount());
        ViewGroup tanks = profile.findViewById(R.id.ll_tank_fuel);
        assertEquals("330", text(tanks.getChildAt(0), R.id.tv_tank_size));
        assertEquals("Propane", text(tanks.getChildAt(0), R.id.tv_fuel_type));
        // Selecting an address shows its own tanks
        tap(row(profile, R.id.rv_address_list, 1).findViewById(R.id.ll_address));
        // Row 1 shows no tanks and row 0 shows the 330 tank, so the profile lists the newest
        // address first, unlike the server's list.
        assertEquals(0, tanks.getChildCount());
        tap(row(profile, R.id.rv_address_list, 0).findViewById(R.id.ll_address));
        assertEquals("330", text(tanks.getChildAt(0), R.id.tv_tank_size));

        // Its tank is changed
        tap(profile.findViewById(R.id.btn_edit));
        AddNewAddressDialog edit = dialog(AddNewAddressDialog.class);
        // Only the size in the first tank row changes; the fuel type stays as it was saved.
        pick(((ViewGroup) edit.findViewById(R.id.ll_tank)).getChildAt(0), R.id.sp_tank_size, "500");
        tap(edit.findViewById(R.id.btn_save));
        // The server record is looked up by the new address's id, and the wait ends when its first
        // fuel tank reads 500.
        AppHost.waitFor(() -> "500".equals(record("delivery_addresses", "id", added.optInt("id")).optJSONArray("fuel_tanks").optJSONObject(0).optString("tank_size")));
        AppHost.waitFor(() -> !edit.isShowing());
        // The edit replaces the tank rather than adding a second one, so exactly one fuel tank
        // remains.
        assertEquals(1, record("delivery_addresses", "id", added.optInt("id")).optJSONArray("fuel_tanks").length());
        assertEquals("500", text(tanks.getChildAt(0), R.id.tv_tank_size));

        // The delete acts on the address still selected, the new one, once Screen.yes confirms it.
        tap(profile.findViewById(R.id.btn_dlt));
        yes();
        AppHost.waitFor(() -> addresses(email).length() == 1);
        // The local database is awaited separately, because the server count dropping does not by
        // itself show that the local row is gone.
        AppHost.waitFor(() -> new AddressDao(home).getAddress().size() == 1);
        assertEquals("12 Main St", new AddressDao(home).getAddress().get(0).getStreet());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rv_address_list)).getAdapter().getItemCount());
    }

    @Test
    public void anAddressWithCylindersIsEditedAndAdded() {
        String email = AppHost.newCustomer("Cy Cylinder", true);
        home = AppHost.loggedIn(email, false);
        // The server's id for the customer's first address is kept so the edited record can be
        // read back by id.
        int addressId = addresses(email).optJSONObject(0).optInt("id");
        tap(home.findViewById(R.id.ll_order_delivery));
        tap(AppHost.waitFor(() -> home.findViewById(R.id.rb_cylinder)));
        tap(row(home.findViewById(R.id.container), R.id.rv_address_list_delivery, 0).findViewById(R.id.iv_edit_cylinder_address));

        // Every cylinder shows once: one more 20 lb, no 40 lb, one more 100 lb
        AddNewAddressDialog edit = dialog(AddNewAddressDialog.class);
        tap(row(root(edit), R.id.rv_cylinder_list, 0).findViewById(R.id.tv_plus));
        // Removing row 2 takes propane_cylinder_id 3 out of the list, so the next tap on row 2
        // lands on id 4. The server then holds ids 1, 2 and 4 with quantities 2, 1 and 2.
        tap(row(root(edit), R.id.rv_cylinder_list, 2).findViewById(R.id.iv_remove_cylinder));
        tap(row(root(edit), R.id.rv_cylinder_list, 2).findViewById(R.id.tv_plus));
        tap(edit.findViewById(R.id.btn_save));
        AppHost.waitFor(() -> !edit.isShowing());
        JSONObject edited = record("delivery_addresses", "id", addressId);
        assertEquals(3, edited.optJSONArray("cylinder_tanks").length());
        assertEquals(2, cylinder(edited, 1).optInt("quantity"));
        assertEquals(1, cylinder(edited, 2).optInt("quantity"));
        assertEquals(2, cylinder(edited, 4).optInt("quantity"));
        // After Save the profile is showing, with three cylinder rows for the edited address.
        ViewGroup cylinders = CustomerProfileFrag.getInstance().getView().findViewById(R.id.ll_cylinders);
        assertEquals(3, cylinders.getChildCount());
        assertEquals("2", text(cylinders.getChildAt(0), R.id.tv_quantity));

        // A new address: cylinders to choose, none to remove
        tap(CustomerProfileFrag.getInstance().getView().findViewById(R.id.btn_new));
        // The wait ends only when AppHost.dialog returns a dialog other than the closed edit
        // dialog, so the old form is not mistaken for the new one.
        AddNewAddressDialog add = AppHost.waitFor(() -> dialog(AddNewAddressDialog.class) != edit ? dialog(AddNewAddressDialog.class) : null);
        fillAddress(root(add), "3 Canal St", "07105");
        View twenty = row(root(add), R.id.rv_cylinder_list, 0);
        assertEquals(View.GONE, twenty.findViewById(R.id.iv_remove_cylinder).getVisibility());
        // Each cylinder on a new form starts at quantity 1: two plus taps take row 0 to 3, one
        // minus takes row 1 to 0, and the untouched row 2 stays at 1, as asserted below.
        tap(twenty.findViewById(R.id.tv_plus));
        tap(twenty.findViewById(R.id.tv_plus));
        tap(row(root(add), R.id.rv_cylinder_list, 1).findViewById(R.id.tv_minus));
        tap(add.findViewById(R.id.btn_save));
        AppHost.waitFor(() -> addresses(email).length() == 2);
        JSONObject added = addresses(email).optJSONObject(1);
        assertEquals("3 Canal St", added.optString("street"));
        assertEquals(3, cylinder(added, 1).optInt("quantity"));
        // A cylinder at quantity 0 is still sent, since cylinder finds an entry for id 2 rather
        // than returning null.
        assertEquals(0, cylinder(added, 2).optInt("quantity"));
        assertEquals(1, cylinder(added, 3).optInt("quantity"));
    }

    @Test
    public void theBillingAddressIsEdited() {
        String email = AppHost.newCustomer("Bea Billing", true);
        home = AppHost.loggedIn(email, false);
        // A stored state the form does not offer shows the placeholder, which Save does not send
        new CustomerDao(home).updateBillingAddress(customerId(email), "12 Main St", "Newark", "PA", "07102");
        View profile = profile();
        tap(profile.findViewById(R.id.iv_edit));
        EditBillingAddressDialog edit = dialog(EditBillingAddressDialog.class);
        assertEquals("Select State", ((Spinner) edit.findViewById(R.id.sp_billing_state)).getSelectedItem());
        tap(edit.findViewById(R.id.btn_billing_save));
        // The refusal leaves the dialog open, and the same dialog then gets valid fields and a
        // second Save.
        assertEquals("Please Select State", AppHost.toast());
        type(root(edit), R.id.et_billing_Street, "99 Park Ave");
        type(root(edit), R.id.et_billing_city, "New York");
        pick(root(edit), R.id.sp_billing_state, "NY");
        type(root(edit), R.id.et_billing_zip, "10001");
        tap(edit.findViewById(R.id.btn_billing_save));

        // Waiting on the local customer's street covers the round trip to the server, whose record
        // is then looked up by email.
        AppHost.waitFor(() -> "99 Park Ave".equals(new CustomerDao(home).getCustomer().getStreet()));
        JSONObject atServer = record("customers", "email", email);
        assertEquals("99 Park Ave", atServer.optString("street"));
        assertEquals("New York", atServer.optString("city"));
        assertEquals("NY", atServer.optString("state"));
        assertEquals("10001", new CustomerDao(home).getCustomer().getZip());
        // After the edit the billing line joins its parts with bare commas, unlike the comma and
        // space shown when the profile first opens.
        assertEquals("99 Park Ave,New York,NY,10001", text(profile, R.id.tv_billing_address));
    }

    @Test
    public void approvalIsAskedForAnUnapprovedAddress() {
        // The company approves no new address meanwhile
        Object approved = AppHost.server().setCompanySetting("customer_approved", "false");
        String email;
        try {
            email = AppHost.newCustomer("Una Unapproved", true);
        } finally {
            AppHost.server().setCompanySetting("customer_approved", approved);
        }
        home = AppHost.loggedIn(email, false);
        View profile = profile();
        // A dialog is open at this point, and AppHost.answer presses its positive button before
        // the address row is read.
        AppHost.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        View status = row(profile, R.id.rv_address_list, 0).findViewById(R.id.tv_status);
        assertEquals("Unapproved", ((TextView) status).getText().toString());
        // Tapping the Unapproved status itself is what sends the approval request.
        tap(status);

        toastSays("Your request for approval has been sent. We will review your delivery address shortly.");
        // The request is found by customer id, and its first delivery_address_ids entry must be
        // the id of the customer's first address.
        JSONObject request = record("approval_requests", "customer_id", customerId(email));
        assertNotNull(request);
        assertEquals(addresses(email).optJSONObject(0).optInt("id"), request.optJSONArray("delivery_address_ids").optInt(0));
    }
}
