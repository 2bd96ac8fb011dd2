/*
 * Drives the sign-up form reached from the login dialog's Sign Up link, for a new customer, for
 * one typed only by email or phone, and for one already registered. Codes are read from the last
 * message the test server sent to an address and typed into the Verification dialog, whose success
 * brings back the login dialog. Server records are checked through AppHost.record. Other tests
 * check that bad input is stopped before anything is saved, and that the form still works after
 * the activity is recreated.
 */
package com.welnelor.account;

import static com.welnelor.AppHost.dialog;
import static com.welnelor.AppHost.pick;
import static com.welnelor.AppHost.record;
import static com.welnelor.AppHost.tap;
import static com.welnelor.AppHost.toast;
import static com.welnelor.AppHost.toastSays;
import static com.welnelor.AppHost.type;
import static com.welnelor.account.Screen.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.Activity.SignUpDialog;
import com.welnelor.Activity.Verification;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sign up (SignUpDialog) as a new or an existing customer, the code sent (Verification), then log in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** The login dialog's Sign Up link opens the sign-up form. */
    private static View signUpForm(HomeActivity home) {
        // The login dialog must already be showing when this is called; in the second test it is
        // brought back first by tapping the home tile.
        tap(dialog(LoginDialog.class).findViewById(R.id.tv_sign_up));
        return ((SignUpDialog) home.getFragmentManager().findFragmentByTag("")).getView();
    }

    private static View newCustomerForm(HomeActivity home, String email, String phone) {
        View form = signUpForm(home);
        // The New option has to be chosen before fill(), since the new-customer fields are typed
        // into after it.
        tap(form.findViewById(R.id.new_cust));
        return fill(form, email, phone);
    }

    private static View fill(View form, String email, String phone) {
        type(form, R.id.cs_et_name, "Nia New");
        type(form, R.id.cs_et_email, email);
        type(form, R.id.cs_et_Phone, phone);
        type(form, R.id.cs_et_street, "5 Ferry St");
        type(form, R.id.cs_et_city, "Newark");
        pick(form, R.id.sp_state, "NJ");
        type(form, R.id.cs_et_zip, "07105");
        type(form, R.id.cs_et_password, "secret9");
        type(form, R.id.cs_et_confirmpassword, "secret9");
        return form;
    }

    /** Types the code the stand-in sent to this address into the Verification dialog. */
    private static void verify(Verification verification, String sentTo) {
        // Every non-digit is stripped from the message, so "Your code is 123456" becomes "123456";
        // this only gives the code when the message holds no other digits.
        type(root(verification), R.id.et_verification_code, AppHost.server().lastMessageTo(sentTo).replaceAll("\\D", ""));
        tap(verification.findViewById(R.id.btn_verify));
    }

    @Test
    public void newCustomerSignsUpVerifiesAndLogsIn() {
        HomeActivity home = AppHost.launch();
        View form = newCustomerForm(home, "nia.new@example.com", "5553029001");
        tap(form.findViewById(R.id.btn_signup));

        verify(dialog(Verification.class), "nia.new@example.com");
        // Finding the login dialog again is the sign that verification succeeded.
        dialog(LoginDialog.class);
        assertTrue(record("customers", "email", "nia.new@example.com").optBoolean("verified"));
        // The phone was formatted as typed and is kept as its digits, and its country code comes from the phone's locale (US)
        assertEquals("5553029001", record("customers", "email", "nia.new@example.com").optString("phone_number"));
        assertEquals("1", record("customers", "email", "nia.new@example.com").optString("country_code"));
        // Logging in with the password typed on the form proves the account works, not just that
        // the record exists.
        assertEquals("Nia New", AppHost.logIn("nia.new@example.com", "secret9").getName());
    }

    @Test
    public void existingCustomerSignsUp() {
        HomeActivity home = AppHost.launch();
        // Not known to the server: the form switches to New
        View unknown = signUpForm(home);
        type(unknown, R.id.et_email, "nobody@example.com");
        tap(unknown.findViewById(R.id.btn_signup));
        // The server answers asynchronously, so the test waits until the form has switched its
        // radio choice before checking which layout shows.
        AppHost.waitFor(() -> ((RadioButton) unknown.findViewById(R.id.new_cust)).isChecked());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.layout_new_cust).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.layout_existing_cust).getVisibility());

        // Signed up by phone as New, the code not entered
        tap(fill(unknown, "", "5553029002").findViewById(R.id.btn_signup));
        Verification first = dialog(Verification.class);
        tap(first.findViewById(R.id.btn_verification_cancel));
        tap(home.findViewById(R.id.ll_login_logout));
        // then as an existing customer: a new code is sent by text
        View form = signUpForm(home);
        // The phone is typed in dashed form, and the code is later read from the message sent to
        // that same dashed string.
        type(form, R.id.et_email, "555-302-9002");
        tap(form.findViewById(R.id.btn_signup));
        // A plain dialog(Verification.class) could return the cancelled first dialog, so the wait
        // holds out until a different dialog is the latest one.
        Verification verification = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != first ? dialog(Verification.class) : null);
        // A wrong code must leave the dialog open with a toast, so the right code can then be
        // entered in the same dialog.
        type(root(verification), R.id.et_verification_code, "000000");
        tap(verification.findViewById(R.id.btn_verify));
        toastSays("Invalid verification code");
        assertTrue(verification.isShowing());
        verify(verification, "555-302-9002");
        dialog(LoginDialog.class);
        assertTrue(record("customers", "phone_number", "5553029002").optBoolean("verified"));

        // Already in the app: told to log in
        tap(dialog(LoginDialog.class).findViewById(R.id.tv_sign_up));
        form = ((SignUpDialog) home.getFragmentManager().findFragmentByTag("")).getView();
        // newCustomer's result is typed in as the email or phone, the same way loggedIn takes it
        // in the other tests.
        type(form, R.id.et_email, AppHost.newCustomer("Eli Existing", false));
        tap(form.findViewById(R.id.btn_signup));
        toastSays("Your account has been successfully registered. Please login.");
        dialog(LoginDialog.class);
    }

    @Test
    public void signUpChecksTheFormBeforeSending() {
        HomeActivity home = AppHost.launch();
        // The phone has only six digits, so it is rejected before any other check.
        View form = newCustomerForm(home, "short.phone@example.com", "555301");
        tap(form.findViewById(R.id.btn_signup));
        assertEquals("Please enter correct phone number", toast());

        // With the phone emptied, the form goes on to the password check, so an empty phone is not
        // held to the length rule.
        type(form, R.id.cs_et_Phone, "");
        type(form, R.id.cs_et_confirmpassword, "secret8");
        tap(form.findViewById(R.id.btn_signup));
        assertEquals("Password does not match", toast());

        // A delivery address is taken in NJ and NY only
        type(form, R.id.cs_et_confirmpassword, "secret9");
        pick(form, R.id.sp_state, "PA");
        CheckBox delivery = form.findViewById(R.id.cb_bill_address);
        tap(delivery);
        // Picking PA and then ticking the delivery box shows an alert and leaves the box unticked.
        assertTrue(!delivery.isChecked() && dialog(android.support.v7.app.AlertDialog.class).isShowing());
        assertEquals(View.GONE, form.findViewById(R.id.rl_cust_type).getVisibility());
        // No customer was created under this email through any of the rejected attempts.
        assertNull(record("customers", "email", "short.phone@example.com"));
    }

    @Test
    @Config(qualifiers = "en")
    public void aPhoneTheParserRejectsIsNotSentAsAnEmptyForm() {
        // The phone's locale names no country, so a number without its country code is rejected
        HomeActivity home = AppHost.launch();
        tap(newCustomerForm(home, "no.region@example.com", "5553029003").findViewById(R.id.btn_signup));
        assertEquals("Please enter correct phone number", toast());
        assertNull(record("customers", "email", "no.region@example.com"));
    }

    @Test
    public void theFormIsRebuiltWhenThePhoneTurns() {
        HomeActivity home = AppHost.launch();
        signUpForm(home);
        home.recreate();
        // home is the activity from before recreate(), so the rebuilt fragment is looked up
        // through HomeActivity.getInstance().
        View form = ((SignUpDialog) HomeActivity.getInstance().getFragmentManager().findFragmentByTag("")).getView();
        tap(form.findViewById(R.id.btn_signup));
        // An empty form gives the email prompt, which shows that the rebuilt form's button is
        // wired.
        assertEquals("Please enter email/phone number", toast());
    }
}
