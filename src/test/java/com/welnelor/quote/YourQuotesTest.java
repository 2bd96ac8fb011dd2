/*
 * Robolectric tests of PreviousQuotesFrag and QuotationAdapter, the Your Quotes list. The quotes
 * helper waits until the list adapter holds the expected count and lays the list out, and every
 * list test relies on it before reading rows. The tests cover paging and swipe refresh, the
 * delivery fee with a tax, the notes chat of each quote with its broadcast receiver, and how a
 * reused row resets its message controls.
 */
package com.welnelor.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.AppHost;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Notes;
import com.welnelor.Model.Quotation;
import com.welnelor.dbadapter.QuotationAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class YourQuotesTest {

    /**
     * The list fills after a fetch, so this polls. It returns the laid-out list only once the
     * adapter count equals count; null means not yet.
     */
    private static RecyclerView quotes(HomeActivity home, int count) {
        PreviousQuotesFrag frag = (PreviousQuotesFrag) AppHost.shown(home);
        return AppHost.waitFor(() -> {
            RecyclerView list = frag.getView().findViewById(R.id.lv_quotes);
            return list.getAdapter().getItemCount() == count ? AppHost.layOut(list) : null;
        });
    }

    @Test
    public void listFromTheServerRefreshesOnSwipeAndLoadsMore() throws Exception {
        String email = QuoteHost.customer("Many Quotes", new String[]{"275:1"}, new String[0]);
        // Twelve quotes at the server, more than the first page of ten that the list shows.
        for (int i = 0; i < 12; i++) QuoteHost.quote("100");
        HomeActivity home = AppHost.loggedIn(email, true);
        home.findViewById(R.id.ll_your_quotes).performClick();
        RecyclerView list = quotes(home, 10);
        View loadMore = home.findViewById(R.id.bt_load_more);
        // 10 quotes shown, with Load More visible because more remain.
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // a quote priced meanwhile comes with a swipe
        int newest = QuoteHost.quote("150");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_quote_refersh);
        // The refresh listener is read from the private mListener field by reflection and called
        // directly, as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs main-thread work posted up to 3 seconds ahead, which lets the reload finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 10 shown plus the newly priced quote gives 11. The newest quote's id heads the list.
        list = quotes(home, 11);
        assertEquals(newest + "", AppHost.text(list.getChildAt(0), R.id.tv_quote_id));

        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        // Load More brings the rest: 12 + 1 = 13 quotes in all.
        quotes(home, 13);

        // a swipe, then back before its reload starts
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The fragment is popped before its posted reload runs. The test passes only if running
        // that reload afterwards throws nothing.
        home.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aDeliveryTaxWithItsDollarSignIsAddedToTheFee() {
        // The tax comes with a dollar sign and must still be added to the fee. With the 5.00
        // delivery fee the settings test reads, 5.00 + 1.50 gives 6.5.
        Object tax = AppHost.server().setCompanySetting("delivery_tax", "$1.50");
        try {
            String email = QuoteHost.customer("Tax Sign", new String[]{"275:1"}, new String[0]);
            QuoteHost.quote("100");
            HomeActivity home = AppHost.loggedIn(email, true);
            home.findViewById(R.id.ll_your_quotes).performClick();
            assertEquals("6.5", AppHost.text(quotes(home, 1).getChildAt(0), R.id.tv_fee));
        } finally {
            AppHost.server().setCompanySetting("delivery_tax", tax);
        }
    }

    @Test
    public void notesChatSendsAndShowsEachQuotesNotes() throws Exception {
        String email = QuoteHost.customer("Chatty", new String[]{"275:1"}, new String[0]);
        // Two quotes. The later one, newer, is expected at row 0.
        int older = QuoteHost.quote("100"), newer = QuoteHost.quote("120");
        HomeActivity home = AppHost.loggedIn(email, true);
        home.findViewById(R.id.ll_your_quotes).performClick();
        quotes(home, 2);
        // opened again, with the two quotes stored: no Load More for less than a page
        home.findViewById(R.id.ll_your_quotes).performClick();
        RecyclerView list = quotes(home, 2);
        assertEquals(View.GONE, home.findViewById(R.id.bt_load_more).getVisibility());

        // the staff's note that priced the quote, then the customer's
        View row = list.getChildAt(0);
        RecyclerView chat = row.findViewById(R.id.lv_chat);
        assertEquals(1, chat.getAdapter().getItemCount());
        AppHost.type(row, R.id.et_message, "Can you come on Friday?");
        // Sending adds the message to the row's chat at once: after layout, row 0 shows 2 chat
        // entries.
        row.findViewById(R.id.iv_message_send).performClick();
        AppHost.layOut(list);
        assertEquals(2, ((RecyclerView) list.getChildAt(0).findViewById(R.id.lv_chat)).getChildCount());
        // Waits until the server holds the message as a note on the newer quote, which confirms
        // that row 0 belongs to newer.
        AppHost.waitFor(() -> {
            JSONArray notes = QuoteHost.mine("notes");
            for (int i = 0; i < notes.length(); i++) {
                if (notes.optJSONObject(i).optString("message").equals("Can you come on Friday?")
                        && notes.optJSONObject(i).optInt("commentable_id") == newer) return true;
            }
            return false;
        });
        // the reply, which the app stores as the row's note, is in before the next broadcast rebinds the rows
        AppHost.waitForTasks();

        // a staff note about the older quote goes to its own row
        Notes note = new Notes();
        note.setId(900000 + older);
        note.setQuotationId(older);
        note.setEmployeeId(2);
        note.setMessage("Friday works");
        ArrayList<Notes> notes = new ArrayList<>();
        notes.add(note);
        // only the list on screen takes it: the lists built before have let go of their receivers
        assertEquals(1, AppHost.listening(QuotationAdapter.MyBroadcastNotesReceiver.ACTION));
        // The broadcast carries the notes as a parcelable list under the key "notes".
        home.sendBroadcast(new Intent(QuotationAdapter.MyBroadcastNotesReceiver.ACTION).putParcelableArrayListExtra("notes", notes));
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.layOut(list);
        // Row 1, the older quote, now holds its pricing note plus "Friday works". Row 0 still has
        // its own 2 entries.
        assertEquals(2, ((RecyclerView) list.getChildAt(1).findViewById(R.id.lv_chat)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) list.getChildAt(0).findViewById(R.id.lv_chat)).getAdapter().getItemCount());
    }

    @Test
    public void rowOfAClosedQuoteReusedForAnOpenOneTakesMessagesAgain() {
        // The app is launched without login, since the adapter is fed hand-built quotations.
        HomeActivity home = AppHost.launch();
        ArrayList<Quotation> quotes = new ArrayList<>();
        for (String status : new String[]{"Closed", "Quoted"}) {
            Quotation quote = new Quotation();
            // Server ids 1 and 2, with Closed at position 0 and Quoted at position 1.
            quote.setServerId(quotes.size() + 1);
            quote.setStatus(status);
            quote.setCreatedAt("2026-12-17T10:00:00.000Z");
            quotes.add(quote);
        }
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        list.setAdapter(new QuotationAdapter(home, quotes, null));
        View row = AppHost.layOut(list).getChildAt(0);
        // The row bound to the closed quote has its send control disabled.
        assertFalse(row.findViewById(R.id.iv_message_send).isEnabled());
        // Binding position 1 into the same holder copies RecyclerView's reuse of a row. The open
        // quote must switch the message box and send control back on.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 1);
        assertTrue(row.findViewById(R.id.et_message).isEnabled());
        assertTrue(row.findViewById(R.id.et_message).isFocusable());
        assertTrue(row.findViewById(R.id.iv_message_send).isEnabled());
    }
}
