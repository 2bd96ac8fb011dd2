/*
 * Hosts the app's main screen: a navigation drawer whose rows swap fragments into one shared
 * container, and a toolbar with a notification bell and an unread-count badge. onCreate asks for
 * permissions, reads launch extras and preferences, and registers two broadcast receivers. It then
 * starts the sync service if it is not running, wires the views in init, and starts the fuel and
 * cylinder fetches with this activity as their IServerRequest callback. onResume then commits
 * either the fragment already in the container or a new HomeFrag. The Customer loaded from
 * CustomerDao is null when nobody is logged in; it gates most drawer rows and is reloaded by
 * setUser after login, profile updates and sign-out. A static instance lets other code reach the
 * live activity; onDestroy clears it and unregisters both receivers.
 */
package com.welnelor.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.INotifiactionUpdate;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.SharedPrefQuotation;
import com.welnelor.server.GetAddressFromServer;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.GetCylinder;
import com.welnelor.server.GetOrderFuel;
import com.welnelor.server.ServerRequest;
import com.welnelor.services.SyncServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements IServerRequest, View
        .OnClickListener, INotifiactionUpdate , TodaysOrderDialog.ITodayOrderDialog {
    /**
     * Request code used when opening this app's system settings page; onActivityResult acts only
     * on REQUEST_CODE, so results for this code go to super and nothing else.
     */
    private static final int REQUEST_APP_DETAILS =123 ;
    /**
     * onActivityResult forwards results carrying this code and RESULT_OK to the fragment currently
     * in the container.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Request code for the batch request in checkPermission; onRequestPermissionsResult ignores
     * results with any other code.
     */
    final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS=124;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    CustomerInfo customerInfo;
    /**
     * Set by the see-price row just before it starts a fuel fetch, so the next onReceived opens
     * TodaysOrderDialog instead of the startup work; onReceived clears it again.
     */
    private boolean isTodayDialogOpen;
    private TextView Customeroffer_title;
    private SharedPreferences gcmPref;
    private String cuponType;
    private String menuFragment;
    private String paymentType;
    private InternetConnection icCheck;
    private IServerRequest IserverRequest;
    private String android_id;
    /**
     * Assigned in onCreate and set back to null in onDestroy, so getInstance returns null whenever
     * no HomeActivity is alive.
     */
    private static HomeActivity instace;
    private TextView tvBuildVersion;
    private Toolbar toolbar;
    private Context context;
    private ImageView ivBell;
    private ImageView ivCount;
    private DrawerLayout drawer;
    public ProgressBar progress_circular;
    private TextView tvUserName;
    private TextView tvUserEmail;
    private ImageView ivHomeLogo;
    private LinearLayout llHome;
    private LinearLayout llSeePrice;
    private LinearLayout llGetQuotes;
    private LinearLayout llYourQuotes;
    private LinearLayout llServiceRequest;
    private LinearLayout llOrderDelivery;
    private LinearLayout llPreviousDelivery;
    private LinearLayout llContactUs;
    private LinearLayout llFeedback;
    private LinearLayout llShare;
    private LinearLayout llSignOut;
    private LinearLayout ll_count;
    private TextView tv_count;
    private LinearLayout lLogin,llCreditCard;
    ActionBarDrawerToggle toggle;
    private RelativeLayout rlNotification;
    private FrameLayout container;
    private ImageView iv_menu;
    private Button btnRefresh;
    private LinearLayout llCoupon;
    SharedPrefDelivery sharedPrefDelivery ;
    SharedPrefQuotation sharedPrefQuotation;
    Fragment fragment;
    private String title;
    /**
     * Null means nobody is logged in; onClick, the bell listener and tokenReceiver all check it
     * before acting.
     */
    private Customer customer=null;
    String fetchDataType="";
    boolean isProfileDialogOpen=false;

    private ArrayList<FuelTypes> fuelTypesArrayList=new ArrayList<>();
    /**
     * isCustomerVerified is only written by getFuelTypeList; isFirst comes from the launch extras
     * and is handed to the first HomeFrag built in onResume.
     */
    private boolean isCustomerVerified=false, isFirst=false;


    public HomeActivity() {
    }

    /**
     * Returns the most recently created activity, or null after onDestroy, so callers must check
     * for null before use.
     */
    public static HomeActivity getInstance() {
        return instace;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         // The request runs asynchronously; its answer arrives later in
         // onRequestPermissionsResult, while onCreate carries on with setup.
         checkPermission();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Customeroffer_title=(TextView)findViewById(R.id.Customeroffer_title);
        // isFirst defaults to false when the extra is missing; the type extra becomes cuponType,
        // which the bell later passes to NotificationsFrag.
        if (getIntent().getExtras() != null) {
            isFirst = getIntent().getExtras().getBoolean("isFirst");
            cuponType = getIntent().getStringExtra("type");
        }
        // Registered on the application context, so onDestroy must unregister it through the same
        // context, as it does.
        receiver = new MyBroadcastNotificationReceiver();
        getApplication().registerReceiver(receiver,
                new IntentFilter(MyBroadcastNotificationReceiver.ACTION));
        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        sEdit   = sPref.edit();

        // A blank or missing saved offer title falls back to the default string resource; the
        // receiver below repeats the same choice when an offer arrives.
        title = sPref.getString("cust_offer_title_", "");
        if (!TextUtils.isEmpty(title)){
            Customeroffer_title.setText(title);
        }
        else {
            Customeroffer_title.setText(getResources().getString(R.string.see_today_fuel));
        }

        sharedPrefDelivery = new SharedPrefDelivery(HomeActivity.this);
        sharedPrefQuotation = new SharedPrefQuotation(HomeActivity.this);
        IserverRequest=this;
        instace = this;
        context=this;
        paymentType = sPref.getString("payment_", "");
        icCheck = new InternetConnection(this);
        instace = this;
        // The ANDROID_ID is stored under DEVICE_ID in the GCM preference file and is sent later as
        // device_id by getJsonRequest.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).edit().putString(Constants.DEVICE_ID, android_id).commit();

        // init calls setUser, which reloads the customer, so the check further down sees the value
        // as it stands after init.
        customer = new CustomerDao(this).getCustomer();

        // Starts SyncServices only when Utils reports that it is not running, which avoids a
        // second start on every recreation.
        if (!Utils.isServiceRunning(context, SyncServices.class)) {
            context.startService(new Intent(context, SyncServices.class));
        }


        // init must run before any server reply or broadcast arrives, because onReceived and both
        // receivers use the views it finds.
        init();
        // Local broadcast announcing a new push token; onDestroy unregisters it through the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
       // Both fetches take this activity as their IServerRequest, so their replies are handled by
       // onReceived with isTodayDialogOpen still false.
       new GetOrderFuel(this.context, IserverRequest).getOrderFuelApi();
        new GetCylinder(this.context,IserverRequest,false).getCylinderApi();

        // The address is only fetched for a logged-in customer.
        if( customer!=null){

            // call method to get address from server
            new GetAddressFromServer(this.context).getAddress();

        }
    }

    /**
     * Sends the device registration only when the broadcast carries a non-null token and a
     * customer is logged in; the token that is sent is read from preferences, not from this
     * intent.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                String token = intent.getStringExtra("token");

               if(token!=null){
                if(customer!=null) {
                    sendDeviceIdAndGCMoverServer();
                }

            }
        }
    };

    private BroadcastReceiver receiver;
    private ProgressDialog signOutDialog;

    /**
     * Handles ACTION broadcasts. A cust_offer extra clears the cust_off flag and refreshes the
     * offer title. The type extra picks a follow-up: "1", "3" and "4" refresh the list on screen,
     * "2" reloads the profile, "card_connect" shows the credit-card row, and any other non-null
     * value hides that row. A null type changes nothing.
     */
    public class MyBroadcastNotificationReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_CUSTOFFER";

        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("type");
            if (intent.getStringExtra("cust_offer")!=null){
                sEdit.putBoolean("cust_off", false);
                sEdit.commit();

                title = sPref.getString("cust_offer_title_", "");
                if (!TextUtils.isEmpty(title)){
                    Customeroffer_title.setText(title);
                }
                else {
                    Customeroffer_title.setText(getResources().getString(R.string.see_today_fuel));
                }
            }
            if(from!=null)
            {
                // Example: type "3" with PreviousQuotesFrag in the container calls its
                // refreshData; with any other fragment on screen, refreshPreviousFragment does
                // nothing.
                if (from.equals("1")) {
                    refreshPreviousFragment();
                } else if(from.equals("2")){
                    openProfileDialog();
                }
                else if(from.equals("3")){
                  refreshPreviousFragment();
                }
                else if(from.equals("4")){
                  refreshPreviousFragment();
                }
                else if(from.equalsIgnoreCase("card_connect")){

                   llCreditCard.setVisibility(View.VISIBLE);
                }else{

                    llCreditCard.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tears down in reverse of onCreate: clears the static instance, unregisters both receivers,
     * and dismisses a sign-out progress dialog that may still be showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
         instace = null;

        getApplication().unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        if (signOutDialog != null) signOutDialog.dismiss();
    }

    /**
     * When the container already holds a fragment, the matching drawer row is highlighted; when it
     * is empty, a HomeFrag is created that carries isFirst. In both cases the fragment is then
     * committed into the container.
     */
    @Override
    protected void onResume() {
        super.onResume();

         fragment =getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);

        if(fragment!=null) {
            // A resumed fragment always shows the notification area.
            checkVisibility(false);
            if (fragment instanceof HomeFrag) {
                // Only the highlight is set here; the other rows are not reset to the theme
                // colour, unlike in setOnItemSelected.
                llHome.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof GetQuotaionFrag) {
                llGetQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof PreviousQuotesFrag) {
                llYourQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof ServiceRequestFrag) {

                llServiceRequest.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof DeliveryFrag) {

                llOrderDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof PreviousDeliveryFrag) {

                llPreviousDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }

            if (fragment instanceof FeedbackFrag) {

                llFeedback.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }

            if (fragment instanceof ContactUsFrag) {

                llContactUs.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof ShareFrag) {

                llShare.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof CustomerProfileFrag) {

                lLogin.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof CouponFrag) {

                llCoupon.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }

        }else{
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", isFirst);

            fragment = new HomeFrag();
            fragment.setArguments(bundle);

        }

        onChangeMethod(fragment);


    }

    /**
     * Uses replace without addToBackStack, so the back button cannot return to the fragment that
     * was replaced.
     */
    public void onChangeMethod(Fragment fragment) {
        FragmentManager frgManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;

        fragmentTransaction = frgManager.beginTransaction();

        fragmentTransaction.replace(android.support.design.R.id.container, fragment);

        fragmentTransaction.commit();

    }

    /**
     * Finds the toolbar and drawer views, builds the drawer toggle, and sets the bell, logo and
     * menu listeners. It then registers this activity as the click listener of every drawer row
     * and finally fills the header through setUser.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ivBell = (ImageView) findViewById(R.id.iv_notification);
        ivCount = (ImageView) findViewById(R.id.iv_count);
        rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);

        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        ivHomeLogo = (ImageView) findViewById(R.id.iv_logo);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        tvBuildVersion = (TextView) findViewById(R.id.tv_build_version);

        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);

     container = (FrameLayout) findViewById(android.support.design.R.id.container);
        progress_circular = (ProgressBar) findViewById(android.support.design.R.id.progress_circular);

        // Shows "V-" followed by the versionName, or just "V-" when getBuildVersion fails and
        // returns an empty string.
        tvBuildVersion.setText("V-" + getBuildVersion());

        // Subclass whose onDrawerStateChanged hides the soft keyboard on each state change and
        // whose onDrawerOpened logs the event.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }


            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                Utils.hideKeyBoard(HomeActivity.this);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.e(getClass().getName(), "Drawer Open");
                Fragment fragment =  getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);

            }
        };

        // Sets the badge from the stored unread count before the bell gets its listener.
        checkNotificationCount();
        ivBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CURRENT_FRAGMENT is anything other than 7, the bell opens
                // NotificationsFrag. When it is 7, the bell clears the back stack, returns to
                // HomeFrag, restores the icons and recounts unread notifications.
                if (Constants.CURRENT_FRAGMENT != 7) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
                    // A login toast appears when any of the three checks fails, including when the
                    // container is empty or NotificationsFrag is already on screen.
                    if (customer != null && fragment != null && !(fragment instanceof NotificationsFrag)) {
                        Fragment currentFragment = new NotificationsFrag();
                        Bundle bundle = new Bundle();
                        bundle.putString("cuponType", cuponType);
                        currentFragment.setArguments(bundle);
                        Utils.navigateFrag(HomeActivity.this, currentFragment);
                        // The bell turns into a home icon and the menu icon into a back arrow; the
                        // menu listener then treats a visible NotificationsFrag as a press of
                        // back.
                        ivBell.setBackgroundResource(R.drawable.home);
                        iv_menu.setImageResource(R.drawable.left_arrow);
                        ivCount.setVisibility(View.GONE);
                        ll_count.setVisibility(View.GONE);

                    } else {
                        Utils.showToast(context, "You need login to get notifications");
                    }

                } else {
                    HomeFrag homeFrag = new HomeFrag();
                   // The back stack is cleared before navigating, so pressing back from home
                   // cannot land on the notifications screen again.
                   Utils.clearBackStackFragment(getSupportFragmentManager());
                    Utils.navigateFrag(HomeActivity.this, homeFrag);
                    iv_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon));
                    ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
                    checkNotificationCount();

                }
            }
        });

        ivHomeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo only navigates when CURRENT_FRAGMENT is not 0.
                if (Constants.CURRENT_FRAGMENT != 0) {
                    fragment = new HomeFrag();
                    Utils.navigateFrag(HomeActivity.this, fragment);
                }
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
                if (fragment != null) {
                    // While NotificationsFrag is shown, the menu icon acts as back; for any other
                    // fragment, or an empty container, it opens the drawer.
                    if (fragment instanceof NotificationsFrag) {
                        onBackPressed();
                    }
                    else  drawer.openDrawer(GravityCompat.START);
                }else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        lLogin = (LinearLayout) findViewById(R.id.ll_login);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserEmail = (TextView) findViewById(R.id.tv_user_email);
        llSignOut = (LinearLayout) findViewById(R.id.ll_sign_out);

        lLogin.setOnClickListener(this);
        llSignOut.setOnClickListener(this);

        llHome = (LinearLayout) findViewById(R.id.ll_home);
        llHome.setOnClickListener(this);

        llGetQuotes = (LinearLayout) findViewById(R.id.ll_get_quotes);
        llGetQuotes.setOnClickListener(this);

        llYourQuotes = (LinearLayout) findViewById(R.id.ll_your_quotes);
        llYourQuotes.setOnClickListener(this);

        llServiceRequest = (LinearLayout) findViewById(R.id.ll_service_request);
        llServiceRequest.setOnClickListener(this);

        llOrderDelivery = (LinearLayout) findViewById(R.id.ll_order_delivery);
        llOrderDelivery.setOnClickListener(this);

        llPreviousDelivery = (LinearLayout) findViewById(R.id.ll_previous_delivery);
        llPreviousDelivery.setOnClickListener(this);

        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        llFeedback.setOnClickListener(this);

        llContactUs = (LinearLayout) findViewById(R.id.ll_contact_us);
        llContactUs.setOnClickListener(this);

        llShare = (LinearLayout) findViewById(R.id.ll_share);
        llShare.setOnClickListener(this);

        llSeePrice = (LinearLayout) findViewById(R.id.ll_see_price);
        llSeePrice.setOnClickListener(this);

        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon_list);
        llCoupon.setOnClickListener(this);

        llCreditCard = (LinearLayout)findViewById(R.id.ll_credit_card);
        llCreditCard.setOnClickListener(this);
        // Called last because setUser writes to the header and sign-out views found just above.
        setUser();

    }

    /**
     * Shows the unread notification count badge when there are unread notifications, hides it otherwise
     */
    private void checkNotificationCount() {
        // A count above zero shows both badge views with the number, for example "3"; zero hides
        // them.
        if (new NotificationDao(this).getUnReadNotificationCount() > 0) {
            ivCount.setVisibility(View.VISIBLE);
            ll_count.setVisibility(View.VISIBLE);
            tv_count.setText("");
            System.out.println("count===>" + new NotificationDao(this).getUnReadNotificationCount());
            tv_count.setText("" + new NotificationDao(this).getUnReadNotificationCount());
        } else {
            ivCount.setVisibility(View.GONE);
            ll_count.setVisibility(View.GONE);
        }
    }

    /**
     * Reads versionName from PackageManager and returns an empty string if the lookup throws.
     */
    private String getBuildVersion() {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reloads the customer. When logged in, the header reads "Profile", shows the email and the
     * sign-out row; otherwise it shows the login label and hides the email and the sign-out row.
     */
    public void setUser() {
        customer = new CustomerDao(this).getCustomer();

        if (customer != null) {
            llSignOut.setVisibility(View.VISIBLE);
            tvUserName.setText("Profile");
            tvUserEmail.setVisibility(View.VISIBLE);
            tvUserEmail.setText(customer.getEmail());
        } else {
            tvUserName.setText(getString(R.string.login_sign_up));
            tvUserEmail.setVisibility(View.GONE);
            llSignOut.setVisibility(View.GONE);
        }
    }


    /**
     * Posts the registration only when online and the IS_DEVICE_TOKEN preference is false;
     * offline, it shows a toast instead. getJsonRequest reads customer.getId(), so a logged-in
     * customer is expected, as tokenReceiver checks.
     */
    public void sendDeviceIdAndGCMoverServer() {

        if (icCheck.isConnectingToInternet()) {
            String device_token_url = "";
            gcmPref = getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            // Defaults to an empty string when no token is stored, and that empty value is still
            // sent.
            String devicetoekn = gcmPref.getString(Constants.GCM_DEVICE_TOKEN, "");
            System.out.println("devicetoekn===>" + devicetoekn);

            boolean isDeviceToken = sPref.getBoolean(Constants.IS_DEVICE_TOKEN, false);
            if (!isDeviceToken) {
                device_token_url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/" + Constants.DEVICE_TOKEN;

                // The reply comes back through IserverRequest to onReceived, the same handler that
                // receives the fetch replies.
                ServerRequest app = new ServerRequest(this, device_token_url, ServerType.ServerRequestType.POST, getJsonRequest(devicetoekn), IserverRequest, true);
                app.execute();
            }
        } else {
            Utils.showToast(this, "Please connect internet for better use of notification");
        }

    }


    /**
     * Each drawer row builds a fragment. A login-gated row with no customer shows a toast and
     * returns early, leaving the drawer open. A row whose screen is already current leaves
     * fragment null, so nothing navigates but the drawer still closes. Example: tapping order
     * delivery while CURRENT_FRAGMENT is 1 only closes the drawer.
     */
    @Override
    public void onClick(final View v) {
        Fragment fragment = null;

        switch (v.getId()) {
            case R.id.ll_home:
                if (Constants.CURRENT_FRAGMENT != 0) {
                    checkVisibility(false);
                }

                // Home always builds a new HomeFrag, even when home is already shown; only the
                // visibility call depends on CURRENT_FRAGMENT.
                fragment = new HomeFrag();

                break;
            case R.id.ll_get_quotes: // GoTo GetQuotations
                if (Constants.CURRENT_FRAGMENT != 3) {
                    checkVisibility(false);
                }

                // Only the customer check decides whether to navigate; the CURRENT_FRAGMENT check
                // above only affects visibility.
                if (customer != null) {
                    checkVisibility(false);

                    fragment = new GetQuotaionFrag();

                } else {
                    Utils.showToast(context, "You need login  to get a quote");
                    return;
                }

                break;
            case R.id.ll_your_quotes: // GoTo PreviousQuotations
                if (Constants.CURRENT_FRAGMENT != 3) {
                    checkVisibility(false);
                }
                if (customer != null) {
                    checkVisibility(false);
                    fragment = new PreviousQuotesFrag();
                } else {
                    Utils.showToast(context, "You need login  to get a quote");
                    return;
                }

                break;
            case R.id.ll_service_request:
                if (Constants.CURRENT_FRAGMENT != 4) {
                    if (customer != null) {
                        checkVisibility(false);
                        fragment = new ServiceRequestFrag();
                    } else {
                        Utils.showToast(context, "You need login view previous any service request");
                        return;
                    }
                }

                break;
            case R.id.ll_order_delivery: // GoTo FuelDelivery
                if (Constants.CURRENT_FRAGMENT != 1) {
                    if (customer != null) {

                        checkVisibility(false);
                        fragment = new DeliveryFrag();
                    } else {
                        Utils.showToast(context, "You need login before to order fuel");
                        return;
                    }

                }
                break;
            case R.id.ll_previous_delivery: // GoTo PreviousDelivery
                if (Constants.CURRENT_FRAGMENT != 2) {
                    if (customer != null) {
                        checkVisibility(false);

                        fragment = new PreviousDeliveryFrag();
                    } else {
                        Utils.showToast(this, "You need login view previous orders");
                        return;
                    }
                }
                break;
            case R.id.ll_feedback: // GoTo FeedBack
                if (Constants.CURRENT_FRAGMENT != 6) {
                    if (customer != null) {
                        checkVisibility(false);

                        fragment = new FeedbackFrag();
                    } else {
                        Utils.showToast(this, "You need login to submit your feedback");
                        return;
                    }
                }
                break;
            case R.id.ll_contact_us: // GoTo ContactUs
                if (Constants.CURRENT_FRAGMENT != 5) {
                    checkVisibility(false);

                    fragment = new ContactUsFrag();
                }
                break;


            // Unlike the other gated rows, this one has no CURRENT_FRAGMENT check, so it rebuilds
            // CreditCardFrag on each tap.
            case R.id.ll_credit_card: // GoTo credit card
                    if (customer != null) {
                            checkVisibility(false);
                            fragment = new CreditCardFrag();
                        } else {
                            Utils.showToast(this, "You need login view Credit card details");
                            return;
                        }
                break;

            case R.id.ll_share: // GoTo ShareFragment

                checkVisibility(false);
                fragment = new ShareFrag();

                break;
            case R.id.ll_login:
                // Without a customer, a LoginDialog opens and fragment stays null; with one,
                // CustomerProfileFrag is shown and isProfileDialogOpen is set.
                if (customer == null) {
                   new LoginDialog(this);
                    break;
                } else {
                    isProfileDialogOpen=true;
                    fragment = new CustomerProfileFrag();

                }

                break;
            case R.id.ll_sign_out: // SignOut
                showAlert();

                break;
            // This row does not navigate. It shows the spinner and sets isTodayDialogOpen, so the
            // fuel reply makes onReceived open TodaysOrderDialog.
            case R.id.ll_see_price:
                if(customer!=null) {
                    checkVisibility(false);
                    progress_circular.setVisibility(View.VISIBLE);
                    isTodayDialogOpen = true;
                    new GetOrderFuel(this,IserverRequest).getOrderFuelApi();
                }else {
                    Utils.showToast(this, "You need login view Today's Fuel Price");
                    return;
                }
                break;
            case R.id.ll_coupon_list:
                if(customer!=null) {
                    checkVisibility(false);
                    fragment = new CouponFrag();
                }else {
                    Utils.showToast(this, "You need login to get coupons");
                    return;
                }
                break;

        }

        if (fragment != null) {
            // CreditCardFrag receives IS_CREDIT_DRAWER true in its arguments to mark a launch from
            // the drawer; other fragments reset the bell icon instead.
            if(fragment instanceof CreditCardFrag){
                Bundle bundle = new Bundle();
                bundle.putBoolean(Utils.IS_CREDIT_DRAWER,true);
                fragment.setArguments(bundle);
            }else if(!(fragment instanceof NotificationsFrag)){
                ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
            }


            Utils.navigateFrag(this, fragment);

        }
        // Runs for every row that did not return early, including rows that produced no fragment.
        drawer.closeDrawer(GravityCompat.START);
    }


    /**
     * Sets isCustomerVerified to true when any stored fuel type has CustomerVerified equal to
     * "Enabled", ignoring case, and stops at the first match; an empty list leaves it false.
     */
    private void getFuelTypeList() {
        FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
        fuelTypesArrayList = fuelTypeDao.getFuelTypes();
        isCustomerVerified=false;
        for (FuelTypes fuelTypes : fuelTypesArrayList) {
         if (fuelTypes.getCustomerVerified().equalsIgnoreCase("Enabled")) {
             isCustomerVerified=true;
             break;
         }
        }
    }


    /**
     * Callback that reports a fuel name with a whole-number amount.
     */
    public interface GallonSeleted {
        void onSelectedGallons(String fuelName, int amount);
    }

    /**
     * Builds {"device_token":{"device_id":…, "customer_id":…, "gcm_device_id":…,
     * "device_type":"android"}}. Any exception, including a null customer, is caught and the
     * method returns null.
     */
    private JSONObject getJsonRequest(String deviceToken) {
        try {
            Log.i("Device Id===", android_id);

            JSONObject device_token, mainObject;
            mainObject = new JSONObject();
            device_token = new JSONObject();

            device_token.put("device_id", android_id);
            device_token.put("customer_id", customer.getId());
            device_token.put("gcm_device_id", deviceToken);
            device_token.put("device_type", "android");
            mainObject.put("device_token", device_token);

            return mainObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /*
    * Setting back pressed View
    * When Drawer is open, pressing back will close drawer
    * else app will behave as default functionality
    **/
    @Override
    public void onBackPressed() {
        // Checks run in this order: an open drawer is closed first. For CustomerProfileFrag with
        // arguments, the whole back stack is popped only when OpenEditDialog equals "openDialog";
        // without arguments, default back runs. Any other fragment gets default back and shows the
        // notification area. The bell and menu icons are reset in every case.
        Fragment fragment = null;
        fragment = getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
        if (drawer.isDrawerOpen(GravityCompat.START)) { // When drawer is open,then perform drawer close
            drawer.closeDrawer(GravityCompat.START);
        }else if (fragment instanceof CustomerProfileFrag){
            Bundle bundle = fragment.getArguments(); // to check whether OpenDialog is already open or not
            if (bundle!=null)
            {
                // With arguments but any other OpenEditDialog value, back leaves the fragment in
                // place and only the icons below are reset.
                if ("openDialog".equals(bundle.getString("OpenEditDialog")))
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }else
            super.onBackPressed();

        }
        else {
            super.onBackPressed();
            checkVisibility(false);

        }
        ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
        iv_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon));
    }

    /**
     * Resets all thirteen drawer rows to the theme colour and then highlights the one row that
     * matches the fragment's type, so exactly one row stays highlighted for a known fragment.
     */
    public void setOnItemSelected(Fragment fragment) {
        llHome.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llGetQuotes.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llYourQuotes.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llServiceRequest.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llOrderDelivery.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llPreviousDelivery.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llFeedback.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llContactUs.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llShare.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llSeePrice.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llCreditCard.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        lLogin.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llCoupon.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));



        if (fragment instanceof HomeFrag) {
            llHome.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof GetQuotaionFrag) {

            llGetQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof PreviousQuotesFrag) {
            llYourQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof ServiceRequestFrag) {

            llServiceRequest.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof DeliveryFrag) {

            llOrderDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof PreviousDeliveryFrag) {

            llPreviousDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }

        if (fragment instanceof FeedbackFrag) {

            llFeedback.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }

        if (fragment instanceof ContactUsFrag) {
            llContactUs.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof ShareFrag) {

            llShare.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof CreditCardFrag) {

            llCreditCard.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof CustomerProfileFrag) {

            lLogin.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
        if (fragment instanceof CouponFrag) {

            llCoupon.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        // A null fragment highlights the see-price row, which has no fragment of its own.
        if (fragment == null) {
            llSeePrice.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
    }

    /**
     * Single handler for every request started with this activity as its callback. The response is
     * parsed as JSON first, so a reply that is not valid JSON throws and skips both branches. With
     * isTodayDialogOpen set, it hides the spinner and opens TodaysOrderDialog, which reports a
     * choice back through onTodayFuel. Otherwise it starts the company-settings fetch and may show
     * the first-time login dialog.
     */
    @Override
    public void onReceived(String response) {
        try {

            Log.i(" -->>",response);
            JSONObject jsonObject = new JSONObject(response);
            if(isTodayDialogOpen){
                isTodayDialogOpen=false;
                progress_circular.setVisibility(View.GONE);
                new TodaysOrderDialog(this,this);

            }else {
            new GetCompanySettings(this).getCompanySettings();

            boolean isFirsttime = sPref.getBoolean(Constants.IS_FIRST_TIME, true);

            // IS_FIRST_TIME defaults to true and is written false right after the dialog opens, so
            // the dialog shows once. Sign-out clears the default preferences, which makes it show
            // again after the next reply.
            if (isFirsttime) {  // This will open loginDialog only once time
                new LoginDialog(this);
                sPref.edit().putBoolean(Constants.IS_FIRST_TIME, false).commit();
            }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Collects every permission that is not yet granted and asks for all of them in one request.
     * Returns false when a request was made and true when nothing was missing.
     */
    private boolean checkPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> permissions=new ArrayList<>();
        if(!addPermission(permissions,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listPermissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
        }
        if(!addPermission(permissions,Manifest.permission.CALL_PHONE)) {
            listPermissionsNeeded.add("Call_Phone");
        }
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
    /**
     * Adds the permission to result when it is not granted. Returns false only when it is not
     * granted and no rationale should be shown, which is the case on a first request or after
     * "don't ask again"; otherwise returns true.
     */
    private boolean addPermission(List<String> result,String permission) {
        if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
            result.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)){
                return false;
            }
        }
        return true;
    }
    /**
     * Walks the answered permissions in order. One that needs a rationale triggers a fresh
     * checkPermission and stops the loop; one that is still denied opens a dialog pointing to the
     * settings page and stops the loop. A granted one re-runs checkPermission, which requests
     * nothing once every permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){
            for(String perm :permissions){
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,perm)) {
                    checkPermission();
                    return;
                }
                if(ActivityCompat.checkSelfPermission(this,perm)!= PackageManager.PERMISSION_GRANTED){
                    new AlertDialog.Builder(this)
                            .setTitle("Permission Need")
                            .setMessage("Go to settings and enable all permission")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                                    // Opens this package's details page in system settings; the
                                    // new-task flag starts it outside this activity's task.
                                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(myAppSettings,REQUEST_APP_DETAILS);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                    return;
                }
                else  checkPermission();

            }

        }
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can trigger the view updates. An open
     * NotificationsFrag is told to refresh; otherwise the badge is made visible with the new
     * count.
     */
    @Override
    public void onNotifiactionUpdate() {
        Utils.print("This is called in HomeActiviy  11");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tv_count.setText("");
                tv_count.setText("" + new NotificationDao(HomeActivity.this).getUnReadNotificationCount());
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
                if (fragment instanceof NotificationsFrag) {
                    Utils.print("This is called in HomeActiviy 22");
                    ((NotificationsFrag) fragment).onNotifiaction();
                } else {
                    ivCount.setVisibility(View.VISIBLE);
                    ll_count.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * true hides the notification area and false shows it; every call in this class passes false.
     */
    public void checkVisibility(boolean isVisible){
        if(isVisible){
            rlNotification.setVisibility(View.GONE);
        }else {
            rlNotification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "Yes" shows a progress dialog and, after 2000 ms, signs out, refreshes the header, and
     * clears the default preferences and both delivery and quote stores. It then shows a toast and
     * calls finishAffinity, which closes this task's activities. "No" only dismisses the alert.
     */
    public void showAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_sure_logged_out)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        signOutDialog = new ProgressDialog(HomeActivity.this);
                        signOutDialog.setMessage(getString(R.string.please_wait));
                        signOutDialog.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The activity was destroyed meanwhile (its progress dialog went with it)
                                if (isDestroyed()) return;
                                Utils.signOut(HomeActivity.this);
                                // setUser reloads the customer from CustomerDao after
                                // Utils.signOut, so the header reflects the signed-out state
                                // before the activities close.
                                setUser();
                                // Clearing the default preferences also resets IS_FIRST_TIME,
                                // IS_DEVICE_TOKEN and the saved offer title, so the login dialog
                                // and the token upload both run again later.
                                final SharedPreferences.Editor sEdit = sPref.edit();
                                sEdit.clear();
                                sEdit.apply();
                                sEdit.commit();

                                sharedPrefDelivery.clearSharePrefDelivery();
                                sharedPrefQuotation.clearSharePrefQuotes();
                                Utils.showToast(HomeActivity.this, getString(R.string.msg_successfully_logged_out));
                                signOutDialog.dismiss();
                                ((FragmentActivity) context).finishAffinity();

                            }
                        }, 2000);

                    }
                }).setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Refreshes the data of whichever previous-deliveries or previous-quotes list is on screen;
     * any other fragment is left alone.
     */
    public void refreshPreviousFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
        if (fragment instanceof PreviousDeliveryFrag) {
            ((PreviousDeliveryFrag) fragment).SetData();
        }else if (fragment instanceof PreviousQuotesFrag){
            ((PreviousQuotesFrag) fragment).refreshData();
        }
    }
    /**
     * Reloads the customer and the drawer header. Only when a CustomerInfo dialog is showing is it
     * dismissed and rebuilt with the updated customer.
     */
    public void openProfileDialog(){
        customer = new CustomerDao(this).getCustomer();
        setUser();
        if(customerInfo!=null){
            if(customerInfo.isShowing()){
                customerInfo.dismiss();
                customerInfo = new CustomerInfo(this,customer);
            }
        }
    }


    /**
     * Called from TodaysOrderDialog; opens DeliveryFrag with the chosen fuelId in its arguments.
     */
    @Override
    public void onTodayFuel(int fuelId) {
        DeliveryFrag deliveryFrag = new DeliveryFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("fuelId",fuelId);
        deliveryFrag.setArguments(bundle);
        Utils.navigateFrag(HomeActivity.this, deliveryFrag);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with REQUEST_CODE and RESULT_OK are forwarded; this needs non-null data and
        // a fragment in the container.
        if(requestCode==REQUEST_CODE &&  resultCode == RESULT_OK){
            Coupon coupon  = (Coupon)data.getExtras().getSerializable("coupon");
            getSupportFragmentManager().findFragmentById(android.support.design.R.id.container)
                    .onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A "notification" type opens NotificationsFrag; otherwise any menuFragment extra opens
     * CouponFrag. Both are added to the back stack so back returns to the previous screen.
     * cuponType is overwritten in every case and becomes null when the extra is absent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            String menuFragment = intent.getStringExtra("menuFragment");
            cuponType =intent.getStringExtra("type");
            if("notification".equalsIgnoreCase(cuponType)) {
                NotificationsFrag notificationsFrag = new NotificationsFrag();
                getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, notificationsFrag).addToBackStack(null).commit();

            }else if(menuFragment!=null) {
                    CouponFrag couponFrag = new CouponFrag();
                    getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, couponFrag).addToBackStack(null).commit();
            }

        }

    }
}
