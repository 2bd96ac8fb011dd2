/*
 * Shows a customer's saved payment cards as a radio-button list where a tap selects a card and a
 * delete icon removes it on the server. Each bind masks the card token to its last four digits and
 * asks the hosting CreditCardFrag to refresh its account id from the current selection flags.
 * Deleting first asks for confirmation, stores the row index in dltId and sends a DELETE request
 * whose reply returns to this adapter's onReceived. A reply of "Profile Deleted" drops that row,
 * and the fragment then shows either the remaining list or its empty-card view.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.welnelor.Activity.CreditCardFrag;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.CardDetail;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own server callback, so the outcome of every remove-card request is handled in
 * onReceived.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder>implements IServerRequest {
    private ArrayList<CardDetail> cardDetails;
    private Context context;
    private Fragment fragment;
    private int custId;
    /**
     * Points at this adapter, set in the constructor, so each ServerRequest reports back to
     * onReceived.
     */
    private IServerRequest iServerRequest;
    /**
     * Index of the row whose removal is pending; it is written when the user confirms and read
     * when the reply arrives.
     */
    private int dltId;
    /**
     * When true, each bound radio button has its check indicator removed, so rows show only their
     * text.
     */
    private boolean isDrawOpen;

    public CardAdapter(Context applicationContext, ArrayList<CardDetail> cardDetails, Fragment creditCardFrag, int customid, boolean drawerOpen) {
        this.context=applicationContext;
        this.cardDetails=cardDetails;
        this.fragment=creditCardFrag;
        this.custId=customid;
        this.iServerRequest=this;
        this.isDrawOpen =drawerOpen;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout,parent,false);
        return new CardViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {

        if(isDrawOpen){
            holder.rbPaymentInformation.setButtonDrawable(null);
        }
        // This raw token is replaced straight away by the masked text from
        // SetTitleButtonInformation.
        holder.rbPaymentInformation.setText(cardDetails.get(position).getToken());
        SetTitleButtonInformation(position,holder);

        holder.rbPaymentInformation.setChecked(cardDetails.get(position).getIsSelect());
        ((CreditCardFrag)fragment).setAccountid();
        holder.rbPaymentInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows sharing the tapped row's account id have their flag flipped and all other
                // rows are cleared, which leaves one account selected or none.
                for(CardDetail cardDetail:cardDetails){
                    if(cardDetail.getAccountId().equalsIgnoreCase(cardDetails.get(position).getAccountId())){
                        cardDetail.setIsSelect(!cardDetails.get(position).getIsSelect());
                    }else{
                        cardDetail.setIsSelect(false);
                    }
                    notifyDataSetChanged();
                }
                ((CreditCardFrag)fragment).setAccountid();

            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(R.string.want_delete))
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is kept because onReceived has no other way to know
                                // which row the server deleted.
                                dltId=position;
                                String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/payments/remove_card";
                                // The adapter sits in the iServerRequest field, so the DELETE
                                // reply comes back to onReceived.
                                new ServerRequest(context, url, ServerType.ServerRequestType.DELETE, getJsonRequestRemoveCard(cardDetails.get(position)), iServerRequest, true)
                                        .execute();
                            }
                        })
                        .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }
    /**
     * Builds {"device_id", "customer_id", "payment_history": {"profileid", "acctid"}} for the
     * remove-card call; device_id is "" when GCM_PREF holds none, and any exception returns null.
     */
    private JSONObject getJsonRequestRemoveCard(CardDetail cardDetail)
    {
        try
        {
            SharedPreferences pref = context.getSharedPreferences(Constants.GCM_PREF,Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            JSONObject paymentObj = new JSONObject();
            paymentObj.put("profileid",cardDetail.getProfieId());
            paymentObj.put("acctid",cardDetail.getAccountId());

            jsonObject.put("device_id",pref.getString(Constants.DEVICE_ID,""));
            jsonObject.put("customer_id",custId);
            jsonObject.put("payment_history",paymentObj);

            return jsonObject;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cardDetails.size();
    }
    /**
     * Shows only the last four digits: a token "4111222233334444" gives "XXXX XXXX XXXX 4444". A
     * token shorter than four characters leaves last4Number empty and is passed to
     * Utils.maskCardNumber instead.
     */
    public void SetTitleButtonInformation(int position, CardViewHolder holder) {
        String cardNo1;
        String cardNumber = "",last4Number="";
            if (cardDetails.size() > 0) {
                cardNumber = cardDetails.get(position).getToken();
                if (cardNumber.length()>=4) {
                    last4Number = cardNumber.substring(cardNumber.length() - 4);
                }

                if (!TextUtils.isEmpty(last4Number)) {
                    cardNo1 = "XXXX XXXX XXXX " + last4Number;
                    holder.rbPaymentInformation.setText(cardNo1);

                } else {
                    holder.rbPaymentInformation.setText(Utils.maskCardNumber(cardNumber));

                }
        }
    }

    @Override
    public void onReceived(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Both checks ignore case; an "ok" reply with any other message only shows a toast and
            // leaves the list as it is.
            if (jsonObject.optString("status").equalsIgnoreCase("ok")) {
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                if(jsonObject.optString("message").equalsIgnoreCase("Profile Deleted")){
                    // Removes the row by the index saved when the delete was confirmed.
                    cardDetails.remove(cardDetails.get(dltId));
                    if(cardDetails.size()>0){
                        ((CreditCardFrag)fragment).showViewAfterDltProfile();
                    }else{
                        ((CreditCardFrag)fragment).cardDetailView();
                    }
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

            // Bad JSON or a failing fragment call is printed and ignored, so the list stays
            // unchanged.
            e.printStackTrace();
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder{
        RadioButton rbPaymentInformation;
        ImageView ivDelete;
        public CardViewHolder(View itemView) {
            super(itemView);
            rbPaymentInformation=(RadioButton)itemView.findViewById(R.id.textPaymentInformation);
            ivDelete=(ImageView)itemView.findViewById(R.id.iv_delete);
        }
    }
}
