/*
 * Checks that signing out from the drawer's Sign Out row or from the home tile's Log Out clears
 * the stored customer and addresses, shows the logged-out toast and resets the name shown. Each
 * test logs in a new customer through AppHost, taps one button, then uses Screen.yes() to answer
 * the alert and run the main looper past the progress dialog. The rotation cases answer Yes
 * themselves so that they can hold the progress dialog and recreate the activity before the looper
 * runs.
 */
package com.welnelor.account;

import static com.welnelor.AppHost.tap;
import static com.welnelor.AppHost.toast;
import static com.welnelor.account.Screen.yes;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Sign out, from the drawer (HomeActivity.showAlert) and from the home tile (HomeFrag). */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signOutFromTheDrawer() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Dru Drawer", true), false);
        tap(home.findViewById(R.id.ll_sign_out));
        yes();

        assertNull(new CustomerDao(home).getCustomer());
        assertEquals(0, new AddressDao(home).getAddress().size());
        assertEquals("You have logged out successfully.", toast());
        assertEquals("Login / Sign Up", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        // Only the drawer path is expected to finish HomeActivity; the tile test checks instead
        // that the tile's label goes back to Login.
        assertTrue(home.isFinishing());
    }

    @Test
    public void signOutFromTheHomeTile() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Tom Tile", true), false);
        assertEquals("Log Out", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
        tap(home.findViewById(R.id.ll_login_logout));
        yes();

        assertNull(new CustomerDao(home).getCustomer());
        assertEquals(0, new AddressDao(home).getAddress().size());
        assertEquals("You have logged out successfully.", toast());
        assertEquals("Login", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("Login / Sign Up", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void theHomeTilesSignOutOutlivesARotation() {
        signOutOutlivesARotation(R.id.ll_login_logout);
    }

    @Test
    public void theDrawersSignOutOutlivesARotation() {
        signOutOutlivesARotation(R.id.ll_sign_out);
    }

    private void signOutOutlivesARotation(int button) {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Ray Rotate", true), false);
        tap(home.findViewById(button));
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        // The latest dialog is taken right after Yes and before recreate(), because after
        // recreate() the latest dialog could belong to the new activity.
        Dialog progress = ShadowDialog.getLatestDialog();
        home.recreate();
        // The same 3 second idle that yes() uses lets the queued sign-out work run after the
        // activity is rebuilt; the dialog held from before must then be closed, not still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(progress.isShowing());
    }
}
