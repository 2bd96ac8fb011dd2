package com.welnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Activity.SplashActivity;
import com.welnelor.Utils.Constants;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

/**
 * The host's part of a phone that Robolectric leaves to its caller: the stand-in server the app
 * talks to, the content provider the manifest declares, the activities and services the app
 * starts, and time for replies to arrive while the main looper runs.
 */
public final class AppHost {
    private static StubServer server;
    private static int customers;
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Starts the stand-in once per class loader and points the app at it; Constants.DOMAIN_URL
     * reads domain.url when it is first loaded, so this comes before the app touches Constants.
     */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("domain.url", server.url());
        }
        if (!Constants.DOMAIN_URL.equals(server.url()))
            throw new IllegalStateException("The app was loaded before the stand-in server started");
        return server;
    }

    /**
     * A new test: the stand-in is up, the database helper left by an earlier test is dropped (each
     * test has its own files), and Picasso has its provider, as the manifest declares it.
     */
    public static void begin() {
        server();
        // what an earlier test left on its way is dropped before its services' destroy runs the main looper
        settle();
        for (ServiceController<?> service : services)
            service.destroy();
        services.clear();
        settle();
        DbHelper.instance = null;
        Robolectric.setupContentProvider(PicassoProvider.class, "com.welnelor.MarathonEnergy.com.squareup.picasso");
    }

    /**
     * Waits until no thread that an earlier test started (a reply on its way, an upload) is in the
     * app's code or waiting for the AsyncTask pool, then drops what such threads posted to the main
     * thread, as the end of a test drops the rest: none of it reaches this test's files.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = !tasksDone() || inAppCode() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowPausedLooper.resetLoopers();
    }

    /** Runs the main looper until the app's AsyncTasks are done and nothing they posted is left to run. */
    public static void waitForTasks() {
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = tasksDone() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3);
    }

    private static boolean tasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private static boolean inAppCode() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread())
                continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.welnelor.") && !frame.getClassName().startsWith("com.welnelor.stub."))
                    return true;
            }
        }
        return false;
    }

    /** Opens the launcher activity as a phone would and follows it to HomeActivity. */
    public static HomeActivity launch() {
        begin();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return (HomeActivity) startNextActivity();
    }

    /** Starts the activity the app asked for last, and the services it asked for. */
    public static Activity startNextActivity() {
        Intent intent = waitFor(() -> shadowOf(application()).getNextStartedActivity());
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        startServices();
        return activity;
    }

    /** Creates and starts every service the app has asked for since the last call. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the supplier gives a non-null value other than false, for at most
     * 20 seconds; replies from the server arrive on other threads meanwhile.
     */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A customer who signed up and verified their code at the stand-in, with their billing address
     * in Newark as a delivery address when withAddress; the password is "secret1".
     */
    public static String newCustomer(String name, boolean withAddress) {
        server();
        String email = name.toLowerCase().replace(' ', '.') + "." + (++customers) + "@example.com";
        try {
            JSONObject customer = new JSONObject().put("email", email).put("name", name).put("customer_type", "Residential")
                    .put("phone_number", "555-301-" + (1000 + customers)).put("country_code", "+1").put("street", "12 Main St")
                    .put("city", "Newark").put("state", "NJ").put("zip", "07102").put("location", "").put("password", "secret1")
                    .put("confirm_password", "secret1").put("company_id", Constants.COMPANY_ID).put("is_delivery_address", withAddress);
            call("POST", "api/v1/customers/sign_up", new JSONObject().put("existing_customer", "no").put("customer", customer));
            String code = server().lastMessageTo(email).replaceAll("\\D", "");
            call("POST", "api/v1/customers/verify", new JSONObject().put("customer", new JSONObject().put("email", email).put("code", code)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return email;
    }

    /**
     * A customer as newCustomer makes them, whose Newark address holds the tanks ("gallons:fuelTypeId")
     * and cylinders ("propaneCylinderId:quantity") given, saved as the address form does; gives back
     * the address as the stand-in keeps it (its id, customer_id, fuel_tanks and cylinder_tanks).
     */
    public static JSONObject newCustomerWithTanks(String name, String[] tanks, String[] cylinders) {
        int customerId = record("customers", "email", newCustomer(name, true)).optInt("id");
        try {
            JSONObject tankAttributes = new JSONObject(), cylinderAttributes = new JSONObject();
            for (int i = 0; i < tanks.length; i++) {
                String[] t = tanks[i].split(":");
                tankAttributes.put("" + i, new JSONObject().put("tank_size", t[0]).put("fuel_type_id", Integer.parseInt(t[1])));
            }
            for (int i = 0; i < cylinders.length; i++) {
                String[] c = cylinders[i].split(":");
                cylinderAttributes.put("" + i, new JSONObject().put("propane_cylinder_id", Integer.parseInt(c[0])).put("quantity", c[1]));
            }
            JSONObject address = new JSONObject().put("fuel_tanks_attributes", tankAttributes).put("cylinder_tanks_attributes", cylinderAttributes);
            return call("PUT", "companies/" + Constants.COMPANY_ID + "/customers/" + customerId + "/delivery_addresses/"
                    + record("delivery_addresses", "customer_id", customerId).optInt("id"),
                    new JSONObject().put("delivery_address", address)).getJSONObject("delivery_address");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A line item of an order or a quote: this much of the address's "FuelTank" or "CylinderTank". */
    public static JSONObject line(String type, int referenceId, int addressId, String remaining, String readingType) {
        try {
            return new JSONObject().put("remaining_fuel", remaining).put("reference_id", referenceId).put("reference_type", type)
                    .put("delivery_address_id", addressId).put("gallon_reading_type", readingType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines as an order's or a quote's line_items_attributes: {"0": line, "1": line, ...}. */
    public static JSONObject lineItems(JSONObject... lines) {
        JSONObject items = new JSONObject();
        try {
            for (int i = 0; i < lines.length; i++)
                items.put("" + i, lines[i]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }

    /**
     * An order the customer placed earlier, paid to the driver, as the app's upload sends it, of
     * these line items and with this coupon (0: none); its id at the stand-in.
     */
    public static int placeOrder(int customerId, String notes, int couponId, JSONObject... lines) {
        try {
            JSONObject billing = new JSONObject().put("street_address", "40 Office Rd").put("city", "Newark").put("state", "NJ").put("zip_code", "07104");
            JSONObject order = new JSONObject().put("customer_id", customerId).put("order_notes", notes).put("payment_type", "Cash")
                    .put("payment_status", "Pending").put("quote_id", 0).put("billing_address", billing).put("line_items_attributes", lineItems(lines));
            return call("POST", "companies/" + Constants.COMPANY_ID + "/order_deliveries", new JSONObject().put("order_delivery", order).put("coupon_id", couponId)
                    .put("device_id", "")).getJSONObject("order").getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login dialog that is showing, as a user types and taps, and waits for the customer. */
    public static Customer logIn(String email, String password) {
        View login = dialog(LoginDialog.class).getWindow().getDecorView();
        type(login, R.id.et_email_login, email);
        type(login, R.id.et_password_login, password);
        login.findViewById(R.id.btn_login).performClick();
        return waitFor(() -> new CustomerDao(application()).getCustomer());
    }

    /**
     * Opens the app and logs this customer in (password "secret1"), once the login's update of the
     * addresses is back (an address without cylinders is given one of each); when withServices, the
     * services the login asked for are started too (SyncServices' first round runs at once).
     */
    public static HomeActivity loggedIn(String email, boolean withServices) {
        HomeActivity home = launch();
        logIn(email, "secret1");
        waitFor(() -> new AddressDao(home).getAddress().stream().noneMatch(a -> a.getTankCylinderArrayList().isEmpty()));
        if (withServices)
            startServices();
        return home;
    }

    /** Taps the view (a button, a drawer item) and lets the main looper run. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the field of this id under root. */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The text of the view of this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Selects the spinner's item with this text, as a user picks it, and lets the listener run. */
    public static void pick(View root, int id, String item) {
        Spinner spinner = root.findViewById(id);
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Waits for a showing dialog of this type. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        return waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? type.cast(ShadowDialog.getLatestDialog()) : null);
    }

    /** Taps this button (DialogInterface.BUTTON_POSITIVE, ...) of the alert showing. */
    public static void answer(int button) {
        tap(dialog(AlertDialog.class).getButton(button));
    }

    /** The fragment HomeActivity shows in its container, once the main looper has run. */
    public static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the container shows a fragment of this type, with its view. */
    public static <T extends Fragment> T showing(HomeActivity home, Class<T> type) {
        return waitFor(() -> {
            Fragment shown = shown(home);
            return type.isInstance(shown) && shown.getView() != null ? type.cast(shown) : null;
        });
    }

    /** Measures and lays out a list as a tall screen would, so that it makes and binds its rows. */
    public static <T extends View> T layOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The laid-out row of this list whose view of this id reads the text. */
    public static View row(RecyclerView list, int id, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).equals(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("No row " + text);
    }

    /** The text of the latest toast, once the main looper has run. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text shows. */
    public static void toastSays(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the stand-in stores of this kind whose key holds the value, in the order stored. */
    public static JSONArray records(String kind, String key, Object value) {
        JSONArray all = server().records(kind), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.optJSONObject(i).optString(key)))
                out.put(all.optJSONObject(i));
        }
        return out;
    }

    /** The newest of the records of this kind whose key holds the value, or null. */
    public static JSONObject record(String kind, String key, Object value) {
        JSONArray rows = records(kind, key, value);
        return rows.optJSONObject(rows.length() - 1);
    }

    /** Calls the stand-in as the company's own systems would, with this body (null: none); its JSON answer. */
    public static JSONObject call(String method, String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() != 200)
                throw new IllegalStateException(path + " answered " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(all.next());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** How many registered receivers take this broadcast action. */
    public static long listening(String action) {
        return shadowOf(application()).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(action)).count();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
