/*
 * Acts as the app's home screen. onCreateView inflates the layout and wires the tile clicks,
 * restores a customer-offer title and loading flag from default shared preferences, registers a
 * broadcast receiver and requests company settings. When that receiver gets an intent carrying a
 * "cust_offer" extra, it clears the flag, hides the progress bar and relabels the fuel-price tile.
 * Each tile click re-reads the customer from CustomerDao and opens a LoginDialog instead of
 * navigating when no customer is stored. The fuel-price tile calls GetOrderFuel with this fragment
 * as callback; onReceived then opens TodaysOrderDialog, whose onTodayFuel callback opens
 * DeliveryFrag for the chosen id.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.SharedPrefQuotation;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.GetOrderFuel;

import java.util.ArrayList;

public class HomeFrag extends Fragment implements View.OnClickListener, IServerRequest, TodaysOrderDialog.ITodayOrderDialog {
    private LinearLayout ll_previous_order;
    private LinearLayout ll_service_request;
    private LinearLayout llContact;
    private LinearLayout ll_order_fuel;
    private LinearLayout ll_login_logout;
    private RelativeLayout ll_middle_logo;
    private LinearLayout ll_TodayFuelPrice;
    private LinearLayout ll_get_a_quote;
    private LinearLayout llCoupon;
    private ImageView iv_login_logout;
    private TextView tvLogin;
    private TextView tvTitle;
    private TextView mBtnSeeFuel;
    private Customer customer;
    IServerRequest iServerRequest;
    SharedPrefDelivery sharedPrefDelivery;
    SharedPrefQuotation sharedPrefQuotation;
    private ArrayList<FuelTypes> fuelTypesArrayList = new ArrayList<>();
    private boolean isCustomerVerified = false;
    /**
     * Set in onCreateView and cleared in onDestroyView, so getInstance returns null before the
     * first view is created and after a view is destroyed.
     */
    static HomeFrag instance;
    private ProgressBar pbCustOffer;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    private boolean isFirst;
    private String title;
    private BroadcastReceiver receiver;
    private ProgressDialog pDialog;

    public static HomeFrag getInstance() {
        return instance;
    }

    public HomeFrag() {

    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume, including on return from a fragment opened by navigateFrag, so
        // HomeActivity gets this fragment back and CURRENT_FRAGMENT is reset to 0.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_main, container, false);
        iServerRequest = this;
        customer = new CustomerDao(getActivity()).getCustomer();
        instance = this;


        getActivity().getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);

        if (getArguments() != null) {
            isFirst = getArguments().getBoolean("isFirst");
        }

        initView(view);

        // The editor is kept in a field because the receiver writes through it later.
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();


        // An empty stored title falls back to the see_today_fuel string.
        title = sPref.getString("cust_offer_title_", "");
        isFirst = sPref.getBoolean("cust_off", false);
        if (!TextUtils.isEmpty(title)) {
            mBtnSeeFuel.setText(title);
        } else {
            mBtnSeeFuel.setText(getActivity().getResources().getString(R.string.see_today_fuel));
        }

        // A true "cust_off" means the offer is still loading. While the bar is visible, onClick
        // ignores the fuel-price tile. For example, if the stored flag is true, taps on that tile
        // do nothing until the receiver clears the flag.
        if (isFirst)
            pbCustOffer.setVisibility(View.VISIBLE);
        else
            pbCustOffer.setVisibility(View.GONE);


        // A new receiver is created and registered for each view, and onDestroyView unregisters
        // it, so each registration is paired with exactly one unregistration.
        receiver = new MyBroadcastCustOfferFromCompanySettingReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcastCustOfferFromCompanySettingReceiver.ACTION));

        sharedPrefDelivery = new SharedPrefDelivery(HomeActivity.getInstance());
        sharedPrefQuotation = new SharedPrefQuotation(HomeActivity.getInstance());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        // Issued after the receiver is registered, so an ACTION_CUSTOFFER broadcast that arrives
        // while this view exists is handled.
        new GetCompanySettings(getActivity()).getCompanySettings();


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here rather than in initView so the login tile reflects the stored customer once
        // the activity exists.
        setUser();
    }

    private void initView(View view) {
        // This field is bound to ll_order_fuel, and the ll_order_fuel case in onClick opens
        // PreviousDeliveryFrag.
        ll_previous_order = (LinearLayout) view.findViewById(R.id.ll_order_fuel);
        ll_service_request = (LinearLayout) view.findViewById(R.id.ll_service_request);
        ll_login_logout = (LinearLayout) view.findViewById(R.id.ll_login_logout);
        ll_middle_logo = (RelativeLayout) view.findViewById(R.id.ll_middle_logo);
        iv_login_logout = (ImageView) view
                .findViewById(R.id.iv_login_logout);

        ll_TodayFuelPrice = (LinearLayout) view.findViewById(R.id.ll_TodayFuelPrice);

        llContact = (LinearLayout) view.findViewById(R.id.ll_contact_us);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        mBtnSeeFuel = (TextView) view.findViewById(R.id.tvTodayFuelPrice);
        pbCustOffer = (ProgressBar) view.findViewById(R.id.pb_cust_offer);


        // title is still unread at this point because onCreateView reads it after initView, so
        // here setTitle only sets tvTitle. The tile text is set afterwards in onCreateView.
        setTitle();
        ll_previous_order.setOnClickListener(this);
        ll_service_request.setOnClickListener(this);
        ll_login_logout.setOnClickListener(this);
        ll_middle_logo.setOnClickListener(this);
        ll_TodayFuelPrice.setOnClickListener(this);

        llContact.setOnClickListener(this);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        // Unregistering the receiver here keeps a broadcast from reaching views that no longer
        // exist. Dismissing pDialog stops a pending logout dialog from outliving the view.
        getActivity().unregisterReceiver(receiver);
        if (pDialog != null) pDialog.dismiss();
    }


    private void setTitle() {
        tvTitle.setText(getResources().getString(R.string.order_fuel));
        if (!TextUtils.isEmpty(title)) {
            mBtnSeeFuel.setText(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        int getId = v.getId();

        // The customer is re-read on each click because a login or logout may have happened since
        // the view was created.
        customer = new CustomerDao(getActivity()).getCustomer();

        switch (getId) {

            case R.id.ll_order_fuel:
                if (customer != null) {
                    // Only the previous-orders path calls checkVisibility(false) before
                    // navigating.
                    HomeActivity.getInstance().checkVisibility(false);
                    fragment = new PreviousDeliveryFrag();
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_service_request:
                if (customer != null)
                    fragment = new ServiceRequestFrag();
                else
                    new LoginDialog(getActivity());
                break;
            case R.id.ll_middle_logo:
                if (customer != null)
                    fragment = new GetQuotaionFrag();
                else
                    new LoginDialog(getActivity());
                break;
            case R.id.ll_login_logout:
                if (customer != null) {
                    showAlert();
                } else {
                    new LoginDialog(getActivity());
                    setUser();
                }
                break;
            case R.id.ll_TodayFuelPrice:
                // Ignored while the customer offer is still loading
                if (pbCustOffer.getVisibility() == View.GONE) {
                    if (customer != null) {
                        // The spinner shown here is hidden in onReceived. Passing iServerRequest,
                        // which is this fragment, routes the response back to onReceived.
                        HomeActivity.getInstance().progress_circular.setVisibility(View.VISIBLE);
                        new GetOrderFuel(getContext(), iServerRequest).getOrderFuelApi();
                    } else
                        new LoginDialog(getActivity());
                }

                break;
            case R.id.ll_contact_us:
                // Contact us is the only tile that opens without a stored customer.
                fragment = new ContactUsFrag();
                break;
        }
        // fragment stays null for the login dialog, logout and fuel-price paths, so none of them
        // navigates.
        if (fragment != null)
            Utils.navigateFrag(getActivity(), fragment);
    }

    /**
     * Sets isCustomerVerified true when any stored fuel type's getCustomerVerified equals
     * "Enabled", ignoring case, and stops at the first match. For example, [Disabled, ENABLED]
     * gives true at the second item, and an empty list leaves it false.
     */
    private void getFuelTypeList() {
        fuelTypesArrayList = new FuelTypeDao(getActivity())
                .getFuelTypes();
        isCustomerVerified = false;
        for (FuelTypes fuelTypes : fuelTypesArrayList) {
            if (fuelTypes.getCustomerVerified().equalsIgnoreCase("Enabled")) {
                isCustomerVerified = true;
                break;
            }
        }
    }

    /**
     * Clearing the image resource leaves only the background drawable visible. The text and
     * background are both chosen from whether CustomerDao returns a customer.
     */
    public void setUser() {
        customer = new CustomerDao(getActivity()).getCustomer();
        iv_login_logout.setImageResource(0);
        tvLogin.setText((customer != null) ? getResources().getString(R.string.log_out) : getResources().getString(R.string.login));
        iv_login_logout.setBackground(customer != null ? getResources().getDrawable(R.drawable.login_icon) : getResources().getDrawable(R.drawable.logout_icon));
    }

    /**
     * Yes shows a progress dialog and performs the logout 2000 ms later. No only closes the alert.
     */
    private void showAlert() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_sure_logged_out)
                .setPositiveButton(getString(R.string.btn_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                pDialog = new ProgressDialog(getActivity());
                                pDialog.setMessage(getString(R.string.please_wait));
                                pDialog.show();
                                // The Handler is created inside a dialog click, so it is bound to
                                // the UI thread's looper, and run executes there after the delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen was left meanwhile (its progress dialog went with it)
                                        if (getActivity() == null) return;
                                        Utils.signOut(getActivity());
                                        // Called after signOut so that both this tile and
                                        // HomeActivity's own user display are refreshed to the
                                        // signed-out state.
                                        setUser();
                                        sharedPrefDelivery.clearSharePrefDelivery();
                                        HomeActivity.getInstance().setUser();
                                        Utils.showToast(getActivity(), getString(R.string.msg_successfully_logged_out));
                                        pDialog.dismiss();
                                    }
                                }, 2000);

                            }
                        })
                .setNegativeButton(getString(R.string.btn_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();

    }


    @Override
    public void onReceived(String serverResponse) {
        // serverResponse is not read. The response only hides the spinner and opens the dialog,
        // with this fragment passed as its ITodayOrderDialog callback.
        HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
        new TodaysOrderDialog(getActivity(), this);

    }

    @Override
    public void onTodayFuel(int id) {
        // The chosen fuel id reaches DeliveryFrag as the "fuelId" argument.
        DeliveryFrag se = new DeliveryFrag();
        Bundle b = new Bundle();
        b.putInt("fuelId", id);
        se.setArguments(b);
        Utils.navigateFrag(getActivity(), se);
    }


    /**
     * Declared as an inner class so it can use the enclosing fragment's preferences, title and
     * views.
     */
    public class MyBroadcastCustOfferFromCompanySettingReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_CUSTOFFER";

        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents without a "cust_offer" extra are ignored. commit writes the cleared flag
            // synchronously, so a later onCreateView reads false and hides the bar.
            if (intent.getStringExtra("cust_offer") != null) {
                sEdit.putBoolean("cust_off", false);
                sEdit.commit();
                title = sPref.getString("cust_offer_title_", "");
                pbCustOffer.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(title)) {
                    mBtnSeeFuel.setText(title);
                } else {
                    mBtnSeeFuel.setText(getActivity().getResources().getString(R.string.see_today_fuel));
                }

            }
        }
    }


}
