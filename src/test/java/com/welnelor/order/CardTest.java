/*
 * Drives a logged-in customer through a credit card payment for a cylinder order. The server first
 * declines the card, which leaves the card screen up and stores no order. It then pays the same
 * filled-in card, which stores a successful order. The saved card is then opened from the drawer's
 * Credit Card item and deleted. Whether the server pays card payments is state shared across
 * tests, so the @After method sets it back to declining once this test has turned paying on.
 */
package com.welnelor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welnelor.Activity.CreditCardFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.SuccessDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    @After
    public void billingDeclinesAgain() {
        // Runs after each test, so a test that makes card payments succeed can't leave later tests
        // with a server that pays.
        AppHost.server().setCardPaymentsPaid(false);
    }

    @Test
    public void cardPaymentIsDeclinedThenPaidAndTheCardIsManagedFromTheDrawer() throws Exception {
        // Reads the id from the local customer store, so the server's records can be looked up by
        // it.
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Carl Card", true), true);
        int customerId = new CustomerDao(home).getCustomer().getId();
        // Position 2 of the form's payment list is the one whose preview reads "Credit Card", as
        // the next line checks.
        View preview = Shop.cylinderPreview(home, 2);
        assertEquals("Credit Card", AppHost.text(preview, R.id.tv_payment_type));
        preview.findViewById(R.id.btn_pay).performClick();

        View card = AppHost.showing(home, CreditCardFrag.class).getView();
        // The test types only once the new-card section is visible, because the fields it fills
        // sit inside that section.
        AppHost.waitFor(() -> card.findViewById(R.id.ll_new_card).getVisibility() == View.VISIBLE);
        AppHost.type(card, R.id.et_card_name, "Carl Card");
        EditText number = card.findViewById(R.id.et_card_number);
        // Digits are appended one at a time, as typing would, so the field's formatting groups
        // them in fours: sixteen digits become "4111 1111 1111 1111".
        for (char digit : "4111111111111111".toCharArray())
            number.append(String.valueOf(digit));
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        AppHost.type(card, R.id.et_card_expiry, "1230");
        AppHost.type(card, R.id.et_card_cvv, "123");
        card.findViewById(R.id.btn_card_pay).performClick();
        AppHost.toastSays("Payment declined");
        // A decline keeps the card screen shown and, by the next line, uploads no order delivery
        // for this customer.
        assertTrue(AppHost.shown(home) instanceof CreditCardFrag);
        assertNull(AppHost.record("order_deliveries", "customer_id", customerId));

        AppHost.server().setCardPaymentsPaid(true);
        // The same card screen, with the fields still filled, is submitted again; now the server
        // pays it.
        card.findViewById(R.id.btn_card_pay).performClick();
        AppHost.dialog(SuccessDialog.class).findViewById(R.id.btnExit).performClick();
        JSONObject order = AppHost.record("order_deliveries", "customer_id", customerId);
        assertEquals("Successful", order.getString("payment_status"));
        assertEquals("Credit Card", order.getString("payment_type"));
        assertTrue(order.getString("orderid").matches("\\d+"));
        // The stored payment reference must be exactly 12 digits, while the order id may be any
        // run of digits.
        assertTrue(order.getString("retref").matches("\\d{12}"));

        // the card paid with is kept, and is deleted from the drawer's Credit Card item
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_credit_card).getVisibility());
        home.findViewById(R.id.ll_credit_card).performClick();
        View saved = AppHost.showing(home, CreditCardFrag.class).getView();
        RecyclerView cards = saved.findViewById(R.id.rv_saved_cards);
        AppHost.waitFor(() -> cards.getAdapter() != null);
        // The saved card row shows only the last four digits of the number typed above, with the
        // rest masked.
        View row = AppHost.row(cards, R.id.textPaymentInformation, "XXXX XXXX XXXX 1111");
        // Opened from the drawer, the card screen hides its pay button and only manages saved
        // cards.
        assertEquals(View.GONE, saved.findViewById(R.id.btn_card_pay).getVisibility());
        row.findViewById(R.id.iv_delete).performClick();
        // Answers the delete confirmation with its positive button; the row is then removed, and
        // the empty-list message shows once none are left.
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> saved.findViewById(R.id.tv_no_saved_cards).getVisibility() == View.VISIBLE);
        assertEquals("Profile Deleted", AppHost.toast());
        assertNull(AppHost.record("cards", "customer_id", customerId));
    }
}
