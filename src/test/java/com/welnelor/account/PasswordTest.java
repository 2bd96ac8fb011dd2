/*
 * Walks through the password reset that starts from the login dialog: its Reset Password link
 * opens Forgotpassword, a known email leads on to UpdatePassword, and the code, the new password
 * and its confirmation are entered there. forgot, ask and enter each type into a dialog's views
 * and tap its button. The tests assert the toast each step leaves, then log in with the new
 * password. The reset code is taken from the last message the server holds for the email.
 */
package com.welnelor.account;

import static com.welnelor.AppHost.dialog;
import static com.welnelor.AppHost.tap;
import static com.welnelor.AppHost.toast;
import static com.welnelor.AppHost.toastSays;
import static com.welnelor.AppHost.type;
import static com.welnelor.account.Screen.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnelor.Activity.Forgotpassword;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.Activity.UpdatePassword;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password (Forgotpassword), the reset code and the new password (UpdatePassword), then log in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** The login dialog's Reset Password link. */
    private static Forgotpassword forgot() {
        // Tapping cant_log_in on the open login dialog is what brings up Forgotpassword, which is
        // then looked up as the current dialog.
        tap(dialog(LoginDialog.class).findViewById(R.id.cant_log_in));
        return dialog(Forgotpassword.class);
    }

    private static void ask(Forgotpassword forgot, String email) {
        type(root(forgot), R.id.et_email_forgotpassword, email);
        tap(forgot.findViewById(R.id.btn_reset_password));
    }

    private static void enter(UpdatePassword update, String code, String password, String again) {
        type(root(update), R.id.et_reset_code, code);
        type(root(update), R.id.et_new_password, password);
        type(root(update), R.id.et_confirm_new_password, again);
        tap(update.findViewById(R.id.btn_update_password));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSent() {
        AppHost.launch();
        String email = AppHost.newCustomer("Pat Password", true);
        ask(forgot(), email);
        UpdatePassword update = dialog(UpdatePassword.class);
        // The code is every digit of the last message sent to this email, since all non-digits are
        // stripped; any other digit in that message would become part of the code.
        enter(update, AppHost.server().lastMessageTo(email).replaceAll("\\D", ""), "secret5", "secret5");
        toastSays("Your password has been updated. Please login.");
        // A successful login with secret5 returns the customer, and its name shows that the reset
        // applied to this account.
        assertEquals("Pat Password", AppHost.logIn(email, "secret5").getName());
    }

    @Test
    public void theResetIsRefusedWithAWrongCodeOrPassword() {
        AppHost.launch();
        String email = AppHost.newCustomer("Rita Reset", true);
        // An address the server does not know gets no code
        Forgotpassword forgot = forgot();
        ask(forgot, "nobody@example.com");
        toastSays("Email or Phone number does not exist");
        // The refused request leaves Forgotpassword open, so the same dialog is used again for the
        // real address.
        assertTrue(forgot.isShowing());

        ask(forgot, email);
        UpdatePassword update = dialog(UpdatePassword.class);
        // The server refuses 000000 with its own message. The next entry has a confirmation that
        // differs from the password, and the one after has a five-character password, one short of
        // the six the message names.
        enter(update, "000000", "secret5", "secret5");
        toastSays("Invalid reset code");
        enter(update, "123456", "secret5", "secret6");
        assertEquals("Password does not match", toast());
        enter(update, "123456", "short", "short");
        assertEquals("Password must be 6 or more character long", toast());
        // After all three refusals UpdatePassword is still open.
        assertTrue(update.isShowing());
    }
}
