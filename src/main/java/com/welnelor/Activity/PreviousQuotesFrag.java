/*
 * Shows the customer's past quotes from the local quote store and asks the server for newer quotes
 * one page at a time. onCreateView sends a request through loadData and refresh, then fills the
 * list from QuotationDao through initVIew and refreshData. Each server reply arrives in
 * onReceived, which rebuilds the list from the store. The refresh button, the swipe gesture and
 * Load More all end in refresh; Load More raises pageNumber and clears isRefersh so that its reply
 * scrolls to the last row. setAddressUniqueList folds repeated addresses within each quote, and
 * for cylinder quotes it also merges the addresses' fuel tank lists.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.Notes;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.QuotationAdapter;
import com.welnelor.server.GetQuotes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PreviousQuotesFrag extends Fragment implements IServerRequest, View.OnClickListener, OnLoadMoreListener {

    private RecyclerView lvQuotes;
    private QuotationAdapter quotationAdapter;
    private ProgressBar pbQuotes;
    private ArrayList<Quotation> quotations;
    private IServerRequest iServerRequest;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btnRefreshPreviousQuote;
    private TextView tv_noDataFoundQuotes;
    private ProgressBar pbLoadMore;
    private RelativeLayout rlLoader;
    private Button btnLoadMore;
    /**
     * Page sent to GetQuotes. Only a Load More click changes it, so later refreshes keep asking
     * for the last page requested.
     */
    private int pageNumber = 1;
    /**
     * True only from a Load More click until its reply; addRemoveLoader shows pbLoadMore while it
     * is set.
     */
    private boolean hasMore;
    private QuotationDao quotationDao;
    private ProgressDialog progressDialog;
    private Quotation quotation;
    private Handler mHandler = new Handler();
    private int timer = 600;
    /**
     * Set by loadData and cleared by Load More; onReceived scrolls to the last row only when it is
     * false.
     */
    private boolean isRefersh = false;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers this fragment with the host activity and sets CURRENT_FRAGMENT to
        // 9.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.previous_quotes, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.previous_quotes));

        iServerRequest = this;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        TextView toolbarTitle = ((TextView) view.findViewById(R.id.tv_title));
        toolbarTitle.setText(getResources().getString(R.string.previous_quotes));

        btnRefreshPreviousQuote = (Button) view.findViewById(R.id.btnRefreshPreviousQuote);
        tv_noDataFoundQuotes = (TextView) view.findViewById(R.id.tv_noDataFoundQuotes);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_quote_refersh);
        pbQuotes = (ProgressBar) view.findViewById(R.id.pbQuotes);
        pbLoadMore = (ProgressBar) view.findViewById(R.id.pb_load_more);
        btnLoadMore = (Button) view.findViewById(R.id.bt_load_more);
        rlLoader = (RelativeLayout) view.findViewById(R.id.rl_loader);
        btnLoadMore.setOnClickListener(this);

        quotationDao = new QuotationDao(getActivity());
        // The request is sent before initVIew fills the list from stored quotes; the reply then
        // rebuilds it through onReceived.
        loadData(false);

        btnRefreshPreviousQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbQuotes.setVisibility(View.VISIBLE);
                loadData(false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe spinner stays up for 3000 ms. The reload then runs with the centre
                // progress bar hidden, unless the screen has been closed meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded is false once the fragment has left its activity, and the views
                        // below would then belong to a dead screen.
                        if (!isAdded())
                            return;
                        swipeRefreshLayout.setRefreshing(false);
                        pbQuotes.setVisibility(View.GONE);
                        loadData(true);
                    }
                }, 3000);
            }
        });
        initVIew(view);

        return view;
    }

    /**
     * Marks the load as a full reload, so the reply does not scroll, and sends the request.
     */
    private void loadData(boolean fromSwipe) {

        isRefersh = true;
        refresh(fromSwipe);
    }

    private void initVIew(View view) {

        lvQuotes = (RecyclerView) view.findViewById(R.id.lv_quotes);
        refreshData();
    }

    public void addRemoveLoader() {
        pbLoadMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the order screen, this method leaves the Load More row as it is. It sets the small
     * spinner from hasMore, shows the centre progress bar unless the call came from a swipe, and
     * requests page pageNumber with the update date of the newest stored quote.
     */
    public void refresh(boolean fromSwipe) {
        addRemoveLoader();
        pbQuotes.setVisibility(fromSwipe ? View.GONE : View.VISIBLE);
        Customer customer = new CustomerDao(getContext()).getCustomer();


        /** Update date of the newest stored quote, or empty when none is stored. */

        String lastUpdateDate = "";
        // With no stored quote, parse receives an empty string and throws ParseException; the
        // catch leaves lastUpdateDate empty. A value that parses is re-formatted with the same
        // pattern before it is sent.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date date = s.parse((quotationDao.getMaxDateQuoteItem() != null ? quotationDao.getMaxDateQuoteItem().getUpdatedAt() : ""));
            if (date != null) {
                lastUpdateDate = s.format(date);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The reply comes back to this fragment through onReceived.
        new GetQuotes(getContext(), customer.getId(), iServerRequest, pageNumber, lastUpdateDate).GetQuotesApi();
    }

    public void checkSize() {
        // An empty store shows the no-data label instead of an empty list.
        if (quotations.size() == 0)

            tv_noDataFoundQuotes.setVisibility(View.VISIBLE);
        else
            tv_noDataFoundQuotes.setVisibility(View.GONE);
    }

    /**
     * Hides only the centre progress bar.
     */
    public void closeProgress() {
        pbQuotes.setVisibility(View.GONE);
    }


    /**
     * Reloads every stored quote, attaches notes by server id, merges addresses and installs a new
     * adapter. The merge must come before the adapter, which draws the merged lists. The Load More
     * button is only hidden here; onLoadMore is the method that shows it.
     */
    public void refreshData() {

        addRemoveLoader();
        if (quotations != null)
            quotations.clear();

        quotations = quotationDao.getAllQuotation();
        // The button is hidden while fewer than a page (10) of quotes are stored.
        if (quotations.size() < 10)
            btnLoadMore.setVisibility(View.GONE);


        for (int i = 0; i < quotations.size(); i++) {
            // One notes query per quote, keyed by the quote's server id.
            ArrayList<Notes> notesArrayList = new NotesDao(getContext()).getNotesFromId(quotations.get(i).getServerId());
            quotations.get(i).setNotesArrayList(notesArrayList);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lvQuotes.setLayoutManager(mLayoutManager);
        lvQuotes.setHasFixedSize(true);

        setAddressUniqueList();

        quotationAdapter = new QuotationAdapter(getActivity(), quotations, this);
        lvQuotes.setAdapter(quotationAdapter);


        checkSize();
    }


    @Override
    public void onDestroyView() {
        // The adapter was built with this fragment as a listener, so removing it here stops it
        // from outliving the view.
        super.onDestroyView();
        // The adapter, and the notes receiver it holds, go with the view
        lvQuotes.setAdapter(null);
    }

    @Override
    public void onReceived(String result) {
        // The screen was closed before the reply came: there is no list to build an adapter for
        if (getView() == null)
            return;
        pbQuotes.setVisibility(View.GONE);
        // Cleared before refreshData so that its addRemoveLoader call hides the small spinner.
        hasMore = false;
        refreshData();
        // Only a Load More reply scrolls, and it moves to the last row.
        if (!isRefersh) {
            if (quotations.size() > 0)
                lvQuotes.smoothScrollToPosition(quotations.size() - 1);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the Load More button is handled here; the refresh button has its own listener.
        if (view.getId() == btnLoadMore.getId()) {
            pageNumber++;
            btnLoadMore.setVisibility(View.GONE);
            rlLoader.setVisibility(View.GONE);
            // hasMore makes refresh show the small spinner, isRefersh is cleared so that the reply
            // scrolls to the end, and refresh(true) keeps the centre progress bar hidden.
            hasMore = true;
            isRefersh = false;
            refresh(true);

        }
    }

    /**
     * Shows the Load More row and its button again; refreshData hides the button when fewer than
     * 10 quotes are stored.
     */
    @Override
    public void onLoadMore() {
        rlLoader.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.VISIBLE);
    }

    // Merges each quote's addresses into one entry per address id, collecting its tanks or cylinders.
    private void setAddressUniqueList() {

        // The maps are rebuilt for each quote, keyed by address id. Example: A(id 5, [t1]) and
        // B(id 5, [t2]) give {5:[t1,t2]}; only A is kept, and it ends up holding [t1, t2].
        for (int i = 0; i < quotations.size(); i++) {
            quotation = quotations.get(i);
            HashMap<Integer, ArrayList<FuelTank>> fuelTankHashMap = new HashMap<Integer, ArrayList<FuelTank>>();
            HashMap<Integer, ArrayList<TankCylinder>> tankCylinderHashMap = new HashMap<Integer, ArrayList<TankCylinder>>();
            ArrayList<Address> addressArrayList = new ArrayList<Address>();
            for (int j = 0; j < quotation.getAddressArrayList().size(); j++) {

                Address address = quotation.getAddressArrayList().get(j);

                if (quotation.getReferenceType().equalsIgnoreCase("FuelTank") && (address != null && address.getFuelTypesArrayList() != null)) {
                    for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                        // The empty-map case and the missing-key case both start a new one-item
                        // list for this id.
                        if (fuelTankHashMap.size() == 0) {
                            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<FuelTank>();
                            fuelTankArrayList.add(fuelTank);
                            fuelTankHashMap.put(address.getId(), fuelTankArrayList);
                        } else {
                            if (!fuelTankHashMap.containsKey(address.getId())) {
                                ArrayList<FuelTank> fuelTankArrayList = new ArrayList<FuelTank>();
                                fuelTankArrayList.add(fuelTank);
                                fuelTankHashMap.put(address.getId(), fuelTankArrayList);
                            } else {
                                ArrayList<FuelTank> fuelTankArrayList = fuelTankHashMap.get(address.getId());
                                fuelTankArrayList.add(fuelTank);
                                fuelTankHashMap.put(address.getId(), fuelTankArrayList);
                            }
                        }
                    }
                    // The second call replaces the first, so the address shares the map's list for
                    // its id and collects tanks from later addresses with that id.
                    address.setFuelTypesArrayList(new ArrayList<FuelTank>());
                    address.setFuelTypesArrayList(fuelTankHashMap.get(address.getId()));

                    // Only the first address object seen for each id enters the merged list.
                    Address a1 = getAddressId(addressArrayList, address.getId());
                    if (a1 == null)
                        addressArrayList.add(address);
                } else if (quotation.getReferenceType().equalsIgnoreCase("CylinderTank") && (address != null && address.getTankCylinderArrayList() != null)) {

                    // Addresses without cylinder data are skipped, as in the FuelTank branch.
                    for (TankCylinder cylinder : address.getTankCylinderArrayList()) {
                        if (tankCylinderHashMap.size() == 0) {
                            ArrayList<TankCylinder> cylinders = new ArrayList<TankCylinder>();
                            cylinders.add(cylinder);
                            tankCylinderHashMap.put(address.getId(), cylinders);
                        } else {
                            if (!tankCylinderHashMap.containsKey(address.getId())) {
                                ArrayList<TankCylinder> cylinders = new ArrayList<TankCylinder>();
                                cylinders.add(cylinder);
                                tankCylinderHashMap.put(address.getId(), cylinders);
                            } else {
                                ArrayList<TankCylinder> cylinders = tankCylinderHashMap.get(address.getId());
                                cylinders.add(cylinder);
                                tankCylinderHashMap.put(address.getId(), cylinders);
                            }
                        }
                    }
                    // The kept address shares the per-id cylinder list, so later cylinders for the
                    // same id collect on it.
                    address.setTankCylinderArrayList(new ArrayList<TankCylinder>());
                    address.setTankCylinderArrayList(tankCylinderHashMap.get(address.getId()));
                    // The lines that QuotationAdapter draws are merged the same way.
                    if (!fuelTankHashMap.containsKey(address.getId()))
                        fuelTankHashMap.put(address.getId(), new ArrayList<FuelTank>());
                    // Example: two id-7 addresses with fuel lists [f1] and [f2]. The first pass
                    // makes the map list [f1] and points the address at it; the second pass
                    // appends f2, so the kept address shows [f1, f2].
                    fuelTankHashMap.get(address.getId()).addAll(address.getFuelTypesArrayList());
                    address.setFuelTypesArrayList(fuelTankHashMap.get(address.getId()));
                    Address a2 = getAddressId(addressArrayList, address.getId());
                    if (a2 == null)
                        addressArrayList.add(address);
                }
            }
            // The quote's address list is replaced by the merged one. Addresses that match neither
            // branch are dropped.
            quotation.setAddressArrayList(addressArrayList);
        }
    }

    /**
     * Linear search comparing each address id with the unboxed id; it returns the first match, or
     * null when there is none.
     */
    private Address getAddressId(ArrayList<Address> addressArrayList, Integer id) {

        for (Address address : addressArrayList) {
            if (address.getId() == id.intValue())
                return address;
        }
        return null;
    }

    private void showAlertDialogInPrviousQuoteFrag() {
        // The dialog cannot be dismissed by tapping outside it; its single "Ok" button only closes
        // it.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.previous_quote_alert_message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
