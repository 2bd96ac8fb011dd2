/*
 * Binds a list of quotes, where each row shows the quote id, date and status, a breakdown per
 * delivery address and per fuel tank, and a chat of notes read from NotesDao. Sending a note adds
 * it to the row's list at once and POSTs it to the server. The adapter is its own IServerRequest
 * callback, so the reply reaches onReceived, which rebinds every row; notes that arrive by
 * broadcast are stored and also rebind every row. Only the first row shows the convert button,
 * which is checked against a ten-minute window both by a one-second polling loop and when it is
 * tapped. The constructor registers the notes receiver and detaching unregisters it, while binding
 * the last row of a full page asks the listener for more.
 */
package com.welnelor.dbadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.InstructionPaymentOrderDialog;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.Notes;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class QuotationAdapter extends RecyclerView.Adapter<QuotationAdapter.ViewHolder>  implements IServerRequest {

    /**
     * Built and registered in the constructor and set to null on detach, so the receiver is
     * unregistered at most once.
     */
    BroadcastReceiver receiver;
    private Context context;
    ArrayList<Quotation> quotations;
    OnLoadMoreListener onLoadMoreListener;
    IServerRequest IserverRequest;
    String msg;
    private ArrayList<Notes> notesArrayList;
    private ChatMessageAdapter chatMessageAdapter;
    SharedPreferences pref;
    private String invoice_title;
    /**
     * Read once in the constructor, so a later change to these preferences shows only in a new
     * adapter; either may be empty, which the fee step treats as 0.0.
     */
    private String deliveryFee;
    private String deliveryTax;
    /**
     * Reloaded from CustomerDao on every bind and read when the note request is built; a null
     * customer sends id 0.
     */
    Customer customer = null;

    /**
     * Minute precision only: the current time and the creation time are both reduced to this
     * pattern before they are compared.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm");
    private Handler mHandler = new Handler();
    private int timer = 10 * 60;

    /**
     * The list is kept by reference, so items the caller adds to it show after a notify. The
     * receiver is registered on the given context right away, which pairs with the unregister in
     * onDetachedFromRecyclerView.
     */
    public QuotationAdapter(Context context, ArrayList<Quotation> quotations, OnLoadMoreListener onLoadMoreListener) {
        this.context = context;
        this.quotations = quotations;
        IserverRequest = this;
        receiver = new MyBroadcastNotesReceiver();
        this.onLoadMoreListener = onLoadMoreListener;
        context.registerReceiver(receiver, new IntentFilter(MyBroadcastNotesReceiver.ACTION));
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        deliveryFee = pref.getString("deliveryFee_","");
        deliveryTax = pref.getString("deliveryTax_","");
    }

    // The list lets go of this adapter when it gets a new one or when its screen's view is
    // destroyed; the receiver goes with the adapter, and opening the screen again builds a new one.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null check together with the reset makes a second detach do nothing, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (receiver != null)
            context.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public QuotationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewInflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_item, parent, false);
        return new QuotationAdapter.ViewHolder(viewInflated);
    }

    @Override
    public void onBindViewHolder(final QuotationAdapter.ViewHolder holder, final int position) {
        // The field keeps the last non-null title from any row bound earlier, and the preference
        // is used only while it is still empty.
        if (this.quotations.get(position) != null && this.quotations.get(position).getInvoice_title() != null) {
            invoice_title = quotations.get(position).getInvoice_title();
        }
        // Holders are recycled, so the button is hidden first and shown again only for position 0.
        holder.btnConvrtBottom.setVisibility(View.GONE);
        if (position == 0) {
            holder.btnConvrtBottom.setVisibility(View.VISIBLE);
            // Starts a one-second polling loop that turns this button red once the first quote is
            // ten minutes old.
            repeatMethod(quotations.get(position).getCreatedAt(), holder);
        }

        if (TextUtils.isEmpty(invoice_title)) {
            invoice_title = pref.getString("invoice_title_", "");
        }
        if (quotations != null)
        {
            // a full page (10) may have more after it
            if (quotations.size() >= 10)
            {
                // This fires on every bind of the last row, so scrolling back to it asks again.
                if (position == getItemCount() - 1)
                {
                    {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        }
        customer = new CustomerDao(context).getCustomer();

        final Quotation quotation = quotations.get(position);
        // Notes are looked up by the quote's server id, so a row always shows what NotesDao holds
        // at the time of the bind.
        notesArrayList = new NotesDao(context).getNotesFromId(quotation.getServerId());
        chatMessageAdapter = new ChatMessageAdapter(notesArrayList, context);
        // The quote holds the list its chat shows, so a note sent from this row lands there.
        quotation.setNotesArrayList(notesArrayList);
        holder.lvMsg.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.lvMsg.setAdapter(chatMessageAdapter);
        // Scrolls to the newest note; an empty chat is skipped.
        if (notesArrayList.size() > 0)
            holder.lvMsg.smoothScrollToPosition(notesArrayList.size() - 1);
        Utils.setNestedScrolling(holder.lvMsg);

        // A recycled holder still has the address views of its previous quote, so they are removed
        // before the new ones are added.
        if (holder.llAddress.getChildCount() > 0) {
            holder.llAddress.removeAllViews();
        }

        if (quotation.getAddressArrayList() != null)
            for (int i = 0; i < quotation.getAddressArrayList().size(); i++) {
                if (quotation.getAddressArrayList().get(i) != null) {
                    Address address = quotation.getAddressArrayList().get(i);
                    View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preview_quote_address, null, false);
                    holder.llAddress.addView(view);
                    TextView tvDeliveryAddress = (TextView) holder.llAddress.getChildAt(i).findViewById(R.id.tv_delivery_address);
                    TextView tvPreviewAddress = (TextView) holder.llAddress.getChildAt(i).findViewById(R.id.tv_preview_address);
                    LinearLayout llFuelValues = (LinearLayout) holder.llAddress.getChildAt(i).findViewById(R.id.ll_fuel_values);
                    LinearLayout llFuelCost = (LinearLayout) holder.llAddress.getChildAt(i).findViewById(R.id.ll_fuel_cost);

                    // Addresses are labelled from 1, so the first one reads "Delivery Address 1:".
                    tvDeliveryAddress.setText("Delivery Address " + (i + 1) + ":");
                    if (address != null) {
                        Log.e("data", "data====" + address.getStreet() + ", " + address.getCity() + ", " + address.getState()
                                + ", " + address.getZip());
                        tvPreviewAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState()
                                + ", " + address.getZip());
                    }

                    if (llFuelValues.getChildCount() > 0) {
                        llFuelValues.removeAllViews();
                    }

                    // Each tank gets its own inflated line, with the quantity, cost, fee, quote
                    // and total worked out below.
                    for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                        final FuelTank fuelTank = address.getFuelTypesArrayList().get(j);
                        View view1 = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preview_quote_fuel_values, null, false);
                        llFuelValues.addView(view1);
                        final TextView tvFuelType = llFuelValues.getChildAt(j).findViewById(R.id.tv_fuel_type);
                        final TextView tvTankReading = llFuelValues.getChildAt(j).findViewById(R.id.tv_tank_reading);
                        final TextView tvTankSize = llFuelValues.getChildAt(j).findViewById(R.id.tv_tank_size);
                        final TextView tvCost = llFuelValues.getChildAt(j).findViewById(R.id.tv_cost);
                        final TextView tvFee = llFuelValues.getChildAt(j).findViewById(R.id.tv_fee);
                        final TextView tvQuote = llFuelValues.getChildAt(j).findViewById(R.id.tv_quote);
                        final TextView tvTotal = llFuelValues.getChildAt(j).findViewById(R.id.tv_total);

                        // A fuel type that is not found shows an empty name, and the empty name
                        // also sends the quantity down the 95% branch.
                        FuelTypes fuelTypes = new FuelTypeDao(context).getFuelTypes(fuelTank.getFuelTypeId());
                        tvFuelType.setText(fuelTypes != null ? fuelTypes.getName() : "");
                        tvTankSize.setText(fuelTank.getTankSize());

                        // Empty preferences count as zero, so the fee adds up to 0.0.
                        String sdelyFee = !TextUtils.isEmpty(deliveryFee)?deliveryFee:"0.0";
                        String sdelyTax = !TextUtils.isEmpty(deliveryTax)?deliveryTax:"0.0";

                        // Both may carry a dollar sign, as the order screens read them.
                        Float ddeliveryFee = Float.parseFloat(sdelyFee.replace("$", ""))+ Float.parseFloat(sdelyTax.replace("$", ""));
                        // For example, a fee of "$5.00" and a tax of "0.50" add up to 5.5. The
                        // shown text is parsed again later for the total, so it must stay a plain
                        // number.
                        tvFee.setText(Utils.roundOffTwoDecimalPlaces(ddeliveryFee) + "");

                        // Every non-digit character is removed, so a gauge of "45%" becomes "45",
                        // and a value with no digits falls back to 0.
                        String tankReading = fuelTank.getTankGauge().replaceAll("\\D+", "");
                        String tankSize = fuelTank.getTankSize().replaceAll("\\D+", "");
                        Float tankReadingg = !TextUtils.isEmpty(tankReading) ? Float.parseFloat(tankReading) : 0;
                        Float tankSizee = !TextUtils.isEmpty(tankSize) ? Float.parseFloat(tankSize) : 0;
                        // The literal string "null" stands for a missing price, fee or tax and is
                        // read as 0.0.
                        String sfuelTypePrice = fuelTank.getFuelTypePrice().equals("null") ? "0.0" : fuelTank.getFuelTypePrice();
                        Float fuelTypePrice = !TextUtils.isEmpty(sfuelTypePrice) ? Float.parseFloat(sfuelTypePrice) : 0;
                        String fscFee = fuelTank.getFee().equals("null") ? "0.0" : fuelTank.getFee();
                        Float fee = !TextUtils.isEmpty(fscFee) ? Float.parseFloat(fscFee) : 0;
                        String tax = fuelTank.getTax().equals("null") ? "0.0" : fuelTank.getTax();
                        if (TextUtils.isEmpty(tax)) {
                            tax = "0";
                        }
                        String eachQuantity;
                        // With "tank_reading" the gauge is a percentage that is turned into
                        // gallons to fill the tank; otherwise the reading is used as the quantity
                        // itself, as in "45.0".
                        if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading")) {
                            eachQuantity = getEachQuantity(fuelTypes != null ? fuelTypes.getName() : "", tankReadingg, tankSizee);
                        } else {
                            eachQuantity = tankReadingg + "";
                        }
                        tvTankReading.setText(eachQuantity);

                        // Cost is the quantity times (price plus fee), grossed up for tax. For
                        // example, 175 gallons at 2.00 plus 0.10 with a tax of "5%" gives 367.5 /
                        // 0.95 = 386.84.
                        Float a = fuelTypePrice + fee;
                        Float b = Float.parseFloat(eachQuantity) * a;
                        if(tax.contains("%")){
                            tax= tax.replace("%","");
                        }
                        // The tax is read as a percentage whether or not it carries a "%" sign.
                        Float c = b / (1 - Float.parseFloat(tax) / 100);
                        tvCost.setText("" + Utils.roundOffTwoDecimalPlaces(c));

                        // A missing quote or the string "null" leaves the inflated text as it is;
                        // an empty quote shows "$0.0".
                        if (quotation != null && quotation.getQuote() != null && !quotation.getQuote().equalsIgnoreCase("null")) {
                            String squote = quotation.getQuote();
                            String orderTotal = squote.length() > 0 ? "$" + Utils.roundOffTwoDecimalPlaces(Float.parseFloat(squote==null?"0":squote)) : "$0.0";
                            tvQuote.setText(orderTotal);
                        }
                        // The quote is read back from the view, so any text without a dollar sign
                        // counts as 0.0.
                        String squote = tvQuote.getText().toString().contains("$") ? tvQuote.getText().toString().replace("$", "") : "0.0";
                        Float quote = Float.parseFloat(squote);

                        // The total is the fee plus the quote, not the cost computed above. For
                        // example, 5.5 + 386.84 = 392.34.
                        Float total = Float.parseFloat(tvFee.getText().toString())+ quote;
                        tvTotal.setText( Utils.roundOffTwoDecimalPlaces(total) + "");
                    }
                }
            }

        // A negative server id is shown as "0".
        holder.tvOrderId.setText(quotation.getServerId() < 0 ? "0" : this.quotations.get(position).getServerId() + "");
        holder.tvCreatedAt.setText(Utils.setDateFormat(quotation.getCreatedAt()));
        holder.tvStatus.setText(quotation.getStatus());


        if (!quotation.getStatus().equalsIgnoreCase("closed")) {
            // A row recycled from a closed quote had its message field and send button turned off.
            holder.etMsg.setEnabled(true);
            holder.etMsg.setFocusableInTouchMode(true);
            holder.etMsg.setHint(R.string.lbl_type_message);
            holder.ivMsgSend.setEnabled(true);
            holder.etMsg.setBackground(context.getResources().getDrawable(R.drawable.msg_background));
            holder.ivMsgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A note sent from this screen gets employee id 0, which keeps it out of the
                    // count of staff notes that the convert button checks.
                    msg = holder.etMsg.getText().toString();
                    Notes notes = new Notes();
                    notes.setMessage(msg);
                    notes.setEmployeeId(0);
                    // The current time is written in UTC and then parsed back with the shorter
                    // pattern, which reads only the leading part. The UTC clock digits end up
                    // followed by 'Z'; the milliseconds are padded to six digits, so 14:05:30.123
                    // becomes T14:05:30.000123Z.
                    SimpleDateFormat originalFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy",
                            Locale.US);
                    SimpleDateFormat targetFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
                    originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = originalFormat.format(new Date());
                    Date rawDate = null;
                    try {
                        rawDate = targetFormat.parse(date);
                        Log.i(getClass().getName(), "formatted Date -->>" + date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If the parse failed, the local current time is formatted instead.
                    date = targetFormat.format(rawDate == null ? new Date() : rawDate);
                    notes.setCreatedAt(date);
                    // The note is added to the same list the chat adapter holds (set during bind),
                    // so it shows before the server replies.
                    quotation.getNotesArrayList().add(notes);
                    holder.lvMsg.getAdapter().notifyDataSetChanged();
                    holder.etMsg.getText().clear();
                    // This adapter is passed as the callback, so the reply goes to onReceived
                    // below.
                    new ServerRequest(QuotationAdapter.this.context, Constants.DOMAIN_URL + "api/v1/notes", ServerType.ServerRequestType.POST, getJsonRequestNotes(quotation, msg), IserverRequest, true).execute();
                }
            });
        } else {
            holder.etMsg.setEnabled(false);
            holder.etMsg.setFocusable(false);
            holder.etMsg.setBackground(context.getResources().getDrawable(R.drawable.msg_grey_background));
            holder.etMsg.setHint("");
            holder.ivMsgSend.setEnabled(false);
        }

        // The listener is set on every row, but the button is visible only at position 0.
        holder.btnConvrtBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Date dateobj = Calendar.getInstance().getTime();
                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm");
                String datenow = format.format(dateobj);
                String quotationdate = Utils.setDateFormat(quotation.getCreatedAt());

                try {
                    Date d1 = sdf.parse(datenow);
                    Date d2 = sdf.parse(quotationdate);

                    long difference = d1.getTime() - d2.getTime();
                    // Both times are cut to whole minutes, so a quote created at 10:00:59 counts
                    // as expired at 10:10:00, after only 9 minutes 1 second.
                    if (difference >= 10 * 60 * 1000) {
                        holder.btnConvrtBottom.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_from_tank_pick_up_red));
                        Utils.showToast(context, context.getString(R.string.please_get_a_new_quote));
                    } else {
                        // Only notes with an employee id above 0 are counted, so the customer's
                        // own messages never enable converting.
                        ArrayList<Notes> notesArrayList = new ArrayList<>();
                        notesArrayList = new NotesDao(context).getNotesFromId(quotation.getServerId());
                        int cntar = 0;
                        for (int i = 0; i < notesArrayList.size(); i++) {
                            if (notesArrayList.get(i).getEmployeeId() > 0) {
                                cntar++;
                            }
                        }

                        if (cntar > 0) {
                            // The dialog is built with the context and this quote once at least
                            // one staff note is stored.
                            InstructionPaymentOrderDialog instructionPaymentOrderDialog = new InstructionPaymentOrderDialog(context, quotation);

                        } else {
                            Utils.showToast(context, context.getString(R.string.fetching_price_please_wait));
                        }

                    }


                } catch (ParseException e) {
                    Log.e("Exception", e.getLocalizedMessage());
                    Log.e("difference", "==>differenec on click==>" + e.getMessage());
                }

            }
        });


    }

    /**
     * Every second it compares the current minute with the creation minute. Once ten minutes have
     * passed it colours the button red, shows a toast and stops rescheduling. A creation time that
     * Utils.setDateFormat does not produce in the MM-dd-yy HH:mm pattern throws a ParseException,
     * which is logged and also ends the loop.
     */
    private void repeatMethod(final String createdAt, final ViewHolder holder) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Date dateobj = Calendar.getInstance().getTime();
                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm");
                String datenow = format.format(dateobj);

                String firstQuote = Utils.setDateFormat(createdAt);

                try {
                    Date d1 = sdf.parse(datenow);
                    Date d2 = sdf.parse(firstQuote);

                    long difference = d1.getTime() - d2.getTime();
                    if (difference >= 10 * 60 * 1000) {
                        holder.btnConvrtBottom.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_from_tank_pick_up_red));
                        Utils.showToast(context, context.getString(R.string.please_get_a_new_quote));
                    } else {
                        // Schedules the next check one second later on the same handler.
                        repeatMethod(createdAt, holder);
                    }
                } catch (ParseException e) {
                    Log.e("Exception", e.getLocalizedMessage());
                    Log.e("difference", "==>differenec on click==>" + e.getMessage());
                }
            }
        }, 1 * 1000);
    }

    /**
     * The quote is serialized with Gson under Utils.QUOTE_DATA, so DeliveryFrag receives it as
     * JSON text in its arguments.
     */
    private void createOrder(Quotation quotation) {
        Bundle bundle = new Bundle();
        bundle.putString(Utils.QUOTE_DATA, new Gson().toJson(quotation));
        DeliveryFrag deliveryFrag = new DeliveryFrag();
        deliveryFrag.setArguments(bundle);
        Utils.navigateFragNullBackStack((FragmentActivity) context, deliveryFrag);
    }


    @Override
    public int getItemCount() {
        return quotations.size();
    }

    @Override
    public void onReceived(String result) {
        // Parsing.getSingleNotes is given the reply and the context, and then every row is
        // rebound, which reloads its notes from NotesDao. A reply that is not JSON is printed and
        // causes no rebind.
        try {
            Parsing.getSingleNotes(new JSONObject(result), context);
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views of R.layout.quote_item so that binding does no lookups in the row itself.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderId;
        TextView tvCreatedAt;
        TextView tvStatus;
        ImageView ivShowNotes;
        LinearLayout llNotes;
        LinearLayout llShowNotes;
        LinearLayout llAddress;
        EditText etMsg;
        ImageView ivMsgSend;
        RecyclerView lvMsg;
        Button btnConvrtBottom;

        public ViewHolder(View view) {
            super(view);
            tvOrderId = (TextView) view.findViewById(R.id.tv_quote_id);
            tvCreatedAt = (TextView) view.findViewById(R.id.tv_created_at);
            tvStatus = (TextView) view.findViewById(R.id.tv_quote_status);
            etMsg = (EditText) view.findViewById(R.id.et_message);
            ivMsgSend = (ImageView) view.findViewById(R.id.iv_message_send);
            lvMsg = (RecyclerView) view.findViewById(R.id.lv_chat);
            ivShowNotes = (ImageView) view.findViewById(R.id.iv_show_notes);
            llNotes = (LinearLayout) view.findViewById(R.id.ll_notes);
            llShowNotes = (LinearLayout) view.findViewById(R.id.ll_show_notes);
            llAddress = (LinearLayout) view.findViewById(R.id.ll_fuel_from_address_list_quote);
            btnConvrtBottom = (Button) view.findViewById(R.id.btn_convert_order_1);

        }
    }

    /**
     * Inner class, so it can call notifyDataSetChanged on this adapter.
     */
    public class MyBroadcastNotesReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_NOTES";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The senders must put the notes in a parcelable list under the key "notes".
            ArrayList<Notes> data = intent.getParcelableArrayListExtra("notes");
            // Each row shows the stored notes of its own quote, so the notes are stored and every
            // row is bound again.
            for (Notes notes : data) {
                new NotesDao(context).insertNotes(notes);
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Builds a body with device_id, order_propane set to true, and a nested note holding
     * customer_id, commentable_id (the quote's server id), the message and commentable_type
     * "Quote". Returns null if building the JSON throws.
     */
    private JSONObject getJsonRequestNotes(Quotation quotation, String msg) {
        try {
            SharedPreferences prefs = this.context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject parentObj = new JSONObject();
            JSONObject jsonNotes = new JSONObject();
            jsonNotes.put("customer_id", customer != null ? customer.getId() : 0);
            jsonNotes.put("commentable_id", quotation.getServerId());
            jsonNotes.put("message", msg);
            jsonNotes.put("commentable_type", "Quote");
            // The device id comes from the GCM_PREF preferences, and an empty string is sent if it
            // is missing.
            parentObj.put("device_id", prefs.getString(Constants.DEVICE_ID, ""));
            parentObj.put("order_propane", true);
            parentObj.put("note", jsonNotes);
            return parentObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Quantity needed to fill the tank: propane up to 80%, other fuels up to 95%
    private String getEachQuantity(String fuelType, float tankReading, float tankSize) {
        String eachQuantity;
        // Any name that contains "propane", in any letter case, counts as propane.
        if (fuelType != null && !TextUtils.isEmpty(fuelType)
                && fuelType.toLowerCase().contains("propane")) {
            // For example, a propane tank at 45% with a size of 500 needs (80 − 45) × 500 / 100 =
            // 175.0, while another fuel at 20% with a size of 275 needs (95 − 20) × 275 / 100 =
            // 206.25. A reading above the limit gives a negative quantity.
            eachQuantity = String.valueOf((80 - tankReading) * tankSize / 100);
        } else {
            eachQuantity = String.valueOf((95 - tankReading) * tankSize / 100);
        }
        return eachQuantity;
    }
}
