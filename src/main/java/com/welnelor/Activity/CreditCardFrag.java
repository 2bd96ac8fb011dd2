package com.welnelor.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.CardDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.CardAdapter;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Saved cards of the customer, and the card payment of an order. From the drawer
 * (Utils.IS_CREDIT_DRAWER true) it only lists and deletes saved cards. From the invoice it charges
 * "amount" to the selected saved card, or to a new card when none is selected, and hands a paid
 * charge to PreviewOrderPaymentInvoiceFrag.
 */
public class CreditCardFrag extends Fragment implements IServerRequest {

    private View view;
    private boolean isDrawer;
    private String amount = "";
    private Customer customer;
    private ArrayList<CardDetail> cardDetails = new ArrayList<>();
    private CardAdapter cardAdapter;
    /**
     * The saved card to charge; null when none is selected, and a new card is entered instead.
     */
    private CardDetail selectedCard;
    private IServerRequest iServerRequest;

    private LinearLayout llSavedCards, llNewCard;
    private RecyclerView rvSavedCards;
    private TextView tvAmount, tvNoSavedCards;
    private EditText etCardName, etCardNumber, etCardExpiry, etCardCvv;
    private Button btnPay;
    private ProgressBar pbCards;

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_credit_card, container, false);
        iServerRequest = this;

        Bundle bundle = getArguments();
        if (bundle != null) {
            isDrawer = bundle.getBoolean(Utils.IS_CREDIT_DRAWER, false);
            amount = bundle.getString("amount", "");
        }

        tvAmount = (TextView) view.findViewById(R.id.tv_card_amount);
        llSavedCards = (LinearLayout) view.findViewById(R.id.ll_saved_cards);
        rvSavedCards = (RecyclerView) view.findViewById(R.id.rv_saved_cards);
        tvNoSavedCards = (TextView) view.findViewById(R.id.tv_no_saved_cards);
        llNewCard = (LinearLayout) view.findViewById(R.id.ll_new_card);
        etCardName = (EditText) view.findViewById(R.id.et_card_name);
        etCardNumber = (EditText) view.findViewById(R.id.et_card_number);
        etCardExpiry = (EditText) view.findViewById(R.id.et_card_expiry);
        etCardCvv = (EditText) view.findViewById(R.id.et_card_cvv);
        btnPay = (Button) view.findViewById(R.id.btn_card_pay);
        pbCards = (ProgressBar) view.findViewById(R.id.pb_cards);

        etCardNumber.addTextChangedListener(new Utils.FourDigitCardFormatWatcher());
        rvSavedCards.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        tvAmount.setText(getResources().getString(R.string.card_amount, amount));
        tvAmount.setVisibility(isDrawer ? View.GONE : View.VISIBLE);
        btnPay.setVisibility(isDrawer ? View.GONE : View.VISIBLE);
        llSavedCards.setVisibility(View.GONE);
        llNewCard.setVisibility(View.GONE);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        customer = new CustomerDao(getActivity()).getCustomer();
        if (customer != null) {
            getSavedCards();
        } else {
            cardDetailView();
        }
        return view;
    }

    private void getSavedCards() {
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/payments/cards?device_id="
                + prefs.getString(Constants.DEVICE_ID, "") + "&customer_id=" + customer.getId();
        pbCards.setVisibility(View.VISIBLE);
        new GetCards(url).execute();
    }

    /**
     * Shows the saved cards, or the card-entry view when there are none.
     */
    private void showCards(String response) {
        pbCards.setVisibility(View.GONE);
        try {
            cardDetails = Parsing.getCardDetail(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
            cardDetails = new ArrayList<>();
        }
        if (cardDetails.size() > 0) {
            cardAdapter = new CardAdapter(getActivity(), cardDetails, this, customer.getId(), isDrawer);
            rvSavedCards.setAdapter(cardAdapter);
            showViewAfterDltProfile();
        } else {
            cardDetailView();
        }
    }

    /**
     * Keeps the selected saved card. Without one, the invoice payment takes a new card.
     */
    public void setAccountid() {
        selectedCard = null;
        for (CardDetail cardDetail : cardDetails) {
            if (cardDetail.getIsSelect()) {
                selectedCard = cardDetail;
                break;
            }
        }
        llNewCard.setVisibility(!isDrawer && selectedCard == null ? View.VISIBLE : View.GONE);
    }

    /**
     * After a card was deleted and others remain.
     */
    public void showViewAfterDltProfile() {
        llSavedCards.setVisibility(View.VISIBLE);
        tvNoSavedCards.setVisibility(View.GONE);
        setAccountid();
    }

    /**
     * No saved cards: the card-entry view for a payment, or a note from the drawer.
     */
    public void cardDetailView() {
        cardDetails.clear();
        selectedCard = null;
        llSavedCards.setVisibility(View.GONE);
        tvNoSavedCards.setVisibility(isDrawer ? View.VISIBLE : View.GONE);
        llNewCard.setVisibility(isDrawer ? View.GONE : View.VISIBLE);
    }

    private void pay() {
        if (customer == null) {
            new LoginDialog(getActivity());
            return;
        }
        if (selectedCard == null && !validation()) return;

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            JSONObject card = new JSONObject();
            if (selectedCard != null) {
                card.put("profileid", selectedCard.getProfieId());
                card.put("acctid", selectedCard.getAccountId());
            } else {
                card.put("number", etCardNumber.getText().toString().replace(" ", ""));
                card.put("expiry", etCardExpiry.getText().toString().trim());
                card.put("cvv", etCardCvv.getText().toString().trim());
                card.put("name", etCardName.getText().toString().trim());
            }
            jsonObject.put("device_id", prefs.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("customer_id", customer.getId());
            // The invoice total may carry grouping commas, e.g. "1,234.50".
            jsonObject.put("amount", amount.replace(",", "").trim());
            jsonObject.put("card", card);
            String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/payments/charge";
            new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, jsonObject, iServerRequest, true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the new card fields in order and stops at the first failure with one toast.
     */
    private boolean validation() {
        if (etCardName.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), "Please enter the name on the card");
            return false;
        }
        String number = etCardNumber.getText().toString().replace(" ", "");
        if (number.length() < 13 || number.length() > 16) {
            Utils.showToast(getActivity(), "Please enter correct card number");
            return false;
        }
        if (!etCardExpiry.getText().toString().trim().matches("(0[1-9]|1[0-2])\\d{2}")) {
            Utils.showToast(getActivity(), "Please enter expiry as MMYY");
            return false;
        }
        if (!etCardCvv.getText().toString().trim().matches("\\d{3,4}")) {
            Utils.showToast(getActivity(), "Please enter correct CVV");
            return false;
        }
        return true;
    }

    /**
     * Reply to the charge: a paid one carries "orderid" and "retref" and completes the order;
     * a declined one is only toasted.
     */
    @Override
    public void onReceived(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Utils.showToast(getActivity(), jsonObject.optString("message"));
            if (jsonObject.optString("status").equalsIgnoreCase("ok") && jsonObject.has("orderid")) {
                PreviewOrderPaymentInvoiceFrag.getInstance().getSucessPayment(jsonObject.optString("orderid"), jsonObject.optString("retref"));
                // Back to the invoice, which shows the order being submitted.
                Utils.onBackPressed(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET of the saved cards; the reply body, or "" on failure, goes to showCards on the main
     * thread.
     */
    class GetCards extends AsyncTask<Void, Void, String> {
        private String apiUrl;

        GetCards(String apiUrl) {
            this.apiUrl = apiUrl;
        }

        @Override
        protected String doInBackground(Void... params) {
            String out = "";
            try {
                out = ServerRequest.get(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("cards", out);
            return out;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen may have been left while the request ran.
            if (isAdded()) showCards(result);
        }
    }
}
