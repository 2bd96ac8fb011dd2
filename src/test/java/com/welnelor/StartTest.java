/*
 * Checks under Robolectric that the first launch lands on HomeActivity showing HomeFrag, and that
 * a LoginDialog then opens. waitFor is handed ShadowDialog::getLatestDialog to fetch the newest
 * dialog shown.
 */
package com.welnelor;

import static org.junit.Assert.assertTrue;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.HomeFrag;
import com.welnelor.Activity.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchReachesHomeAndOpensLogin() {
        HomeActivity home = AppHost.launch();

        assertTrue(AppHost.shown(home) instanceof HomeFrag);
        assertTrue(AppHost.waitFor(ShadowDialog::getLatestDialog) instanceof LoginDialog);
    }
}
