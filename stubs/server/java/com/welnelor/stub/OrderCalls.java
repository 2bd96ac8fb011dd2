package com.welnelor.stub;

import com.welnelor.stub.StubServer.Reply;
import com.welnelor.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Server stand-in (test code, not part of the app): the seeded catalog, quotes priced on arrival,
 * orders, notes, delivery price estimates, coupons, notifications, saved cards and the billing
 * stand-in, feedback, contact messages and service requests.
 */
final class OrderCalls {

    private static final int PAGE_SIZE = 10;
    private static final String[] COUPON_KEYS = {"id", "name", "code", "description", "amount", "redemption_limit",
            "valid_until", "maximum_amount", "type"};
    private static final String[] CARD_KEYS = {"country", "acctid", "defaultacct", "accttype", "token", "profileid",
            "name", "expiry", "region"};

    private final Store store;

    OrderCalls(Store store) {
        this.store = store;
    }

    Reply company(Request r) throws JSONException {
        return Reply.ok(new JSONObject().put("company", store.company)
                .put("sub_companies", store.seed.optJSONArray("sub_companies")));
    }

    Reply fuelTypes(Request r) throws JSONException {
        return Reply.ok(new JSONObject().put("fuel_types", store.seed.optJSONArray("fuel_types")));
    }

    Reply cylinders(Request r) {
        return Reply.ok(store.seed.optJSONArray("propane_cylinders"));
    }

    Reply propotionalPrices(Request r) throws JSONException {
        return Reply.ok(new JSONObject().put("propotional_fuel_prices", store.seed.optJSONArray("propotional_fuel_prices")));
    }

    Reply rangePrices(Request r) throws JSONException {
        return Reply.ok(new JSONObject().put("range_fuel_prices", store.seed.optJSONArray("range_fuel_prices")));
    }

    Reply coupons(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray coupons = store.seed.optJSONArray("coupons");
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            out.put(Store.pick(coupons.getJSONObject(i), COUPON_KEYS));
        }
        return Reply.ok(out);
    }

    // ---- prices ----

    /** A fuel's cost for this many gallons by the company's price setting, else its list price. */
    private double fuelCost(JSONObject fuel, double gallons) {
        int fuelId = fuel.optInt("id");
        String mode = store.setting("fuel_price_enabled");
        JSONArray rows = store.seed.optJSONArray(mode.equals("range_price") ? "range_fuel_prices" : "propotional_fuel_prices");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject p = rows.optJSONObject(i);
            if (p.optInt("fuel_type_id") != fuelId) continue;
            if (mode.equals("propotional_price")) {
                double min = p.optDouble("minimum_price"), max = p.optDouble("maximum_price");
                if (gallons < 75) return min * gallons + p.optDouble("maximum_surcharge");
                if (gallons < 100) return min * gallons + p.optDouble("minimum_surcharge");
                if (gallons <= 100) return min * gallons;
                if (gallons <= 250) return min * 100 + max * (gallons - 100);
                return p.optDouble("steady_price") * gallons;
            }
            if (mode.equals("range_price") && gallons >= p.optDouble("gallon_start_range")
                    && gallons <= p.optDouble("gallon_end_range")) {
                return p.optDouble("ppg") * gallons;
            }
        }
        return fuel.optDouble("price", 0) * gallons;
    }

    /** Price per gallon (3 decimals) for this many gallons, or null when the fuel is unknown or has no price. */
    private Double unitPrice(JSONObject fuel, double gallons) {
        if (fuel == null) return null;
        double unit = gallons > 0 ? fuelCost(fuel, gallons) / gallons : fuel.optDouble("price", 0);
        return unit > 0 ? Math.round(unit * 1000) / 1000.0 : null;
    }

    /** Gallons wanted: a gauge reading in percent fills up to 80% (propane) or 95% of the tank. */
    private static double gallons(String readingType, String remaining, String tankSize, String fuelName) {
        if (!readingType.equalsIgnoreCase("tank_reading")) return Store.number(remaining);
        double full = fuelName.toLowerCase(Locale.US).contains("propane") ? 80 : 95;
        return Math.max(0, (full - Store.number(remaining)) * Store.number(tankSize) / 100);
    }

    /**
     * LI_IN from a line item sent: the address's details and the tank's or cylinder's size and
     * price go into additional_info; estimated_cost is what the line comes to.
     */
    private JSONObject lineItem(JSONObject li) throws JSONException {
        int addressId = Store.toInt(li.opt("delivery_address_id"));
        int referenceId = Store.toInt(li.opt("reference_id"));
        String type = li.optString("reference_type");
        JSONObject address = store.find("delivery_addresses", addressId);
        JSONObject info = new JSONObject().put("invoice_title", store.setting("invoice_title"))
                .put("fee", "0.000").put("tax", "0.000");
        if (address != null) {
            for (String k : new String[]{"street", "city", "state", "zip_code", "address_type", "is_approved", "service_address"}) {
                info.put(k, address.get(k));
            }
        }
        JSONArray items = address == null ? new JSONArray()
                : address.getJSONArray(type.equals("CylinderTank") ? "cylinder_tanks" : "fuel_tanks");
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optInt("id") == referenceId) item = items.getJSONObject(i);
        }
        double cost = 0;
        // Cylinder lines cost the catalog price times remaining_fuel, read as a count. A line
        // whose reference id is not on the address stays at cost 0 with only the address details.
        if (type.equals("CylinderTank")) {
            JSONObject cylinder = item == null ? null : store.catalog("propane_cylinders", item.optInt("propane_cylinder_id"));
            if (cylinder != null) {
                cost = cylinder.optDouble("price", 0) * Store.number(li.optString("remaining_fuel"));
                info.put("propane_cylinder_id", cylinder.getInt("id")).put("tank_size", cylinder.optString("tank_size"))
                        .put("fuel_name", "Propane cylinder").put("fuel_type_price", cylinder.optString("price"))
                        .put("base_price", cylinder.optString("price"));
            }
        } else if (item != null) {
            JSONObject fuel = store.catalog("fuel_types", item.optInt("fuel_type_id"));
            String fuelName = fuel == null ? "" : fuel.optString("name");
            double gallons = gallons(li.optString("gallon_reading_type"), li.optString("remaining_fuel"),
                    item.optString("tank_size"), fuelName);
            Double unit = unitPrice(fuel, gallons);
            cost = unit == null ? 0 : unit * gallons;
            info.put("tank_size", item.optString("tank_size")).put("fuel_type_id", item.optInt("fuel_type_id"))
                    .put("fuel_name", fuelName).put("fuel_type_price", fuel == null ? "" : fuel.optString("price"))
                    .put("base_price", unit == null ? JSONObject.NULL : Store.format(unit, 3))
                    .put("gallons", Store.format(gallons, 2));
        }
        return new JSONObject().put("delivery_address_id", addressId).put("reference_id", referenceId)
                .put("reference_type", type).put("remaining_fuel", li.optString("remaining_fuel"))
                .put("gallon_reading_type", li.optString("gallon_reading_type"))
                .put("estimated_cost", Store.format(cost, 2)).put("additional_info", info);
    }

    private JSONArray lineItems(JSONObject parent) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject li : Store.attributes(parent, "line_items_attributes")) out.put(lineItem(li));
        return out;
    }

    /** Body {requests:[{fuelType (item code), gallonRequest, lineitemId, ...}], company_id, device_id}. */
    Reply deliveryPrice(Request r) throws JSONException {
        JSONArray requests = r.body.optJSONArray("requests");
        JSONArray prices = new JSONArray();
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject q = requests.getJSONObject(i);
            JSONObject fuel = null;
            JSONArray fuels = store.seed.optJSONArray("fuel_types");
            for (int j = 0; j < fuels.length(); j++) {
                if (fuels.getJSONObject(j).optString("item_code").equals(q.optString("fuelType"))) fuel = fuels.getJSONObject(j);
            }
            double gallons = q.optDouble("gallonRequest", 0);
            Double unit = unitPrice(fuel, gallons);
            prices.put(new JSONObject().put("lineitemId", q.opt("lineitemId")).put("addressid", q.opt("addressid"))
                    .put("fuelType", q.optString("fuelType")).put("tankSize", q.opt("tankSize"))
                    .put("gallonRequest", gallons).put("priceUom", "$ / gallon")
                    .put("basePrice", unit == null ? JSONObject.NULL : Store.format(unit, 3))
                    .put("totalPrice", unit == null ? JSONObject.NULL : Store.format(unit * gallons, 2)));
        }
        return Reply.ok(new JSONObject().put("prices", prices));
    }

    // ---- quotes, orders, notes ----

    private JSONObject withNotes(JSONObject row, String type) throws JSONException {
        JSONArray notes = new JSONArray();
        for (JSONObject n : store.where("notes", "commentable_id", row.getInt("id"))) {
            if (n.optString("commentable_type").equals(type)) notes.put(n);
        }
        return new JSONObject(row.toString()).put("notes", notes);
    }

    private JSONObject addNote(String type, int targetId, int customerId, int employeeId, String message) throws JSONException {
        return store.insert("notes", new JSONObject().put("message", message)
                .put("quote_id", type.equals("Quote") ? targetId : JSONObject.NULL).put("commentable_id", targetId)
                .put("commentable_type", type).put("employee_id", employeeId).put("customer_id", customerId));
    }

    /** The quote is priced when it arrives, and a staff note says so. */
    Reply createQuote(Request r) throws JSONException {
        JSONObject q = r.body.optJSONObject("quote");
        if (q == null) return Reply.refuse("Quote details are missing");
        int customerId = q.optInt("customer_id");
        if (store.find("customers", customerId) == null) return Reply.refuse("Customer not found");
        JSONArray lines = lineItems(q);
        double total = 0;
        JSONObject first = new JSONObject();
        for (int i = 0; i < lines.length(); i++) {
            total += Double.parseDouble(lines.getJSONObject(i).getString("estimated_cost"));
            if (i == 0) first = lines.getJSONObject(i).getJSONObject("additional_info");
        }
        JSONObject quote = store.insert("quotes", new JSONObject());
        for (String k : new String[]{"query", "user_name", "email", "phone_number", "street", "city", "state", "zip",
                "return_date", "account_number"}) {
            quote.put(k, q.optString(k));
        }
        quote.put("address", q.optString("street")).put("existing_customer", q.optBoolean("existing_customer"))
                .put("customer_id", customerId).put("quote_status", "Quoted")
                .put("total_estimated_cost", Store.format(total, 2)).put("gcm_device_id", r.body.optString("gcm_device_id"))
                .put("additional_info", new JSONObject().put("tank_size", first.optString("tank_size"))
                        .put("fuel_type_id", first.optInt("fuel_type_id")).put("invoice_title", store.setting("invoice_title")))
                .put("line_items", lines);
        addNote("Quote", quote.getInt("id"), customerId, 1,
                "Your price is ready: estimated total $" + Store.format(total, 2) + ".");
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Your quote request has been submitted successfully.")
                .put("quote", withNotes(quote, "Quote")));
    }

    /** GET ?customer_id=&page=: [QUOTE], 10 a page, newest first. */
    Reply quotes(Request r) throws JSONException {
        return Reply.ok(page(store.where("quotes", "customer_id", r.queryInt("customer_id")), r.queryInt("page"), "Quote"));
    }

    /** GET ?customer_id=: all the customer's quotes, newest first. */
    Reply customerQuotes(Request r) throws JSONException {
        List<JSONObject> rows = store.where("quotes", "customer_id", r.queryInt("customer_id"));
        return Reply.ok(page(rows, 1, rows.size(), "Quote"));
    }

    private JSONArray page(List<JSONObject> rows, int page, String type) throws JSONException {
        return page(rows, Math.max(page, 1), PAGE_SIZE, type);
    }

    /**
     * Page 2 of size 10 covers rows 10 to 19, cut at the row count. A page past the end gives an
     * empty array.
     */
    private JSONArray page(List<JSONObject> rows, int page, int size, String type) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) out.put(withNotes(rows.get(i), type));
        return out;
    }

    Reply createOrder(Request r) throws JSONException {
        JSONObject o = r.body.optJSONObject("order_delivery");
        if (o == null) return Reply.refuse("Order details are missing");
        int customerId = o.optInt("customer_id");
        if (store.find("customers", customerId) == null) return Reply.refuse("Customer not found");
        JSONObject coupon = coupon(r.body.optInt("coupon_id"), o.optString("coupon_code"));
        JSONObject billing = o.optJSONObject("billing_address") == null ? new JSONObject() : o.getJSONObject("billing_address");
        JSONObject order = store.insert("order_deliveries", new JSONObject());
        for (String k : new String[]{"order_notes", "user_name", "email", "company_name", "phone_number", "payment_type",
                "discount", "coupon_code", "payment_status", "account_number"}) {
            order.put(k, o.optString(k));
        }
        order.put("customer_id", customerId).put("status", "Open").put("quote_id", o.optInt("quote_id"))
                .put("coupon_type", coupon == null ? "" : coupon.optString("type"))
                .put("coupon_amount", coupon == null ? "" : coupon.optString("amount"))
                .put("orderid", r.body.optString("orderid")).put("retref", r.body.optString("retref"))
                .put("billing_address", Store.pick(billing, "street_address", "city", "state", "zip_code"))
                .put("line_items", lineItems(o));
        if (coupon != null) {
            store.insert("coupon_redemptions", new JSONObject().put("coupon_id", coupon.getInt("id"))
                    .put("code", coupon.optString("code")).put("customer_id", customerId)
                    .put("order_delivery_id", order.getInt("id")).put("discount", order.optString("discount")));
        }
        JSONObject quote = store.find("quotes", o.optInt("quote_id"));
        if (quote != null) quote.put("quote_status", "Closed").put("updated_at", Store.now());
        return Reply.ok(new JSONObject().put("status", "ok").put("message", "Your order has been placed successfully.")
                .put("order", withNotes(order, "OrderDelivery")));
    }

    /** GET ?customer_id=&page=: {"order_deliveries":[ORDER], "page":{...}}, 10 a page, newest first. */
    Reply orders(Request r) throws JSONException {
        List<JSONObject> rows = store.where("order_deliveries", "customer_id", r.queryInt("customer_id"));
        int page = Math.max(r.queryInt("page"), 1);
        return Reply.ok(new JSONObject().put("order_deliveries", page(rows, page, "OrderDelivery"))
                .put("page", new JSONObject().put("number", page).put("size", PAGE_SIZE)
                        .put("totalElements", rows.size()).put("totalPages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
    }

    /** Body {device_id, note:{customer_id, commentable_id, message, commentable_type}} -> NOTE. */
    Reply note(Request r) throws JSONException {
        JSONObject n = r.body.optJSONObject("note");
        if (n == null) return Reply.refuse("Note is missing");
        String type = n.optString("commentable_type");
        String table = type.equals("Quote") ? "quotes" : type.equals("OrderDelivery") ? "order_deliveries" : null;
        JSONObject target = table == null ? null : store.find(table, n.optInt("commentable_id"));
        if (target == null) return Reply.refuse("Quote or order not found");
        if (n.optString("message").trim().isEmpty()) return Reply.refuse("Message can't be blank");
        target.put("updated_at", Store.now());
        return Reply.ok(addNote(type, target.getInt("id"), n.optInt("customer_id"), 0, n.optString("message")));
    }

    // ---- coupons ----

    private JSONObject coupon(int id, String code) {
        JSONArray coupons = store.seed.optJSONArray("coupons");
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            JSONObject c = coupons.optJSONObject(i);
            // A positive id or a non-blank code matches, and the code match ignores case. The
            // first seeded coupon matching either one is used.
            if ((id > 0 && c.optInt("id") == id) || (!code.trim().isEmpty() && c.optString("code").equalsIgnoreCase(code.trim()))) {
                return c;
            }
        }
        return null;
    }

    private boolean usedUp(JSONObject coupon) throws JSONException {
        int limit = coupon.optInt("redemption_limit");
        return limit > 0 && store.where("coupon_redemptions", "coupon_id", coupon.getInt("id")).size() >= limit;
    }

    /**
     * Body {amount, coupon_id, code, company_id, customer_id, device_id}: checks the coupon, computes the
     * discount; for a coupon used up to its limit it answers with the coupons that can still be used.
     */
    Reply applyPromo(Request r) throws JSONException {
        JSONObject c = coupon(r.body.optInt("coupon_id"), r.body.optString("code"));
        if (c == null) return Reply.refuse("Invalid coupon code");
        String validUntil = c.isNull("valid_until") ? "" : c.optString("valid_until");
        if (!validUntil.isEmpty() && LocalDate.now(ZoneOffset.UTC).isAfter(LocalDate.parse(validUntil))) {
            return Reply.refuse("This coupon has expired");
        }
        if (usedUp(c)) {
            // The coupons that can still be used are offered instead
            JSONArray offered = new JSONArray();
            JSONArray coupons = store.seed.optJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject other = coupons.getJSONObject(i);
                if (!usedUp(other) && (other.isNull("valid_until") || !LocalDate.now(ZoneOffset.UTC).isAfter(LocalDate.parse(other.getString("valid_until"))))) {
                    offered.put(Store.pick(other, COUPON_KEYS));
                }
            }
            return Reply.ok(offered);
        }
        // A percent coupon of 10 on 250 gives 25. A cap of 20 lowers that to 20. The discount
        // never exceeds the amount, so sub_total is not negative.
        double amount = Store.number(r.body.optString("amount"));
        double discount = c.optString("type").equals("amount") ? c.optDouble("amount", 0)
                : amount * c.optDouble("amount", 0) / 100;
        double cap = c.optDouble("maximum_amount", 0);
        if (cap > 0) discount = Math.min(discount, cap);
        discount = Math.min(discount, amount);
        return Reply.ok(new JSONObject().put("status", "ok").put("message", "Coupon applied")
                .put("discount", Store.format(discount, 2)).put("sub_total", Store.format(amount - discount, 2))
                .put("coupon_id", c.getInt("id")).put("code", c.optString("code")));
    }

    // ---- messages, cards, payments ----

    /** GET ?customer_id=: the company's messages, newest first; an image is a url on this server. */
    Reply messages(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray messages = store.seed.optJSONArray("messages");
        for (int i = messages == null ? -1 : messages.length() - 1; i >= 0; i--) {
            JSONObject m = new JSONObject(messages.getJSONObject(i).toString());
            if (m.opt("image") instanceof String) m.put("image", r.base + m.getString("image"));
            out.put(m);
        }
        return Reply.ok(new JSONObject().put("messages", out));
    }

    /** A small solid-colour PNG for the seeded message that has an image. */
    Reply offerImage(Request r) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 80];
        Arrays.fill(pixels, 0x1565C0);
        image.setRGB(0, 0, 120, 80, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.ok(out.toByteArray());
    }

    Reply cards(Request r) throws JSONException {
        JSONArray cards = new JSONArray();
        for (JSONObject card : store.where("cards", "customer_id", r.queryInt("customer_id"))) {
            cards.put(Store.pick(card, CARD_KEYS));
        }
        return Reply.ok(new JSONObject().put("cards", cards));
    }

    /**
     * Body {device_id, customer_id, amount, card:{number, expiry, cvv, name} or {profileid, acctid}}.
     * The billing stand-in declines unless a test has set payments paid; a new card paid with is saved.
     */
    Reply charge(Request r) throws JSONException {
        JSONObject card = r.body.optJSONObject("card") == null ? new JSONObject() : r.body.getJSONObject("card");
        String amount = r.body.optString("amount");
        if (!store.cardPaymentsPaid) {
            System.out.println("[stub billing] declined " + amount + " for customer " + r.body.optInt("customer_id"));
            return Reply.refuse("Payment declined");
        }
        String number = card.optString("number").replaceAll("\\D", "");
        int customerId = r.body.optInt("customer_id");
        // Only a card sent with a number, for a known customer, is saved. The saved profileid is
        // 500 plus the row id, which removeCard matches together with acctid.
        if (!number.isEmpty() && store.find("customers", customerId) != null) {
            String last4 = number.substring(Math.max(0, number.length() - 4));
            JSONObject saved = store.insert("cards", new JSONObject().put("customer_id", customerId).put("country", "US")
                    .put("acctid", "1").put("defaultacct", "Y").put("accttype", number.startsWith("4") ? "VISA" : "MC")
                    .put("token", "9" + store.digits(11) + last4)
                    .put("name", card.optString("name")).put("expiry", card.optString("expiry")).put("region", ""));
            saved.put("profileid", String.valueOf(500 + saved.getInt("id")));
        }
        String orderId = String.valueOf(100000 + store.nextId("charges"));
        System.out.println("[stub billing] paid " + amount + " for customer " + customerId + ", order " + orderId);
        return Reply.ok(new JSONObject().put("status", "ok").put("message", "Payment approved")
                .put("orderid", orderId).put("retref", store.digits(12)));
    }

    /** Body {device_id, customer_id, payment_history:{profileid, acctid}}. */
    Reply removeCard(Request r) throws JSONException {
        JSONObject p = r.body.optJSONObject("payment_history") == null ? new JSONObject() : r.body.getJSONObject("payment_history");
        for (JSONObject card : store.where("cards", "customer_id", r.body.optInt("customer_id"))) {
            if (card.optString("profileid").equals(p.optString("profileid")) && card.optString("acctid").equals(p.optString("acctid"))) {
                store.table("cards").remove(card);
                return Reply.ok(new JSONObject().put("status", "ok").put("message", "Profile Deleted"));
            }
        }
        return Reply.refuse("Card not found");
    }

    // ---- what customers send in ----

    private Reply keep(Request r, String wrapper, String kind, String message) throws JSONException {
        JSONObject row = r.body.optJSONObject(wrapper);
        if (row == null) return Reply.refuse("Details are missing");
        store.insert(kind, row.put("device_id", r.body.optString("device_id")));
        return Reply.ok(new JSONObject().put("status", "ok").put("message", message).put(wrapper, row));
    }

    Reply feedback(Request r) throws JSONException {
        return keep(r, "feed_back", "feed_backs", "Thank you for your feedback.");
    }

    Reply contact(Request r) throws JSONException {
        return keep(r, "contact_detail", "contact_details", "Thank you for contacting us. We will get back to you shortly.");
    }

    Reply serviceRequest(Request r) throws JSONException {
        return keep(r, "service_request", "service_requests", "Your service request has been submitted. We will contact you shortly.");
    }

    /** Crash reports are only acknowledged. */
    Reply crashReport(Request r) throws JSONException {
        return Reply.ok(new JSONObject().put("status", "ok"));
    }
}
