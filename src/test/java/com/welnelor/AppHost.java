package com.welnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Activity.SplashActivity;
import com.welnelor.Utils.Constants;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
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
        for (ServiceController<?> service : services)
            service.destroy();
        services.clear();
        DbHelper.instance = null;
        Robolectric.setupContentProvider(PicassoProvider.class, "com.welnelor.MarathonEnergy.com.squareup.picasso");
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
        String email = name.toLowerCase().replace(' ', '.') + "." + (++customers) + "@example.com";
        try {
            JSONObject customer = new JSONObject().put("email", email).put("name", name).put("customer_type", "Residential")
                    .put("phone_number", "555-301-" + (1000 + customers)).put("country_code", "+1").put("street", "12 Main St")
                    .put("city", "Newark").put("state", "NJ").put("zip", "07102").put("location", "").put("password", "secret1")
                    .put("confirm_password", "secret1").put("company_id", Constants.COMPANY_ID).put("is_delivery_address", withAddress);
            post("api/v1/customers/sign_up", new JSONObject().put("existing_customer", "no").put("customer", customer));
            String code = server().lastMessageTo(email).replaceAll("\\D", "");
            post("api/v1/customers/verify", new JSONObject().put("customer", new JSONObject().put("email", email).put("code", code)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return email;
    }

    /** Logs in through the login dialog that is showing, as a user types and taps, and waits for the customer. */
    public static Customer logIn(String email, String password) {
        Dialog login = waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        ((EditText) login.findViewById(R.id.et_email_login)).setText(email);
        ((EditText) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return waitFor(() -> new CustomerDao(application()).getCustomer());
    }

    private static void post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != 200)
            throw new IllegalStateException(path + " answered " + connection.getResponseCode());
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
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
