/*
 * Handles the customer requests of the stub server: each handler reads a Request's body, query or
 * path ids, changes rows kept in the shared Store and answers with Reply.ok, Reply.refuse or
 * Reply.notFound. Sign-up, existing sign-up and password reset put a code on the customer row and
 * send it through the store. verify and updatePassword accept only that code and then remove it.
 * signIn returns the customer only after verification. Address writes run checkTanks first and
 * saveAddress second, so a rejected tank or cylinder leaves the stored address as it was.
 */
package com.welnelor.stub;

import com.welnelor.stub.StubServer.Reply;
import com.welnelor.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Server stand-in (test code, not part of the app): sign-up with a verification code, log-in,
 * password reset, the customer's billing address, delivery addresses with their fuel tanks and
 * propane cylinders, the address approval request and device tokens.
 */
final class CustomerCalls {

    /** What the app reads of a customer; the stored row also holds password, codes and flags. */
    private static final String[] CUSTOMER_KEYS = {"id", "company_id", "handler_id", "name", "street", "city",
            "state", "zip", "location", "account_number", "phone_number", "created_at", "updated_at",
            "sub_account_number", "email"};

    private final Store store;

    /**
     * A seed without a customers array adds no customers.
     */
    CustomerCalls(Store store) throws JSONException {
        this.store = store;
        JSONArray seeded = store.seed.optJSONArray("customers");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            seedCustomer(seeded.getJSONObject(i));
        }
    }

    /**
     * Seeded customers keep their password and verified flag; their addresses and cards are stored too,
     * an address with the service_address flag the company set on it.
     */
    private void seedCustomer(JSONObject s) throws JSONException {
        JSONObject customer = newCustomer(s);
        // These puts replace the password-less, unverified defaults set by newCustomer, so seeded
        // accounts can log in without a code.
        customer.put("password", s.optString("password"));
        customer.put("verified", s.optBoolean("verified"));
        if (s.has("account_number")) customer.put("account_number", s.optString("account_number"));
        JSONArray addresses = s.optJSONArray("delivery_addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            // Seed addresses list tanks as plain arrays; turning them into index-keyed maps lets
            // saveAddress read them like the nested attributes the app sends.
            a.put("fuel_tanks_attributes", asAttributes(a.optJSONArray("fuel_tanks")));
            a.put("cylinder_tanks_attributes", asAttributes(a.optJSONArray("cylinder_tanks")));
            // saveAddress always sets service_address to false on a new address, so the seeded
            // flag has to be put on the returned row afterwards; seeded tanks skip checkTanks.
            saveAddress(customer.getInt("id"), null, a).put("service_address", a.optBoolean("service_address"));
        }
        JSONArray cards = s.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            store.insert("cards", cards.getJSONObject(i).put("customer_id", customer.getInt("id")));
        }
    }

    /**
     * Keys are the list positions as strings, e.g. [t0, t1] gives {"0": t0, "1": t1}; a null list
     * gives an empty map.
     */
    private static JSONObject asAttributes(JSONArray list) throws JSONException {
        JSONObject map = new JSONObject();
        for (int i = 0; list != null && i < list.length(); i++) map.put(String.valueOf(i), list.get(i));
        return map;
    }

    private JSONObject newCustomer(JSONObject c) throws JSONException {
        JSONObject customer = new JSONObject()
                .put("company_id", store.company.optInt("id"))
                .put("handler_id", JSONObject.NULL)
                .put("sub_account_number", "");
        for (String k : new String[]{"name", "street", "city", "state", "zip", "location", "phone_number",
                "email", "customer_type", "country_code"}) {
            // A missing field becomes an empty string, never null.
            customer.put(k, c.optString(k).trim());
        }
        // Phone numbers are kept as digits alone, however they were typed.
        customer.put("phone_number", customer.getString("phone_number").replaceAll("\\D", ""));
        store.insert("customers", customer);
        // The account number comes from the id the row has after insert, e.g. id 7 gives "10007";
        // getInt would throw if insert left no id.
        customer.put("account_number", String.valueOf(10000 + customer.getInt("id")));
        customer.put("verified", false);
        return customer;
    }

    /** The customer whose email (any case) or phone number (digits alone) is the value given. */
    private JSONObject findCustomer(String emailOrPhone) {
        String key = Store.key(emailOrPhone);
        if (key.isEmpty()) return null;
        for (JSONObject c : store.table("customers")) {
            if (key.equals(Store.key(c.optString("email"))) || key.equals(Store.key(c.optString("phone_number")))) {
                return c;
            }
        }
        return null;
    }

    /** CUSTOMER as the app reads it, with its delivery addresses. */
    JSONObject customerJson(JSONObject c) throws JSONException {
        return Store.pick(c, CUSTOMER_KEYS).put("delivery_addresses",
                new JSONArray(store.where("delivery_addresses", "customer_id", c.getInt("id"))));
    }

    private void sendCode(JSONObject customer, String field, String to, String text) throws JSONException {
        // Writing the code onto the row replaces any earlier code in the same field, so only the
        // newest code sent is accepted.
        String code = store.newCode();
        customer.put(field, code);
        store.send(to, text + code);
    }

    Reply signUp(Request r) throws JSONException {
        JSONObject c = r.body.optJSONObject("customer");
        if (c == null) return Reply.refuse("Customer details are missing");
        String email = c.optString("email").trim();
        String phone = c.optString("phone_number").trim();
        String password = c.optString("password");
        // The checks run in this order, so a taken email is reported before a short or mismatched
        // password.
        if (email.isEmpty() && phone.isEmpty()) return Reply.refuse("Please enter email or phone number");
        if (!email.isEmpty() && findCustomer(email) != null) return Reply.refuse("Email has already been taken");
        if (!phone.isEmpty() && findCustomer(phone) != null) return Reply.refuse("Phone number has already been taken");
        if (password.length() < 6) return Reply.refuse("Password must be 6 or more character long");
        if (!password.equals(c.optString("confirm_password"))) return Reply.refuse("Password does not match");

        JSONObject customer = newCustomer(c);
        customer.put("password", password);
        // The billing fields are also stored as the customer's first delivery address, with zip
        // renamed zip_code and customer_type used as address_type.
        if (c.optBoolean("is_delivery_address")) {
            JSONObject billing = new JSONObject().put("street", c.optString("street")).put("city", c.optString("city"))
                    .put("state", c.optString("state")).put("zip_code", c.optString("zip"))
                    .put("address_type", c.optString("customer_type"));
            saveAddress(customer.getInt("id"), null, billing);
        }
        // The code goes to the email when one was given, and to the phone number otherwise.
        sendCode(customer, "verification_code", email.isEmpty() ? phone : email, "Your verification code is ");
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Verification code is sent on email or phone number")
                .put("cutsomer", new JSONObject().put("email", email).put("phone_number", phone)));
    }

    /** A customer already on the company's books asks for an app account by email or phone number. */
    Reply existingSignUp(Request r) throws JSONException {
        // The "email" field may hold a phone number, because findCustomer matches either one.
        String value = r.body.optJSONObject("customer") == null ? "" : r.body.optJSONObject("customer").optString("email").trim();
        JSONObject customer = findCustomer(value);
        if (customer == null) {
            return Reply.refuse("Email or Phone number does not exist. Please register as a New Customer");
        }
        // An already verified customer gets a success reply and no new code.
        if (customer.optBoolean("verified")) {
            return Reply.ok(new JSONObject().put("status", "ok")
                    .put("message", "Your account has been successfully registered. Please login."));
        }
        sendCode(customer, "verification_code", value, "Your verification code is ");
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Verification code has been sent to " + value).put("email", value));
    }

    /** Body {email or phone_number, code, company_id}. */
    Reply verify(Request r) throws JSONException {
        // A body with no customer object throws JSONException here instead of returning a refusal.
        JSONObject body = r.body.getJSONObject("customer");
        String value = body.optString("email").trim();
        // The email is preferred; the phone number is used only when the email is blank.
        JSONObject customer = findCustomer(value.isEmpty() ? body.optString("phone_number") : value);
        String code = body.optString("code").trim();
        // Without the isEmpty test, an empty code would equal the "" that optString gives a
        // customer with no pending code.
        if (customer == null || code.isEmpty() || !code.equals(customer.optString("verification_code"))) {
            return Reply.refuse("Invalid verification code");
        }
        customer.put("verified", true);
        customer.remove("verification_code");
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Your account has been verified. Please login."));
    }

    Reply signIn(Request r) throws JSONException {
        JSONObject c = r.body.optJSONObject("customer");
        // A null c gives a null customer, so the short-circuit below never reads c.
        JSONObject customer = c == null ? null : findCustomer(c.optString("email"));
        if (customer == null || !customer.optString("password").equals(c.optString("password"))) {
            return Reply.refuse("Invalid email or password");
        }
        // A correct password on an unverified account still gives ok, but with no status and no
        // customer object.
        if (!customer.optBoolean("verified")) {
            return Reply.ok(new JSONObject()
                    .put("message", "Your account registration is being validated and can login shortly."));
        }
        return Reply.ok(new JSONObject().put("status", "ok").put("message", "Successfully logged in")
                .put("customer", customerJson(customer)));
    }

    /** Body {email (or phone number), company_id}; the code goes to that address. */
    Reply resetPassword(Request r) throws JSONException {
        // Unlike updatePassword, this request carries the email at the top level of the body, not
        // inside a customer object.
        String value = r.body.optString("email").trim();
        JSONObject customer = findCustomer(value);
        if (customer == null) return Reply.refuse("Email or Phone number does not exist");
        sendCode(customer, "reset_code", value, "Your password reset code is ");
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Password reset code has been sent to " + value).put("email", value));
    }

    /** Body {email, code, password, password_confirmation, company_id}. */
    Reply updatePassword(Request r) throws JSONException {
        JSONObject body = r.body.getJSONObject("customer");
        JSONObject customer = findCustomer(body.optString("email"));
        String code = body.optString("code").trim();
        String password = body.optString("password");
        // An empty code is refused for the same reason as in verify; the code is checked before
        // the password rules.
        if (customer == null || code.isEmpty() || !code.equals(customer.optString("reset_code"))) {
            return Reply.refuse("Invalid reset code");
        }
        if (password.length() < 6) return Reply.refuse("Password must be 6 or more character long");
        if (!password.equals(body.optString("password_confirmation"))) return Reply.refuse("Password does not match");
        customer.put("password", password);
        customer.remove("reset_code");
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Your password has been updated. Please login."));
    }

    Reply customer(Request r) throws JSONException {
        // ids[0] is the customer id from the path.
        JSONObject customer = store.find("customers", r.ids[0]);
        if (customer == null) return Reply.notFound("Customer not found");
        return Reply.ok(new JSONObject().put("customer", customerJson(customer)));
    }

    /** Body {device_id, company_id, customer:{street, city, state, zip}}. */
    Reply updateBillingAddress(Request r) throws JSONException {
        JSONObject customer = store.find("customers", r.ids[0]);
        if (customer == null) return Reply.notFound("Customer not found");
        JSONObject c = r.body.optJSONObject("customer");
        // Only keys that are present change the row; a body without a customer object changes
        // nothing but updated_at.
        for (String k : new String[]{"street", "city", "state", "zip"}) {
            if (c != null && c.has(k)) customer.put(k, c.optString(k));
        }
        customer.put("updated_at", Store.now());
        return Reply.ok(new JSONObject().put("status", "ok").put("customer", customerJson(customer)));
    }

    /** The customer's address with this id, or null. */
    private JSONObject customersAddress(int customerId, int addressId) {
        JSONObject address = store.find("delivery_addresses", addressId);
        // An address that exists but belongs to another customer gives null, so callers answer not
        // found instead of exposing or changing it.
        return address != null && address.optInt("customer_id") == customerId ? address : null;
    }

    Reply createAddress(Request r) throws JSONException {
        if (store.find("customers", r.ids[0]) == null) return Reply.notFound("Customer not found");
        JSONObject a = r.body.optJSONObject("delivery_address");
        if (a == null) return Reply.refuse("Delivery address is missing");
        // The validation runs before saveAddress so that a bad tank is refused before anything is
        // inserted or changed.
        String error = checkTanks(a);
        if (error != null) return Reply.refuse(error);
        return Reply.ok(new JSONObject().put("delivery_address", saveAddress(r.ids[0], null, a)));
    }

    Reply updateAddress(Request r) throws JSONException {
        JSONObject address = customersAddress(r.ids[0], r.ids[1]);
        if (address == null) return Reply.notFound("Delivery address not found");
        JSONObject a = r.body.optJSONObject("delivery_address");
        if (a == null) return Reply.refuse("Delivery address is missing");
        String error = checkTanks(a);
        if (error != null) return Reply.refuse(error);
        // saveAddress edits the stored address in place, which is why the validation must come
        // first here too.
        return Reply.ok(new JSONObject().put("delivery_address", saveAddress(r.ids[0], address, a)));
    }

    Reply deleteAddress(Request r) throws JSONException {
        JSONObject address = customersAddress(r.ids[0], r.ids[1]);
        if (address == null) return Reply.notFound("Delivery address not found");
        store.table("delivery_addresses").remove(address);
        return Reply.ok(new JSONObject().put("status", "ok").put("message", "Delivery address deleted successfully"));
    }

    Reply address(Request r) throws JSONException {
        JSONObject address = customersAddress(r.ids[0], r.ids[1]);
        if (address == null) return Reply.notFound("Delivery address not found");
        return Reply.ok(new JSONObject().put("delivery_address", address));
    }

    /** GET ?customer_id=: that customer's addresses, newest first. */
    Reply addresses(Request r) {
        return Reply.ok(new JSONArray(store.where("delivery_addresses", "customer_id", r.queryInt("customer_id"))));
    }

    /** Body {customer_id, device_id}: asks the company to approve the customer's unapproved addresses. */
    Reply approvalRequest(Request r) throws JSONException {
        int customerId = r.body.optInt("customer_id");
        if (store.find("customers", customerId) == null) return Reply.notFound("Customer not found");
        JSONArray ids = new JSONArray();
        for (JSONObject a : store.where("delivery_addresses", "customer_id", customerId)) {
            // A missing is_approved counts as false, so such an address is listed for approval.
            if (!a.optBoolean("is_approved")) ids.put(a.getInt("id"));
        }
        // When nothing is waiting for approval, no request row is stored.
        if (ids.length() == 0) {
            return Reply.ok(new JSONObject().put("status", "ok").put("message", "Your delivery addresses are already approved."));
        }
        store.insert("approval_requests", new JSONObject().put("customer_id", customerId)
                .put("delivery_address_ids", ids).put("device_id", r.body.optString("device_id")));
        return Reply.ok(new JSONObject().put("status", "ok")
                .put("message", "Your request for approval has been sent. We will review your delivery address shortly."));
    }

    /** Body {device_token:{device_id, customer_id, gcm_device_id, device_type}}, kept once per device. */
    Reply deviceToken(Request r) throws JSONException {
        JSONObject t = r.body.optJSONObject("device_token");
        if (t == null) return Reply.refuse("Device token is missing");
        // Deleting through the iterator keeps the loop valid. Rows without a device_id match a
        // token without one, because both read as "", so they replace each other.
        for (Iterator<JSONObject> it = store.table("device_tokens").iterator(); it.hasNext(); ) {
            if (it.next().optString("device_id").equals(t.optString("device_id"))) it.remove();
        }
        return Reply.ok(new JSONObject().put("status", "ok").put("device_token", store.insert("device_tokens", t)));
    }

    private static boolean destroyed(JSONObject item) {
        // A missing key gives "null". The accepted forms are 1 or "1", and true or "true"; 0 or
        // false keeps the item.
        String d = String.valueOf(item.opt("_destroy"));
        return d.equals("1") || d.equals("true");
    }

    /** Every tank must name a stored fuel type and every cylinder a stored propane cylinder. */
    private String checkTanks(JSONObject a) {
        // Items marked for removal are skipped, so a tank whose fuel type is no longer stored can
        // still be deleted. Fuel tanks are checked before cylinders, and the first error found is
        // returned.
        for (JSONObject t : Store.attributes(a, "fuel_tanks_attributes")) {
            if (!destroyed(t) && store.catalog("fuel_types", Store.toInt(t.opt("fuel_type_id"))) == null) {
                return "Fuel type is not valid";
            }
        }
        for (JSONObject t : Store.attributes(a, "cylinder_tanks_attributes")) {
            if (!destroyed(t) && store.catalog("propane_cylinders", Store.toInt(t.opt("propane_cylinder_id"))) == null) {
                return "Propane cylinder is not valid";
            }
        }
        return null;
    }

    /**
     * Creates (address null) or updates an address from the fields sent. Tanks and cylinders follow
     * nested-attribute rules: an item with a known id is updated, or removed when _destroy is 1;
     * one without is added (a cylinder of a size the address already has updates that one).
     */
    private JSONObject saveAddress(int customerId, JSONObject address, JSONObject a) throws JSONException {
        if (address == null) {
            address = store.insert("delivery_addresses", new JSONObject().put("customer_id", customerId)
                    .put("sub_account_number", "").put("street", "").put("city", "").put("state", "")
                    .put("zip_code", "").put("address_type", "")
                    .put("is_approved", "true".equalsIgnoreCase(store.setting("customer_approved")))
                    .put("service_address", false)
                    .put("fuel_tanks", new JSONArray()).put("cylinder_tanks", new JSONArray()));
        }
        String time = Store.now();
        // Only the keys sent are overwritten, so a partial update keeps every other field.
        for (String k : new String[]{"street", "city", "state", "zip_code", "address_type", "sub_account_number"}) {
            if (a.has(k)) address.put(k, a.optString(k).trim());
        }
        address.put("updated_at", time);

        // The tanks are copied into a list, edited there and written back as a new array below.
        List<JSONObject> tanks = list(address.getJSONArray("fuel_tanks"));
        for (JSONObject t : Store.attributes(a, "fuel_tanks_attributes")) {
            // An absent or non-positive id never matches (see byId), so such an item becomes a new
            // tank.
            JSONObject tank = byId(tanks, Store.toInt(t.opt("id")));
            // A destroy marker for an id that is not found removes no tank and does not add one
            // either.
            if (destroyed(t)) {
                tanks.remove(tank);
                continue;
            }
            if (tank == null) {
                // New tank ids come from the store's counter for fuel_tanks, separate from the
                // address ids.
                tank = new JSONObject().put("id", store.nextId("fuel_tanks")).put("created_at", time);
                tanks.add(tank);
            }
            tank.put("tank_size", t.optString("tank_size")).put("fuel_type_id", Store.toInt(t.opt("fuel_type_id")))
                    .put("updated_at", time);
        }
        address.put("fuel_tanks", new JSONArray(tanks));

        List<JSONObject> cylinders = list(address.getJSONArray("cylinder_tanks"));
        for (JSONObject t : Store.attributes(a, "cylinder_tanks_attributes")) {
            int propaneId = Store.toInt(t.opt("propane_cylinder_id"));
            JSONObject cylinder = byId(cylinders, Store.toInt(t.opt("id")));
            if (destroyed(t)) {
                cylinders.remove(cylinder);
                continue;
            }
            // An item without a known id reuses a cylinder of the same propane type. For example,
            // if the address holds cylinder 4 of type 2 with quantity 1, an item of type 2 with
            // quantity 3 sets cylinder 4 to 3 instead of adding a second cylinder.
            for (int i = 0; cylinder == null && i < cylinders.size(); i++) {
                if (cylinders.get(i).optInt("propane_cylinder_id") == propaneId) cylinder = cylinders.get(i);
            }
            if (cylinder == null) {
                cylinder = new JSONObject().put("id", store.nextId("cylinder_tanks")).put("created_at", time);
                cylinders.add(cylinder);
            }
            // The size and price are copied from the catalog row at save time, so a later catalog
            // change does not reach cylinders that are already stored.
            JSONObject catalog = store.catalog("propane_cylinders", propaneId);
            cylinder.put("propane_cylinder_id", propaneId).put("quantity", Store.toInt(t.opt("quantity")))
                    .put("tank_size", catalog.optString("tank_size")).put("fuel_type_price", catalog.optString("price"))
                    .put("updated_at", time);
        }
        address.put("cylinder_tanks", new JSONArray(cylinders));
        return address;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        // An entry that is not an object is stored as null.
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    private static JSONObject byId(List<JSONObject> rows, int id) {
        for (JSONObject row : rows) {
            // The id > 0 guard stops rows that have no id (optInt gives 0) from matching an item
            // that has no id.
            if (id > 0 && row.optInt("id") == id) return row;
        }
        return null;
    }
}
