package com.welnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.SplashActivity;
import com.welnelor.Utils.Constants;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
