package com.welnelor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Server stand-in (test code, not part of the app): the in-memory state of the stand-in server.
 * The catalog (company, settings, fuel types, cylinders, prices, coupons, messages) comes from the
 * seed file and does not change; what customers send is kept in tables named as records() names
 * them. Nothing is written to disk.
 */
final class Store {

    /**
     * The app reads the 6-digit fraction as a count of milliseconds, so the 3 real digits are led
     * by 000 (".000493" is read as 493 ms; ".493000" would be read as 493 s), as the app writes them.
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.'000'SSS'Z'").withZone(ZoneOffset.UTC);

    final JSONObject seed;
    final JSONObject company;
    final JSONObject settings;
    boolean cardPaymentsPaid;

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, String> lastMessages = new HashMap<>();
    private final Random random = new Random();

    Store(JSONObject seed) throws JSONException {
        this.seed = seed;
        company = seed.getJSONObject("company");
        settings = company.getJSONObject("company_setting");
        String started = now();
        for (String list : new String[]{"sub_companies", "fuel_types", "propane_cylinders",
                "propotional_fuel_prices", "range_fuel_prices", "messages"}) {
            JSONArray rows = seed.optJSONArray(list);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                stamp(rows.getJSONObject(i), started);
            }
        }
        stamp(company, started);
        stamp(settings, started);
    }

    static String now() {
        return TIME.format(Instant.now());
    }

    private static void stamp(JSONObject row, String time) throws JSONException {
        if (!row.has("created_at")) row.put("created_at", time);
        if (!row.has("updated_at")) row.put("updated_at", time);
    }

    int nextId(String kind) {
        int id = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, id);
        return id;
    }

    List<JSONObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Gives the row the next id of its kind and both timestamps, then stores it. */
    JSONObject insert(String kind, JSONObject row) throws JSONException {
        row.put("id", nextId(kind));
        String time = now();
        row.put("created_at", time);
        row.put("updated_at", time);
        table(kind).add(row);
        return row;
    }

    JSONObject find(String kind, int id) {
        for (JSONObject row : table(kind)) {
            if (row.optInt("id") == id) return row;
        }
        return null;
    }

    /** Rows whose key holds the number given, newest first. */
    List<JSONObject> where(String kind, String key, int value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(kind)) {
            if (row.optInt(key) == value) rows.add(0, row);
        }
        return rows;
    }

    JSONArray records(String kind) {
        try {
            return new JSONArray(new JSONArray(table(kind)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One entry of a seeded list, by id, or null. */
    JSONObject catalog(String list, int id) {
        JSONArray rows = seed.optJSONArray(list);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("id") == id) return row;
        }
        return null;
    }

    String setting(String name) {
        return settings.optString(name);
    }

    String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** What the mail or text service would deliver: printed to the log and kept for lastMessageTo. */
    void send(String to, String text) {
        System.out.println("[stub " + (to.contains("@") ? "mail" : "text") + " to " + to + "] " + text);
        lastMessages.put(key(to), text);
    }

    String lastMessageTo(String to) {
        return lastMessages.get(key(to));
    }

    /** An email compares without case, a phone number by its digits alone. */
    static String key(String emailOrPhone) {
        String s = emailOrPhone == null ? "" : emailOrPhone.trim();
        return s.contains("@") ? s.toLowerCase(Locale.US) : s.replaceAll("\\D", "");
    }

    /** A copy of row holding only the keys named. */
    static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            if (row.has(k)) out.put(k, row.get(k));
        }
        return out;
    }

    /** The objects of an attributes map such as {"0":{...},"1":{...}}, in the order sent. */
    static List<JSONObject> attributes(JSONObject parent, String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject map = parent == null ? null : parent.optJSONObject(name);
        if (map == null) return list;
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            JSONObject item = map.optJSONObject(it.next());
            if (item != null) list.add(item);
        }
        return list;
    }

    static int toInt(Object value) {
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number in a text such as "$1,234.50", "30%" or "250 gal.", or 0. */
    static double number(String text) {
        try {
            return Double.parseDouble(text.replaceAll("[^\\d.]", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String format(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
