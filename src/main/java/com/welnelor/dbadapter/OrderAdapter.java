/*
 * Shows a customer's order deliveries as a list, one row per order, and lets the customer post
 * notes on an order. Each bind fills the order id, the delivery addresses and the payment details,
 * then colours a four-step progress track by status and attaches a chat list of the order's notes.
 * Sending a note adds it to the screen, then POSTs it; the adapter is its own server callback, and
 * onReceived parses the reply and redraws every row. A broadcast receiver, registered in the
 * constructor and removed on detach, pushes new notes into the chat list. Several fields are
 * reassigned on every bind, so they hold whichever row was bound last.
 */
package com.welnelor.dbadapter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Activity.InvioceOrderFrag;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> implements IServerRequest {
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private String invoice_title;
    private Context context;
    private ArrayList<OrderDelivery> orderDeliveries;
    /**
     * Always this adapter. The click listener uses it for the callback, because inside the
     * anonymous listener `this` is the listener.
     */
    private IServerRequest IserverRequest;
    /**
     * Reloaded on every bind. getJsonRequestNotes sends its id as customer_id, or 0 when there is
     * no customer.
     */
    private Customer customer = null;
    private BroadcastReceiver receiver;
    /**
     * Notes of the most recently bound row. The broadcast receiver refills this same list.
     */
    private ArrayList<Notes> notesArrayList;
    /**
     * Holds the typed text so it survives the field being cleared before the request is built.
     */
    private String msg;
    private ProgressDialog dialog;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Chat adapter of the most recently bound row. Both the send button and the receiver notify
     * this instance.
     */
    private ChatMessageAdapter chatMessageAdapter;
    private SharedPreferences sPref;

    public OrderAdapter(Context context, ArrayList<OrderDelivery> orderDeliveries, OnLoadMoreListener onLoadMoreListener) {
        this.context = context;
        this.orderDeliveries = orderDeliveries;
        // The adapter registers itself as the server callback, so note replies arrive in
        // onReceived.
        IserverRequest = this;
        receiver = new MyBroadcastNotesReceiver();
        this.onLoadMoreListener = onLoadMoreListener;
        // From API 33 a receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(MyBroadcastNotesReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(MyBroadcastNotesReceiver.ACTION));
        }

    }

    // The list lets go of this adapter when it gets a new one or when its screen's view is
    // destroyed; the receiver goes with the adapter, and opening the screen again builds a new one.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null check and the reset below make a second detach do nothing. Unregistering a
        // receiver that is no longer registered throws IllegalArgumentException.
        if (receiver != null)
            context.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        invoice_title = sPerfs.getString("invoice_title_", "");

        setTitleInvoice(holder);
        // Asks for the next page whenever the last row is bound. Rebinds caused by onReceived or
        // by the receiver call it again if that row is bound.
        if (position == getItemCount() - 1) {
            onLoadMoreListener.onLoadMore();
        }

        customer = new CustomerDao(context).getCustomer();
        final OrderDelivery orderDelivery = orderDeliveries.get(position);
        // Notes are read from local storage by the order's server id on every bind, so a rebind
        // shows whatever has been stored since.
        notesArrayList = new NotesDao(context).getNotesFromId(orderDelivery.getServerId());
        dialog = new ProgressDialog(context);
        holder.llNotes.setVisibility(View.VISIBLE);
        chatMessageAdapter = new ChatMessageAdapter(notesArrayList, context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.lvMsg.setLayoutManager(linearLayoutManager);
        holder.lvMsg.setAdapter(chatMessageAdapter);
        // Jumps to the newest note. An empty list is skipped, since position -1 is not valid.
        if (notesArrayList.size() > 0)
            holder.lvMsg.smoothScrollToPosition(notesArrayList.size() - 1);
        Utils.setNestedScrolling(holder.lvMsg);

        // A negative server id shows as "0". For example, -5 gives "0" and 42 gives "42".
        holder.tvOrderId.setText(orderDeliveries.get(position).getServerId() < 0 ? "0" : orderDeliveries.get(position).getServerId() + "");
        // Rows are recycled, so address views left from the previous order must be removed before
        // this order's are added.
        if (holder.llAddress.getChildCount() > 0) {
            holder.llAddress.removeAllViews();
        }
        // Labels use i+1, so a null entry leaves a gap. For example, entries [A, null, C] give
        // "Delivery Address 1:" and "Delivery Address 3:".
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {

            if (orderDelivery.getAddressArrayList().get(i) != null) {
                final Address address = orderDelivery.getAddressArrayList().get(i);
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The address view is inflated without a parent and then attached. Its fields are
                // looked up in it below, since a skipped null entry leaves fewer views than i.
                View v = vi.inflate(R.layout.preview_fuel_tank_from_address, null, false);
                holder.llAddress.addView(v);

                TextView tvDeliveryAddress = (TextView) v.findViewById(R.id.tv_delivery_address);
                TextView tvPreviewAddress = (TextView) v.findViewById(R.id.tv_preview_address);
                LinearLayout ll_preview_tank_fuel = (LinearLayout) v.findViewById(R.id.ll_preview_tank_fuel);
                LinearLayout ll_main_fuel_header_order = (LinearLayout) v.findViewById(R.id.ll_main_fuel_header);
                ll_main_fuel_header_order.setVisibility(View.GONE);
                tvDeliveryAddress.setText("Delivery Address "+(i+1)+":");

                if (address != null) {
                    Log.e("data", "data====" + address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
                    tvPreviewAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
                }
            }
        }
        String paymentType = orderDelivery.getPaymentType();
        // Server payment names are renamed for display, ignoring case. "Billed in the Office"
        // shows as "Invoice Me" and "Cash" as "Pay Driver". Any other value is shown unchanged.
        if (paymentType.equalsIgnoreCase("Billed in the Office")) {
            paymentType = "Invoice Me";
        } else if (paymentType.equalsIgnoreCase("Cash")) {
            paymentType = "Pay Driver";
        }
        holder.tvPaymentType.setText(paymentType);
        holder.tvPaymentStatus.setText(orderDelivery.getPaymentStatus());
        holder.tvCreatedAt.setText(Utils.setDateFormat(orderDelivery.getCreatedAt()));

        // Every step is reset to grey first, because a recycled holder may still carry a later
        // step's colours from another order.
        setByDefaultView(holder);

        final Resources resource = context.getResources();
        // The grey colour resource is used as a drawable and tinted with bulk_color. All coloured
        // connector lines in the branches below share this one instance.
        final Drawable yellowLine = resource.getDrawable(R.color.grey);
        yellowLine.setColorFilter(resource.getColor(R.color.bulk_color), PorterDuff.Mode.SRC_IN);

        // The message field, its hint, the send button and the background are restored on every
        // bind because the Delivered branch turns them off and greys the field.
        holder.etMsg.setEnabled(true);
        holder.etMsg.setFocusableInTouchMode(true);
        holder.etMsg.setHint(R.string.lbl_type_message);
        holder.ivMsgSend.setEnabled(true);
        holder.etMsg.setBackground(context.getResources().getDrawable(R.drawable.msg_background));
        // Status matching ignores case. Open colours step one. Confirmed colours steps one and two
        // plus the line between them. Scheduled colours steps one to three, and Delivered all four
        // steps and locks the message input. Any other status leaves every step grey.
        if (orderDelivery.getStatus().equalsIgnoreCase("Open")) {
            holder.ivProcessingOne.setColorFilter(holder.ivProcessingOne.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.tvProcessingOne.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvProcessingDateOne.setVisibility(View.VISIBLE);
            holder.tvProcessingDateOne.setText(Utils.setDateFormat(orderDelivery.getUpdatedAt()));
        } else if (orderDelivery.getStatus().equalsIgnoreCase("Confirmed")) {
            holder.ivProcessingOne.setColorFilter(holder.ivProcessingOne.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.vwProcessingOne.setBackgroundDrawable(yellowLine);
            holder.tvProcessingOne.setTextColor(context.getResources().getColor(R.color.black));

            holder.ivProcessingTwo.setColorFilter(holder.ivProcessingTwo.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.tvProcessingTwo.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvProcessingDateTwo.setVisibility(View.VISIBLE);
            holder.tvProcessingDateTwo.setText(Utils.setDateFormat(orderDelivery.getUpdatedAt()));
        } else if (orderDelivery.getStatus().equalsIgnoreCase("Scheduled")) {
            holder.ivProcessingOne.setColorFilter(holder.ivProcessingOne.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.vwProcessingOne.setBackgroundDrawable(yellowLine);
            holder.tvProcessingOne.setTextColor(context.getResources().getColor(R.color.black));

            holder.ivProcessingTwo.setColorFilter(holder.ivProcessingTwo.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.vwProcessingTwo.setBackgroundDrawable(yellowLine);
            holder.tvProcessingTwo.setTextColor(context.getResources().getColor(R.color.black));

            holder.ivProcessingThree.setColorFilter(holder.ivProcessingThree.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.tvProcessingThree.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvProcessingDateThree.setVisibility(View.VISIBLE);
            holder.tvProcessingDateThree.setText(Utils.setDateFormat(orderDelivery.getUpdatedAt()));
        } else if (orderDelivery.getStatus().equalsIgnoreCase("Delivered")) {
            holder.ivProcessingOne.setColorFilter(holder.ivProcessingOne.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.vwProcessingOne.setBackgroundDrawable(yellowLine);
            holder.tvProcessingOne.setTextColor(context.getResources().getColor(R.color.black));

            holder.ivProcessingTwo.setColorFilter(holder.ivProcessingTwo.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.vwProcessingTwo.setBackgroundDrawable(yellowLine);
            holder.tvProcessingTwo.setTextColor(context.getResources().getColor(R.color.black));

            holder.ivProcessingThree.setColorFilter(holder.ivProcessingThree.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.vwProcessingThree.setBackgroundDrawable(yellowLine);
            holder.tvProcessingThree.setTextColor(context.getResources().getColor(R.color.black));

            holder.ivProcessingFour.setColorFilter(holder.ivProcessingFour.getContext().getResources().getColor(R.color.bulk_color), PorterDuff.Mode.SRC_ATOP);
            holder.tvProcessingFour.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvProcessingDateFour.setVisibility(View.VISIBLE);
            holder.tvProcessingDateFour.setText(Utils.setDateFormat(orderDelivery.getUpdatedAt()));
            holder.etMsg.setEnabled(false);
            holder.etMsg.setFocusable(false);
            holder.etMsg.setBackground(context.getResources().getDrawable(R.drawable.msg_grey_background));
            holder.etMsg.setHint("");
            holder.ivMsgSend.setEnabled(false);
        }


        // The listener is replaced on each bind, so it captures this row's holder and order, not
        // those of the view's earlier order.
        holder.ivMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                msg = holder.etMsg.getText().toString();
                Notes notes = new Notes();
                notes.setMessage(msg);
                notes.setEmployeeId(0);
                // df writes the current time in UTC, followed by the zone name and year. parser
                // then reads only the leading part and ignores the trailing text.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy", Locale.US);
                // parser keeps the device zone. Reading UTC clock text in it and formatting back
                // in it gives the UTC clock time with a literal Z. For example, 14:05:09.123 UTC
                // becomes T14:05:09.000123Z.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String stringDate = df.format(new Date());
                Date date = null;
                try {
                    date = parser.parse(stringDate);
                    Log.i(getClass().getName(), "formatted Date -->>" + stringDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing failed, the current time is formatted in the device zone instead.
                notes.setCreatedAt(parser.format(date == null ? new Date() : date));
                // The new note goes into the order's own notes list before the server replies. The
                // chat adapter of the last bound row is then asked to redraw.
                orderDelivery.getNotesArrayList().add(notes);
                chatMessageAdapter.notifyDataSetChanged();
                // The field is cleared only after the text was copied into msg, which the request
                // below uses.
                holder.etMsg.getText().clear();

                Log.e("orderDelivery44", "orderDelivery=========" + String.valueOf(orderDelivery));
                // POSTs to the notes endpoint with this adapter as callback. If building the JSON
                // fails, getJsonRequestNotes returns null and that null is passed on.
                new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/notes", ServerType.ServerRequestType.POST, getJsonRequestNotes(orderDelivery, msg), IserverRequest, true).execute();
            }
        });

        // Opens the order details screen with the whole order serialised by Gson and a flag
        // marking it as opened from an order row. The context must be a FragmentActivity, or the
        // cast throws ClassCastException.
        holder.btnSeeInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvioceOrderFrag invioceOrderFrag = new InvioceOrderFrag();
                Bundle bundle = new Bundle();
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
                bundle.putBoolean(Utils.IS_ORDER_CLICK_ITEM, true);
                invioceOrderFrag.setArguments(bundle);
                Utils.navigateFrag((FragmentActivity) context, invioceOrderFrag);
            }
        });

    }


    @Override
    public int getItemCount() {
        return orderDeliveries.size();
    }

    /**
     * Looks up every view of one row once, when the row is inflated. The four step icons and
     * labels are joined by three connector lines, vwProcessingOne to vwProcessingThree, which lie
     * between steps one and four.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderId;
        TextView tv_message;
        TextView tvCreatedAt;
        TextView tvPaymentType;
        LinearLayout llAddress;
        ImageView ivProcessingOne;
        ImageView ivProcessingTwo;
        ImageView ivProcessingThree;
        ImageView ivProcessingFour;
        View vwProcessingOne;
        View vwProcessingTwo;
        View vwProcessingThree;
        TextView tvProcessingOne;
        TextView tvProcessingTwo;
        TextView tvProcessingThree;
        TextView tvProcessingFour;
        TextView tvProcessingDateOne;
        TextView tvProcessingDateTwo;
        TextView tvProcessingDateThree;
        TextView tvProcessingDateFour;
        Button btnSeeInvoice;
        EditText etMsg;
        ImageView ivMsgSend;
        RecyclerView lvMsg;
        ImageView ivShowNotes;
        LinearLayout llNotes;
        LinearLayout llShowNotes;
        TextView tvPaymentStatus;


        public ViewHolder(View itemView) {
            super(itemView);
            tvOrderId = (TextView) itemView.findViewById(R.id.tv_order_id);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tvCreatedAt = (TextView) itemView.findViewById(R.id.tv_created_at);
            tvPaymentType = (TextView) itemView.findViewById(R.id.tv_payment_type);
            llAddress = (LinearLayout) itemView.findViewById(R.id.ll_fuel_from_address_list_order);
            ivProcessingOne = (ImageView) itemView.findViewById(R.id.iv_processing_one);
            ivProcessingTwo = (ImageView) itemView.findViewById(R.id.iv_processing_two);
            ivProcessingThree = (ImageView) itemView.findViewById(R.id.iv_processing_three);
            ivProcessingFour = (ImageView) itemView.findViewById(R.id.iv_processing_four);
            vwProcessingOne = itemView.findViewById(R.id.vw_processing_one);
            vwProcessingTwo = itemView.findViewById(R.id.vw_processing_two);
            vwProcessingThree = itemView.findViewById(R.id.vw_processing_three);
            tvProcessingOne = (TextView) itemView.findViewById(R.id.tv_processing_one);
            tvProcessingTwo = (TextView) itemView.findViewById(R.id.tv_processing_two);
            tvProcessingThree = (TextView) itemView.findViewById(R.id.tv_processing_three);
            tvProcessingFour = (TextView) itemView.findViewById(R.id.tv_processing_four);
            tvProcessingDateOne = (TextView) itemView.findViewById(R.id.tv_processing_date_one);
            tvProcessingDateTwo = (TextView) itemView.findViewById(R.id.tv_processing_date_two);
            tvProcessingDateThree = (TextView) itemView.findViewById(R.id.tv_processing_date_three);
            tvProcessingDateFour = (TextView) itemView.findViewById(R.id.tv_processing_date_four);
            btnSeeInvoice = (Button) itemView.findViewById(R.id.btn_see_invoice);
            etMsg = (EditText) itemView.findViewById(R.id.et_message);
            ivMsgSend = (ImageView) itemView.findViewById(R.id.iv_message_send);
            lvMsg = (RecyclerView) itemView.findViewById(R.id.lv_chat);
            ivShowNotes = (ImageView) itemView.findViewById(R.id.iv_show_notes);
            llNotes = (LinearLayout) itemView.findViewById(R.id.ll_notes);
            llShowNotes = (LinearLayout) itemView.findViewById(R.id.ll_show_notes);
            tvPaymentStatus = (TextView) itemView.findViewById(R.id.tv_payment_status);


        }
    }

    /**
     * The button text is always the order details string from resources.
     */
    private void setTitleInvoice(ViewHolder holder) {
        holder.btnSeeInvoice.setText(context.getString(R.string.order_details));

    }

    /**
     * Builds a body of the form {device_id, order_propane: true, note: {customer_id,
     * commentable_id, message, commentable_type: "OrderDelivery"}}. The device id comes from the
     * GCM preferences, or is empty when unset. Any exception while building returns null.
     */
    private JSONObject getJsonRequestNotes(OrderDelivery orderDelivery, String message) {
        JSONObject data;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            data = new JSONObject();
            JSONObject note = new JSONObject();
            note.put("customer_id", customer != null ? customer.getId() : 0);
            // The order's server id links the note to this order on the server.
            note.put("commentable_id", orderDelivery.getServerId());
            note.put("message", message);
            note.put("commentable_type", "OrderDelivery");

            data.put("device_id", sharedPreferences.getString(Constants.DEVICE_ID, ""));
            data.put("order_propane", true);
            data.put("note", note);

            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns a row to its starting look: all four dates hidden but keeping their space, and
     * icons, labels and connector lines in grey. The three lines share one grey drawable instance.
     */
    private void setByDefaultView(ViewHolder holder) {
        holder.tvProcessingDateOne.setVisibility(View.INVISIBLE);
        holder.tvProcessingDateTwo.setVisibility(View.INVISIBLE);
        holder.tvProcessingDateThree.setVisibility(View.INVISIBLE);
        holder.tvProcessingDateFour.setVisibility(View.INVISIBLE);

        Resources resource = context.getResources();
        Drawable yellowLine = resource.getDrawable(R.color.grey);
        yellowLine.setColorFilter(resource.getColor(R.color.grey), PorterDuff.Mode.SRC_IN);

        holder.ivProcessingOne.setColorFilter(holder.ivProcessingOne.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        holder.vwProcessingOne.setBackgroundDrawable(yellowLine);
        holder.tvProcessingOne.setTextColor(context.getResources().getColor(R.color.grey));

        holder.ivProcessingTwo.setColorFilter(holder.ivProcessingTwo.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        holder.vwProcessingTwo.setBackgroundDrawable(yellowLine);
        holder.tvProcessingTwo.setTextColor(context.getResources().getColor(R.color.grey));

        holder.ivProcessingThree.setColorFilter(holder.ivProcessingThree.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        holder.vwProcessingThree.setBackgroundDrawable(yellowLine);
        holder.tvProcessingThree.setTextColor(context.getResources().getColor(R.color.grey));

        holder.ivProcessingFour.setColorFilter(holder.ivProcessingFour.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        holder.tvProcessingFour.setTextColor(context.getResources().getColor(R.color.grey));

    }


    /**
     * Called with the reply to the note POST. The JSON is handed to Parsing.getSingleNotes, and
     * every row is then rebound, reloading its notes from local storage. A malformed reply is only
     * printed, and nothing is redrawn.
     */
    @Override
    public void onReceived(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Parsing.getSingleNotes(jsonObject, context);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner class, so it reads and changes the adapter's fields directly.
     */
    public class MyBroadcastNotesReceiver extends BroadcastReceiver {
        /**
         * Senders must broadcast this exact action string, or the filter in the constructor will
         * not match.
         */
        public static final String ACTION = "com.example.ACTION_NOTES";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the Parcelable notes list from the intent. A missing or empty list is ignored.
            ArrayList<Notes> arrayList = intent.getParcelableArrayListExtra("notes");
            if (arrayList == null || arrayList.isEmpty()) {
                return;
            }
            Notes objNotes = arrayList.get(arrayList.size() - 1);
            // Replaces the contents of the last bound row's note list instead of assigning a new
            // list, so its chat adapter, which holds the same list, sees the change.
            if (notesArrayList != null) {
                if (notesArrayList.size() > 0) {
                    notesArrayList.clear();
                }
                notesArrayList.addAll(arrayList);
                chatMessageAdapter.notifyDataSetChanged();
            }
            // Marks each row as changed, so every row rebinds and reloads its notes. This also
            // triggers the load-more check on the last row.
            for (int i = 0; i < orderDeliveries.size(); i++) {
                notifyItemChanged(i);
            }
        }
    }
}
