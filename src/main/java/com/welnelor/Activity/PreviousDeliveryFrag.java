/*
 * Shows the customer's order history from the local order store and asks the server for newer
 * orders one page at a time. onCreateView sends a request through loadData and refresh, then
 * builds the list from stored orders through initVIew and SetData. Each server reply arrives in
 * onReceived, which rebuilds the list from the store again, so the screen shows what
 * OrderDeliveryDao returns rather than the reply text. The refresh button, the swipe gesture and
 * Load More all end in refresh; Load More raises pageNumber and clears isRefersh so that its reply
 * scrolls to the last row. Before display, setAddressUniqueList folds each order's repeated
 * addresses into one address carrying all of that address's tanks or cylinders.
 */
package com.welnelor.Activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.OrderAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.server.GetOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PreviousDeliveryFrag extends Fragment implements IServerRequest, View.OnClickListener, OnLoadMoreListener {

    private RecyclerView lvOrder;
    private ProgressBar pbPrevious;
    private OrderAdapter orderAdapter;
    private ArrayList<OrderDelivery> orderDeliveries;
    private IServerRequest iServerRequest;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btnRefresh;
    private TextView noDataFound;
    private RelativeLayout rlLoader;
    private Button btnLoadMore;
    private ProgressBar pbLoadMore;
    /**
     * Page sent to GetOrder. It starts at 1, Load More adds one, and each reply overwrites it with
     * the number of the page it carries.
     */
    private int pageNumber = 1;
    /**
     * True only from a Load More click until its reply; addRemoveLoader shows pbLoadMore while it
     * is set.
     */
    private boolean hasMore;
    private OrderDeliveryDao orderDao;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private String fuelTankCylinder;
    /**
     * Set by loadData (first load, refresh button, swipe) and cleared by Load More; onReceived
     * scrolls to the last row only when it is false.
     */
    private boolean isRefersh = false;
    private SharedPrefDelivery sharedPrefDelivery;

    /**
     * Holds the order that setAddressUniqueList is currently merging; no other method writes it.
     */
    private OrderDelivery orderDelivery;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers this fragment with the host activity and sets CURRENT_FRAGMENT to
        // 2 for as long as this screen is in front.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.previous_delivery, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView toolbarTitle = ((TextView) view.findViewById(R.id.tv_title));
        toolbarTitle.setText(getResources().getString(R.string.order_history));
        btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
        noDataFound = (TextView) view.findViewById(R.id.tv_noDataFound);
        pbPrevious = (ProgressBar) view.findViewById(R.id.pbDelivery);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_delivery_refersh);
        pbLoadMore = (ProgressBar) view.findViewById(R.id.pb_load_more);
        btnLoadMore = (Button) view.findViewById(R.id.bt_load_more);
        rlLoader = (RelativeLayout) view.findViewById(R.id.rl_loader);

        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
        sharedPrefDelivery = new SharedPrefDelivery(getActivity());

        rlLoader.setVisibility(View.VISIBLE);
        orderDao = new OrderDeliveryDao(getActivity());
        // GetOrder reports back to this fragment through onReceived.
        iServerRequest = this;
        // The request goes out before initVIew exists to fill the list from stored orders; when
        // the reply arrives, onReceived fills it again.
        loadData(false);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbPrevious.setVisibility(View.VISIBLE);
                loadData(false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe spinner stays up for 3000 ms before the reload starts, unless the
                // screen has been closed meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded is false once the fragment has left its activity, and the views
                        // touched below would then belong to a dead screen.
                        if (!isAdded())
                            return;
                        swipeRefreshLayout.setRefreshing(false);
                        pbPrevious.setVisibility(View.GONE);
                        loadData(true);
                    }
                }, 3000);
            }
        });

        initVIew(view);

        // The alert appears on every view creation until the user taps "Don't show again", which
        // clears this flag.
        if (sharedPrefDelivery.get_SHOW_ALERT()) {
            showAlertDialogInPrviousOrderFrag();
        }
        return view;
    }

    /**
     * Marks the load as a full reload, so the reply does not scroll, and sends the request.
     * fromSwipe only decides whether the centre progress bar is shown.
     */
    private void loadData(boolean fromSwipe) {
        isRefersh = true;
        refresh(fromSwipe);
    }

    private void initVIew(View view) {

        lvOrder = (RecyclerView) view.findViewById(R.id.lv_orders);
        btnLoadMore.setOnClickListener(this);
        SetData();
    }

    /**
     * Rebuilds the list from the local store: it reloads every order, attaches each order's notes,
     * merges addresses and installs a new adapter. setAddressUniqueList must run before the
     * adapter is built, because the adapter draws the merged address lists.
     */
    public void SetData() {
        addRemoveLoader();

        if (orderDeliveries != null)
            orderDeliveries.clear();

        orderDeliveries = orderDao.getAllOrders();

        for (int i = 0; i < orderDeliveries.size(); i++) {
            // Notes are looked up by the order's server id, one query per order.
            ArrayList<Notes> notesArrayList = new NotesDao(getContext()).getNotesFromId(orderDeliveries.get(i).getServerId());
            orderDeliveries.get(i).setNotesArrayList(notesArrayList);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lvOrder.setLayoutManager(mLayoutManager);
        lvOrder.setHasFixedSize(true);

        setAddressUniqueList();

        orderAdapter = new OrderAdapter(getActivity(), orderDeliveries, this);
        orderAdapter.notifyDataSetChanged();
        lvOrder.setAdapter(orderAdapter);

        checkSize();
    }

    public void checkSize() {
        // An empty store shows the no-data label instead of an empty list.
        if (orderDeliveries.size() == 0)
            noDataFound.setVisibility(View.VISIBLE);
        else
            noDataFound.setVisibility(View.GONE);
    }

    public void addRemoveLoader() {
        // addRemoveLoader reads hasMore at call time, so callers set hasMore before calling it.
        pbLoadMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the Load More row, shows the centre progress bar unless the call came from a swipe,
     * and requests page pageNumber, passing the creation date of the newest stored order.
     */
    public void refresh(boolean fromSwipe) {
        rlLoader.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);
        addRemoveLoader();

        pbPrevious.setVisibility(fromSwipe ? View.GONE : View.VISIBLE);
        Customer customer = new CustomerDao(getContext()).getCustomer();

        /** Creation date of the newest stored order, or empty when none is stored. */

        String lastUpdateDate = "";
        // With no stored order, parse receives an empty string and throws ParseException; the
        // catch below then leaves lastUpdateDate empty. A stored value that parses is formatted
        // back with the same pattern, so the server receives it in exactly this form.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date date = s.parse((orderDao.getMaxDateOrderItem() != null ? orderDao.getMaxDateOrderItem().getCreatedAt() : ""));
            if (date != null) {
                lastUpdateDate = s.format(date);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The reply is delivered to iServerRequest, which is this fragment, through onReceived.
        new GetOrder(getContext(), customer.getId(), iServerRequest, pageNumber,lastUpdateDate).getOrderApi();
    }

    /**
     * Hides only the centre progress bar; the list and the Load More row are left as they are.
     */
    public void closeDialog() {
        pbPrevious.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The adapter was built with this fragment as a listener, so removing it here stops it
        // from outliving the view.
        super.onDestroyView();
        // The adapter, and the notes receiver it holds, go with the view
        lvOrder.setAdapter(null);
    }

    @Override
    public void onReceived(String result) {
        // The screen was closed before the reply came: there is no list to build an adapter for
        if (getView() == null)
            return;
        pbPrevious.setVisibility(View.GONE);
        // hasMore is cleared before SetData, so the addRemoveLoader call inside it hides the Load
        // More spinner.
        hasMore = false;
        SetData();
        // Only a Load More reply scrolls, and it moves to the last row, where the newly added
        // orders are expected to appear.
        if (!isRefersh) {
            if (orderDeliveries.size() > 0)
                lvOrder.smoothScrollToPosition(orderDeliveries.size() - 1);
        }

        // Ten stored orders are treated as a full page. With 9 stored orders the row stays hidden,
        // because refresh hid it before the request; with 10 or more it reappears.
        if (orderDeliveries.size() >= 10) {
            rlLoader.setVisibility(View.VISIBLE);
            btnLoadMore.setVisibility(View.VISIBLE);
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // If the reply has no "page" object, optJSONObject returns null and the next read
            // throws a NullPointerException. The catch swallows it and pageNumber keeps its value.
            JSONObject jsonObject1 = jsonObject.optJSONObject("page");

            int totalElements = jsonObject1.optInt("totalElements");
            // pageNumber takes the number of the page just received, so the next Load More asks
            // for the page after it.
            pageNumber = jsonObject1.optInt("number");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnLoadMore.getId()) {
            // For example, if the last reply carried page number 1, this click requests page 2.
            pageNumber++;
            btnLoadMore.setVisibility(View.GONE);
            rlLoader.setVisibility(View.GONE);
            // hasMore makes refresh show the small spinner in place of the hidden button.
            // isRefersh is cleared so that the reply scrolls to the end, and refresh(true) keeps
            // the centre progress bar hidden.
            hasMore = true;
            isRefersh = false;
            refresh(true);

        }

    }

    /**
     * Hides the Load More row and its button; nothing is loaded here.
     */
    @Override
    public void onLoadMore() {
        rlLoader.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);

    }

    // Merges each order's addresses into one entry per address id, collecting its tanks or cylinders.
    private void setAddressUniqueList() {

        // The maps are rebuilt for each order, keyed by address id. Example: addresses A(id 5,
        // tank t1), B(id 5, tank t2) and C(id 7, tank t3) give {5:[t1,t2], 7:[t3]}. A and C are
        // kept, B is dropped, and A ends up with [t1, t2].
        for (int i = 0; i < orderDeliveries.size(); i++) {
            orderDelivery = orderDeliveries.get(i);
            HashMap<Integer, ArrayList<FuelTank>> fuelTankHashMap = new HashMap<Integer, ArrayList<FuelTank>>();
            HashMap<Integer, ArrayList<TankCylinder>> tankCylinderHashMap = new HashMap<Integer, ArrayList<TankCylinder>>();
            ArrayList<Address> addressArrayList = new ArrayList<Address>();
            for (int j = 0; j < orderDelivery.getAddressArrayList().size(); j++) {
                Address address = orderDelivery.getAddressArrayList().get(j);

                // Addresses without fuel tank data are skipped.
                if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank") && (address != null && address.getFuelTypesArrayList() != null)) {

                    for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                        // The empty-map case and the missing-key case both start a new one-item
                        // list for this address id.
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
                    // The second call replaces the first. The address then shares the map's list
                    // for its id, so tanks from later addresses with the same id are added to this
                    // kept address.
                    address.setFuelTypesArrayList(new ArrayList<FuelTank>());
                    address.setFuelTypesArrayList(fuelTankHashMap.get(address.getId()));

                    // Only the first address object seen for each id is kept in the merged list.
                    Address a1 = getAddressId(addressArrayList, address.getId());
                    if (a1 == null)
                        addressArrayList.add(address);
                } else if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank") && (address != null && address.getTankCylinderArrayList() != null)) {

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
                    // As in the FuelTank branch, the kept address shares the per-id list, so later
                    // cylinders for the same id collect on it.
                    address.setTankCylinderArrayList(new ArrayList<TankCylinder>());
                    address.setTankCylinderArrayList(tankCylinderHashMap.get(address.getId()));
                    Address a2 = getAddressId(addressArrayList, address.getId());
                    if (a2 == null)
                        addressArrayList.add(address);
                }
            }
            // The order's address list is replaced by the merged one. Addresses that match neither
            // branch are dropped, so an order with any other reference type ends up with an empty
            // list.
            orderDelivery.setAddressArrayList(addressArrayList);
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

    /**
     * The dialog cannot be dismissed by tapping outside it. "Ok" only closes it; "Don't show
     * again" stores false, so the check in onCreateView skips the alert on later visits.
     */
    private void showAlertDialogInPrviousOrderFrag() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.previous_order_alert_message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPrefDelivery.set_SHOW_ALERT(false);
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
