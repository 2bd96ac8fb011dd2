package com.welnelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server stand-in (test code, not part of the app): a small working stand-in for the delivery
 * company's server, serving on a loopback port the calls the app makes and no others. It keeps its
 * state in memory while it runs; its catalog comes from seed.json (class path, or a file path).
 * Codes it would send by mail or text are printed to its log. Card payments go to a billing
 * stand-in that declines them until a test calls setCardPaymentsPaid(true).
 * Run alone (README): mvn -B -q test-compile exec:java -Dexec.args="[port] [seed file]"
 */
public final class StubServer {

    /** One call's input: path numbers (after the company id), query, JSON body, server base url. */
    static final class Request {
        final int[] ids;
        final Map<String, String> query;
        final JSONObject body;
        final String base;

        Request(int[] ids, Map<String, String> query, JSONObject body, String base) {
            this.ids = ids;
            this.query = query;
            this.body = body;
            this.base = base;
        }

        int queryInt(String name) {
            return Store.toInt(query.get(name));
        }
    }

    /** One call's answer: an HTTP status and a JSON value or raw bytes. */
    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** The app's refusal: status "unprocessable_entity" with a message. */
        static Reply refuse(String message) throws JSONException {
            return new Reply(422, new JSONObject().put("status", "unprocessable_entity").put("message", message));
        }

        static Reply notFound(String message) throws JSONException {
            return new Reply(404, new JSONObject().put("status", "not_found").put("message", message));
        }
    }

    interface Call {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Call call;

        Route(String method, Pattern path, Call call) {
            this.method = method;
            this.path = path;
            this.call = call;
        }
    }

    private final Store store;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private boolean away;

    private StubServer(Store store, int port) throws IOException, JSONException {
        this.store = store;
        CustomerCalls c = new CustomerCalls(store);
        OrderCalls o = new OrderCalls(store);
        on("POST", "api/v1/customers/sign_up", c::signUp);
        on("POST", "api/v1/customers/existing_sign_up", c::existingSignUp);
        on("POST", "api/v1/customers/verify", c::verify);
        on("POST", "api/v1/customers/sign_in", c::signIn);
        on("POST", "api/v1/customers/reset_password", c::resetPassword);
        on("POST", "api/v1/customers/update_password", c::updatePassword);
        on("GET", "api/v1/customers/#", c::customer);
        on("PUT", "api/v1/customers/#", c::updateBillingAddress);
        on("POST", "companies/{co}/customers/#/delivery_addresses", c::createAddress);
        on("GET", "companies/{co}/customers/#/delivery_addresses/#", c::address);
        on("PUT", "companies/{co}/customers/#/delivery_addresses/#", c::updateAddress);
        on("DELETE", "companies/{co}/customers/#/delivery_addresses/#", c::deleteAddress);
        on("GET", "api/v1/delivery_addresses", c::addresses);
        on("POST", "api/v1/delivery_addresses/unapproved_address", c::approvalRequest);
        on("POST", "companies/{co}/device_tokens", c::deviceToken);
        on("GET", "api/v1/companies/{co}", o::company);
        on("GET", "companies/{co}/fuel_types", o::fuelTypes);
        on("GET", "companies/{co}/propane_cylinders", o::cylinders);
        on("GET", "companies/{co}/propotional_fuel_prices", o::propotionalPrices);
        on("GET", "companies/{co}/range_fuel_prices", o::rangePrices);
        on("GET", "companies/{co}/coupons", o::coupons);
        on("POST", "companies/{co}/quotes", o::createQuote);
        on("GET", "api/v1/quotes", o::quotes);
        on("GET", "quotes/customer_quotes", o::customerQuotes);
        on("POST", "companies/{co}/order_deliveries", o::createOrder);
        on("GET", "api/v1/order_deliveries", o::orders);
        on("POST", "api/v1/order_deliveries/delivery_price", o::deliveryPrice);
        on("POST", "api/v1/order_deliveries/apply_promo", o::applyPromo);
        on("POST", "api/v1/notes", o::note);
        on("POST", "companies/{co}/feed_backs/fuel_feedback", o::feedback);
        on("POST", "api/v1/contact_details", o::contact);
        on("POST", "api/v1/service_requests", o::serviceRequest);
        on("GET", "api/v1/messages", o::messages);
        on("GET", "images/offer.png", o::offerImage);
        on("GET", "companies/{co}/payments/cards", o::cards);
        on("POST", "companies/{co}/payments/charge", o::charge);
        on("DELETE", "companies/{co}/payments/remove_card", o::removeCard);
        on("POST", "reports", o::crashReport);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** "{co}" is the seeded company's id; each "#" is a number handed on in Request.ids. */
    private void on(String method, String template, Call call) {
        String regex = Pattern.quote(template.replace("{co}", String.valueOf(store.company.optInt("id"))))
                .replace("#", "\\E(\\d+)\\Q");
        routes.add(new Route(method, Pattern.compile(regex), call));
    }

    /** Starts on port (0 = any free port) with seed.json from the class path. */
    public static StubServer start(int port) {
        return start(port, null);
    }

    /** Starts on port with the seed read from seedFile, or from the class path when it is null. */
    public static StubServer start(int port, String seedFile) {
        try {
            byte[] seed;
            if (seedFile != null) {
                seed = Files.readAllBytes(Paths.get(seedFile));
            } else {
                try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("seed.json")) {
                    if (in == null) throw new IOException("seed.json is not on the class path");
                    seed = readAll(in);
                }
            }
            return new StubServer(new Store(new JSONObject(new String(seed, StandardCharsets.UTF_8))), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed: " + e.getMessage(), e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Billing stand-in: card payments are declined until this is set true. */
    public synchronized void setCardPaymentsPaid(boolean paid) {
        store.cardPaymentsPaid = paid;
    }

    /**
     * While away the stand-in answers every call with 503, as a server that is down for a while,
     * and keeps each call it turned away in records("refused_calls").
     */
    public synchronized void setAway(boolean away) {
        this.away = away;
    }

    /**
     * A change the company makes to one of its settings (e.g. fuel_cylinder_tank, customer_approved),
     * as its staff would; gives back the value it had.
     */
    public synchronized Object setCompanySetting(String name, Object value) {
        Object old = store.settings.opt(name);
        try {
            store.settings.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return old;
    }

    /** The last text sent by mail or text message to this address or number, or null. */
    public synchronized String lastMessageTo(String emailOrPhone) {
        return store.lastMessageTo(emailOrPhone);
    }

    /** A copy of what is stored of a kind, e.g. "customers", "quotes", "order_deliveries". */
    public synchronized JSONArray records(String kind) {
        return store.records(kind);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8097, args.length > 1 ? args[1] : null);
        System.out.println("Server stand-in listening on " + server.url());
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        synchronized (this) {
            try {
                if (away) {
                    store.insert("refused_calls", new JSONObject().put("method", ex.getRequestMethod()).put("path", path));
                    reply = new Reply(503, "{\"status\":\"unavailable\",\"message\":\"Service unavailable\"}");
                } else {
                    reply = dispatch(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "{\"status\":\"error\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " /" + path + " -> " + reply.status);
        boolean json = !(reply.body instanceof byte[]);
        byte[] out = json ? reply.body.toString().getBytes(StandardCharsets.UTF_8) : (byte[]) reply.body;
        ex.getResponseHeaders().set("Content-Type", json ? "application/json; charset=utf-8" : "image/png");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(String method, String path, String rawQuery, byte[] rawBody) throws Exception {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.method.equals(method) && m.matches()) {
                int[] ids = new int[m.groupCount()];
                for (int i = 0; i < ids.length; i++) ids[i] = Integer.parseInt(m.group(i + 1));
                return route.call.handle(new Request(ids, query(rawQuery), body(rawBody), url()));
            }
        }
        return Reply.notFound("No such call: " + method + " /" + path);
    }

    /** A body that is not a JSON object reads as an empty object. */
    private static JSONObject body(byte[] raw) {
        try {
            return new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
