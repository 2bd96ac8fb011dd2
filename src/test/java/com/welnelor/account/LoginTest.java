/*
 * Drives the login dialog through its own views and checks what each login leaves behind: in the
 * app's database (AddressDao, CustomerDao), in its shared preferences and in the server's records,
 * which are read back through AppHost.record and Screen.addresses. The two logInWith helpers type
 * the email and password, set the remember-me box and tap Login. Every test first launches
 * HomeActivity through AppHost.launch so that a login dialog exists, and each test that logs in
 * creates its own customer with AppHost.newCustomer. Results that arrive later are awaited with
 * AppHost.waitFor before they are asserted; the lambdas passed to it return null until the awaited
 * state holds.
 */
package com.welnelor.account;

import static com.welnelor.AppHost.dialog;
import static com.welnelor.AppHost.pick;
import static com.welnelor.AppHost.record;
import static com.welnelor.AppHost.tap;
import static com.welnelor.AppHost.toastSays;
import static com.welnelor.AppHost.type;
import static com.welnelor.account.Screen.addresses;
import static com.welnelor.account.Screen.customerId;
import static com.welnelor.account.Screen.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Activity.AddNewAddressDialog;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.server.FireBaseMsgService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Log in (LoginDialog): remember me, refusals, the drawer, the addresses, the push token, the dialog on a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Uses the LoginDialog that AppHost.dialog currently finds open; a test that must keep using a
     * dialog it already holds calls the overload below instead.
     */
    private static LoginDialog logInWith(String email, String password, boolean remember) {
        return logInWith(dialog(LoginDialog.class), email, password, remember);
    }

    /**
     * Types into the dialog's root view (Screen.root) and sets the checkbox before the tap, so the
     * remember choice is in place when Login is handled. Returns the same dialog so that a test
     * can try again on it after a refusal.
     */
    private static LoginDialog logInWith(LoginDialog login, String email, String password, boolean remember) {
        type(root(login), R.id.et_email_login, email);
        type(root(login), R.id.et_password_login, password);
        ((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(remember);
        tap(login.findViewById(R.id.btn_login));
        return login;
    }

    @Test
    public void logInShowsTheCustomerAndStoresTheAddresses() {
        HomeActivity home = AppHost.launch();
        String email = AppHost.newCustomer("Lou Login", true);
        logInWith(email, "secret1", false);

        // The address without cylinders is given every cylinder once, and stored with them
        ArrayList<Address> stored = AppHost.waitFor(() -> {
            // The list is returned only once the first stored address carries four cylinders, so
            // the wait covers both the address row and its cylinder rows.
            ArrayList<Address> list = new AddressDao(home).getAddress();
            return list.size() > 0 && list.get(0).getTankCylinderArrayList().size() == 4 ? list : null;
        });
        // Work still queued gets to run before the count of exactly one stored address is
        // asserted, so a late duplicate insert would show as two.
        AppHost.waitForTasks();
        assertEquals(1, new AddressDao(home).getAddress().size());
        // The local id must equal the id the server gives the customer's first address, and the
        // server must also list four cylinder_tanks, matching the four awaited above.
        assertEquals(addresses(email).optJSONObject(0).optInt("id"), stored.get(0).getId());
        assertEquals("12 Main St", stored.get(0).getStreet());
        assertEquals(4, addresses(email).optJSONObject(0).optJSONArray("cylinder_tanks").length());
        // The drawer header shows the fixed text Profile rather than the customer's name, with the
        // email beneath it and the sign-out row visible.
        assertEquals("Profile", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(email, ((TextView) home.findViewById(R.id.tv_user_email)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_sign_out).getVisibility());
    }

    @Test
    public void thePushTokenIsPostedForTheCustomer() {
        // ANDROID_ID is set before launch, so the device_id the app posts with its token is a
        // known value that is checked at the end.
        Settings.Secure.putString(AppHost.application().getContentResolver(), Settings.Secure.ANDROID_ID, "android-tia");
        AppHost.launch();
        String email = AppHost.newCustomer("Tia Token", true);
        AppHost.logIn(email, "secret1");
        // This first wait only needs some device_tokens record for the customer to exist after
        // login, whatever token it holds.
        AppHost.waitFor(() -> record("device_tokens", "customer_id", customerId(email)));

        // A token refreshed by Firebase is posted at once
        Robolectric.buildService(FireBaseMsgService.class).create().get().onNewToken("token-tia");
        // The record is returned only once its gcm_device_id holds the new token, so the post made
        // at login does not end the wait.
        JSONObject token = AppHost.waitFor(() -> {
            JSONObject posted = record("device_tokens", "customer_id", customerId(email));
            return "token-tia".equals(posted.optString("gcm_device_id")) ? posted : null;
        });
        // device_id carries the ANDROID_ID set at the start, and device_type carries the fixed
        // platform name.
        assertEquals("android-tia", token.optString("device_id"));
        assertEquals("android", token.optString("device_type"));
    }

    @Test
    public void rememberMeFillsTheNextLogin() {
        HomeActivity home = AppHost.launch();
        String email = AppHost.newCustomer("Remy Remember", false);
        logInWith(email, "secret1", true);
        // Waiting until CustomerDao holds a customer marks the login as complete before a new
        // dialog reads the saved preferences.
        AppHost.waitFor(() -> new CustomerDao(home).getCustomer());
        // This second LoginDialog is built directly on home, so its fields hold only what the
        // dialog fills in by itself, not anything the test typed.
        LoginDialog again = new LoginDialog(home);
        assertEquals(email, ((EditText) again.findViewById(R.id.et_email_login)).getText().toString());
        // The email alone is remembered: no password is kept on the device
        assertEquals("", ((EditText) again.findViewById(R.id.et_password_login)).getText().toString());
        // loginPrefs is read directly to prove that the password key is absent, not merely left
        // out of the form.
        assertNull(home.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("password", null));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_password)).isChecked());

        // AppHost.dialog now finds the dialog built above, which is why the wait is for again to
        // close. A login with remember unchecked must leave the next dialog with an empty email
        // and an unchecked box.
        logInWith(email, "secret1", false);
        AppHost.waitFor(() -> !again.isShowing());
        LoginDialog third = new LoginDialog(home);
        assertEquals("", ((EditText) third.findViewById(R.id.et_email_login)).getText().toString());
        assertTrue(!((CheckBox) third.findViewById(R.id.cb_remember_password)).isChecked());
    }

    @Test
    public void refusedLogInsShowTheServersMessage() {
        HomeActivity home = AppHost.launch();
        // The password differs from the secret1 used for the other logins, so the server refuses
        // it and its message arrives as a toast.
        LoginDialog login = logInWith(AppHost.newCustomer("Wes Wrong", true), "secret2", false);
        toastSays("Invalid email or password");
        // Registered but not verified yet
        logInWith(login, "lee@example.com", "heating2", false);
        // An unverified account gets an AlertDialog instead of a toast, and its text is read from
        // the platform's message view.
        assertTrue(((TextView) dialog(android.support.v7.app.AlertDialog.class).findViewById(android.R.id.message))
                .getText().toString().contains("registration is being validated"));
        // Neither refusal may leave a customer stored locally.
        assertNull(new CustomerDao(home).getCustomer());
    }

    @Test
    public void aCustomerWithoutAnAddressIsAskedForOne() {
        HomeActivity home = AppHost.launch();
        String email = AppHost.newCustomer("Nola Noaddress", false);
        AppHost.logIn(email, "secret1");

        // Right after login an AddNewAddressDialog is open, without any tap from the test.
        AddNewAddressDialog add = dialog(AddNewAddressDialog.class);
        View form = root(add);
        pick(form, R.id.sp_cust_type_ext, "Residential");
        type(form, R.id.et_Street, "40 Broad St");
        type(form, R.id.et_city, "Newark");
        pick(form, R.id.sp_state, "NJ");
        type(form, R.id.et_zip, "07104");
        // The form starts with one tank row inside ll_tank, and its spinners are set through that
        // row's view.
        View tank = ((android.view.ViewGroup) form.findViewById(R.id.ll_tank)).getChildAt(0);
        pick(tank, R.id.sp_tank_size, "275");
        pick(tank, R.id.sp_fuel_type, "Heating Oil");
        tap(add.findViewById(R.id.btn_save));

        // Stored at the server and here with its tank
        Address address = AppHost.waitFor(() -> {
            ArrayList<Address> list = new AddressDao(home).getAddress();
            // The wait ends only when exactly one address is stored and it holds its one fuel
            // tank, which covers both local writes.
            return list.size() == 1 && list.get(0).getFuelTypesArrayList().size() == 1 ? list.get(0) : null;
        });
        JSONObject atServer = addresses(email).optJSONObject(0);
        assertEquals(atServer.optInt("id"), address.getId());
        assertEquals("40 Broad St", atServer.optString("street"));
        assertEquals("275", address.getFuelTypesArrayList().get(0).getTankSize());
        // Heating Oil is sent as fuel_type_id 1; ProfileTest checks that Propane goes as 2.
        assertEquals(1, atServer.optJSONArray("fuel_tanks").optJSONObject(0).optInt("fuel_type_id"));
    }

    /** On a 360dp phone the links under the Login button show whole, on one line each. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLoginLinksShowWhole() {
        AppHost.launch();
        LoginDialog login = dialog(LoginDialog.class);
        // For each link, a single line together with a width no smaller than the measured text
        // width means the text is neither wrapped nor cut. NATIVE graphics mode gives real font
        // metrics, so the measurement is meaningful.
        for (int id : new int[]{R.id.tv_sign_up, R.id.cant_log_in}) {
            TextView link = login.findViewById(id);
            assertEquals(1, link.getLineCount());
            assertTrue(link.getWidth() >= link.getPaint().measureText(link.getText().toString()));
        }
    }
}
