/*
 * Chat screen for the notes of one order delivery, whose id arrives as "serviceid" in the fragment
 * arguments. Stored notes for that id fill notesArrayList, which the ChatMessageAdapter shows.
 * Sending a message appends a local note at once and posts it to api/v1/notes. A broadcast with
 * action ACTION_NOTES replaces the list's contents with the notes it carries. Each change edits
 * the one list object the adapter holds and then calls notifyDataSetChanged.
 */
package com.welnelor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.ChatMessageAdapter;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ConversationScreen extends Fragment implements IServerRequest {

    RecyclerView lvMsg;
    ImageView ivMsgSend;
    EditText etMsg;
    private String msg;
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * Set by setadapter and shared with the adapter, so code must change it in place instead of
     * assigning a new list.
     */
    private ArrayList<Notes> notesArrayList = null;
    private Customer customer = null;
    private int serviceid;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it updates the list only
     * while the view exists.
     */
    private BroadcastReceiver receiver;
    private IServerRequest IserverRequest;
    String orderDry;
    private ArrayList<OrderDelivery> orderDeliveries;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_conversation_screen, container, false);
        lvMsg = (RecyclerView) view.findViewById(R.id.lv_chat);
        ivMsgSend = (ImageView) view.findViewById(R.id.iv_message_send);
        etMsg = (EditText) view.findViewById(R.id.et_message);

        customer = new CustomerDao(getActivity()).getCustomer();
        receiver = new MyBroadcastReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter(
                MyBroadcastReceiver.ACTION));

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Defaults to 0 when the key is absent; setadapter below reads it, so it must be set
            // first.
            serviceid = bundle.getInt("serviceid");
            orderDry=bundle.getString("orderDelivery");

            Log.e("value", "value=========" + serviceid);
            Log.e("orderDelivery", "orderDelivery=========" + orderDry);
        }

        setadapter();
        IserverRequest = this;
        ivMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg = etMsg.getText().toString().trim();
                // The trimmed text is sent, so "  hi " goes out as "hi", and a message of only
                // spaces sends nothing.
                if (msg.length() > 0) {
                    // Shown at once, as the order list's chat does; the server's copy is stored
                    // in onReceived.
                    Notes notes = new Notes();
                    notes.setMessage(msg);
                    // The local note carries only the text and the current time formatted with
                    // Utils.sdfWebFormat.
                    notes.setCreatedAt(Utils.sdfWebFormat.format(new Date()));
                    notesArrayList.add(notes);
                    chatMessageAdapter.notifyDataSetChanged();
                    etMsg.getText().clear();
                    // The body is built from the msg field, which still holds the trimmed text
                    // after the input box is cleared.
                    new ServerRequest(getActivity(), Constants.DOMAIN_URL + "api/v1/notes", ServerType.ServerRequestType.POST, getJsonRequestNotes(null, msg), IserverRequest, true).execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by onCreateView when the screen is shown again.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Builds the request that sends a note for this order delivery to the server.
     */
    private JSONObject getJsonRequestNotes(OrderDelivery order, String msg) {
        JSONObject jsonRequest;
        try {
            SharedPreferences gcmPreferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            jsonRequest = new JSONObject();
            JSONObject noteRequest = new JSONObject();
            // customer_id is 0 when no customer is stored; commentable_id is the serviceid from
            // the arguments.
            noteRequest.put("customer_id", customer != null ? customer.getId() : 0);
            noteRequest.put("commentable_id", serviceid);
            noteRequest.put("message", msg);
            noteRequest.put("commentable_type", "OrderDelivery");
            // The device id comes from the GCM preferences and is empty when none is saved.
            jsonRequest.put("device_id", gcmPreferences.getString(Constants.DEVICE_ID, ""));
            jsonRequest.put("order_propane", true);
            jsonRequest.put("note", noteRequest);

            return jsonRequest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws; the caller then receives null.
        return null;
    }

    private void setadapter() {
        NotesDao notesDao = new NotesDao(getActivity());
        notesArrayList = notesDao.getNotesFromId(serviceid);
        chatMessageAdapter = new ChatMessageAdapter(notesArrayList, getActivity());
        lvMsg.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        lvMsg.setAdapter(chatMessageAdapter);
        // Nested scrolling is set only when at least one stored note exists.
        if (notesArrayList.size() > 0) {
            Utils.setNestedScrolling(lvMsg);
        }
    }

    @Override
    public void onReceived(String result) {
        try {
            /*------------When Notes SuccessFully Send--------------*/
            JSONObject jsonRoot = new JSONObject(result);
            Parsing.getSingleNotes(jsonRoot, getActivity());
            // Redraws the shared list after the reply is handed to Parsing.getSingleNotes; a reply
            // that isn't a JSON object is printed and the list is left alone.
            chatMessageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*----------Replaces the shown notes with the broadcast list--------------*/
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_NOTES";

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Notes> notesArrayList = intent
                    .getParcelableArrayListExtra("notes");

            // Clears and refills the same list instead of assigning a new one, so the adapter
            // keeps showing it.
            if (ConversationScreen.this.notesArrayList != null && ConversationScreen.this.notesArrayList.size() > 0)
                ConversationScreen.this.notesArrayList.clear();

            ConversationScreen.this.notesArrayList.addAll(notesArrayList);
            chatMessageAdapter.notifyDataSetChanged();
        }
    }
}
