/*
 * Turns the server's JSON responses into the app's model objects: quotes, orders, addresses with
 * their fuel tanks and propane cylinders, companies and their settings, customers, notes,
 * notifications, saved cards and fuel prices. Many parsers also write what they read into the
 * local tables through the DAOs as they go, so parsing a response also updates the stored copy.
 * The quote and order parsers pass each line item to getParseAddress and each notes array to
 * getNotesFromQuoatation. getQuotation and the order parsers also put a message into the shared
 * Constants.MESSAGE and broadcast it. getCompanySettings broadcasts some settings and saves the
 * custom offer in default preferences. Each method catches its own errors and returns whatever it
 * had built up to that point.
 */
package com.welnelor.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.CardDetail;
import com.welnelor.Model.Company;
import com.welnelor.Model.CompanySettings;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeliveryZip;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.Notes;
import com.welnelor.Model.Notification;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder of static methods with no fields, so calls don't depend on one another except through
 * the local tables, Constants.MESSAGE and the shared preferences.
 */
public class Parsing {

    /**
     * Parses a top-level JSON array of quotes. Each entry becomes a Quotation whose addresses come
     * from its line items and whose notes come from its notes array. Any exception ends the loop,
     * so the entry that failed and every entry after it are left out. For example, if the third
     * quote has no additional_info object, the list returned holds only the first two.
     */
    public static ArrayList<Quotation> getQuotations(String json, Context context) {
        ArrayList<Quotation> quotationArrayList = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                Quotation quotation = new Quotation();
                // optInt gives 0 when id is missing or not a number, so a quote without an id gets
                // server id 0 rather than failing.
                quotation.setServerId(json_data.optInt("id"));
                quotation.setCreatedAt(json_data.optString("created_at"));
                quotation.setUpdatedAt(json_data.optString("updated_at"));
                quotation.setUserNotes(json_data.optString("query"));
                quotation.setPhone(json_data.optString("phone_number"));
                quotation.setAddress(json_data.optString("street"));
                quotation.setCity(json_data.optString("city"));
                quotation.setState(json_data.optString("state"));
                quotation.setZip(json_data.optString("zip"));
                quotation.setName(json_data.optString("user_name"));
                quotation.setQuote(json_data.optString("total_estimated_cost"));
                quotation.setEmailAddress(json_data.optString("email"));
                quotation.setStatus(json_data.optString("quote_status"));
                // The account number is always set to an empty string here and is never read from
                // the JSON.
                quotation.setAccountNumber("");
                quotation.setCustomerId(json_data.optInt("customer_id"));
                // optJSONObject returns null when additional_info is missing, and the next line
                // then throws, which drops this quote as described above.
                JSONObject jsonObject = json_data.optJSONObject("additional_info");
                FuelTank fuelTank = new FuelTank();
                fuelTank.setTankSize(jsonObject.optString("tank_size"));
                fuelTank.setFuelTypeId(jsonObject.optInt("fuel_type_id"));
                // This value is only provisional: getParseAddress later sets the quote's invoice
                // title again from each line item's own additional_info, so the last line item
                // decides the final title.
                quotation.setInvoice_title(jsonObject.optString("invoice_title"));
                // line_items is read with optJSONArray, so when it is missing the loop below
                // throws on a null array and the quote is dropped.
                JSONArray jsonArray1 = json_data.optJSONArray("line_items");
                ArrayList<Address> addresses = new ArrayList<>();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    // The quote is passed with a null delivery, which makes getParseAddress write
                    // the invoice title and reference type onto the quotation.
                    Address address = getParseAddress(jsonArray1.getJSONObject(j), context, null, quotation);
                    addresses.add(address);
                }

                quotation.setAddressArrayList(addresses);
                // Every note parsed here is also inserted into the local notes table by
                // getNotesFromQuoatation.
                ArrayList<Notes> notes = getNotesFromQuoatation(json_data.optJSONArray("notes"), context);
                quotation.setNotesArrayList(notes);
                // Every server-built quote and order in this class gets the sync value 2, the same
                // value used by getOrders, getQuotation, getOrderDelivery and
                // getOrderDeliveryFromServer.
                quotation.setIsSync(2);
                quotationArrayList.add(quotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quotationArrayList;
    }

    /**
     * Parses an array of delivery addresses. Each address gets its fuel tanks and propane cylinder
     * tanks, and every tank and cylinder is inserted into the local tables while the list is
     * built. It has the same logic as getAddress, which reads the array out of an enclosing object
     * instead of taking it directly.
     */
    public static ArrayList<Address> getDeliveryAddress(JSONArray addreses, Context context) {
        ArrayList<Address> getAddressList = new ArrayList<>();
        ArrayList<FuelTank> arrayLists = null;
        ArrayList<TankCylinder> tankCylinders = null;
        FuelTankDao fuelTankDao = new FuelTankDao(context);
        TankCylinderDao tankCylinderDao = new TankCylinderDao(context);
        try {
            // Both working lists are replaced on each pass, so every Address owns its own tank and
            // cylinder lists and no entries carry over from the address before it.
            for (int i = 0; i < addreses.length(); i++) {
                arrayLists = new ArrayList<>();
                tankCylinders = new ArrayList<>();
                JSONObject jsonObject = addreses.getJSONObject(i);
                // getJSONArray throws when fuel_tanks or cylinder_tanks is missing. The catch
                // below then ends the whole loop, so the addresses parsed before that point are
                // returned and the rest are dropped.
                JSONArray jsonArray1 = jsonObject.getJSONArray("fuel_tanks");
                JSONArray jsonArray2 = jsonObject.getJSONArray("cylinder_tanks");
                Address oAddress = new Address();
                oAddress.setId(jsonObject.optInt("id"));
                oAddress.setCreatedAt(jsonObject.optString("created_at"));
                oAddress.setSubAccountNo(jsonObject.optString("sub_account_number"));
                oAddress.setUpdatedAt(jsonObject.optString("updated_at"));
                oAddress.setCity(jsonObject.optString("city"));
                oAddress.setState(jsonObject.optString("state"));
                oAddress.setStreet(jsonObject.optString("street"));
                oAddress.setZip(jsonObject.optString("zip_code"));
                oAddress.setCustType(jsonObject.optString("address_type"));
                // optBoolean gives false when the key is missing, so an address without these
                // flags counts as not approved and not a service address.
                oAddress.setApproved(jsonObject.optBoolean("is_approved"));
                oAddress.setServiceAddress(jsonObject.optBoolean("service_address"));


                for (int index = 0; index < jsonArray1.length(); index++) {
                    FuelTank oFuelTank = null;
                    JSONObject object = jsonArray1.optJSONObject(index);
                    oFuelTank = new FuelTank();
                    oFuelTank.setId(object.optString("id"));
                    oFuelTank.setTankSize(object.optString("tank_size"));
                    // The tank's address id comes from the enclosing address object, not the tank
                    // entry, which links each stored tank to its address.
                    oFuelTank.setAddressId(jsonObject.optInt("id"));
                    oFuelTank.setFuelTypeId(object.optInt("fuel_type_id"));
                    oFuelTank.setCreatedAt(object.optString("created_at"));
                    oFuelTank.setUpdatedAt(object.optString("updated_at"));
                    // Each tank is written to the local table as soon as it is parsed, so tanks
                    // from an address that fails later in the loop are already stored.
                    new FuelTankDao(context).insertFuelTank(oFuelTank);
                    arrayLists.add(oFuelTank);
                }
                oAddress.setFuelTypesArrayList(arrayLists);

                // The cylinder catalog is read from the local table once per address. Tank sizes
                // can only be filled in for cylinders that are already stored there.
                ArrayList<PropaneCylinder> propaneCylinders = new PropaneCylinderDao(context).getPropaneCylinder();
                for (int index = 0; index < jsonArray2.length(); index++) {
                    TankCylinder oCylinderTank = null;
                    JSONObject object = jsonArray2.optJSONObject(index);
                    oCylinderTank = new TankCylinder();
                    oCylinderTank.setId(object.optInt("id"));
                    oCylinderTank.setPropaneCylinderId(object.optInt("propane_cylinder_id"));
                    oCylinderTank.setQuantity(object.optString("quantity"));
                    oCylinderTank.setAddressId(jsonObject.optInt("id"));
                    oCylinderTank.setCreatedAt(object.optString("created_at"));
                    oCylinderTank.setUpdatedAt(object.optString("updated_at"));

                    // Finds the catalog entry whose id matches the cylinder's propane_cylinder_id
                    // and copies its tank size, stopping at the first match. For example, a
                    // cylinder with propane_cylinder_id 3 takes the tank size of catalog entry 3.
                    // With no match, the tank size is left unset.
                    for (int i1 = 0; i1 < propaneCylinders.size(); i1++) {
                        PropaneCylinder propaneCylinder = propaneCylinders.get(i1);
                        if (propaneCylinder.getId() == oCylinderTank.getPropaneCylinderId()) {
                            oCylinderTank.setTankSize(propaneCylinder.getTankSize());
                            break;
                        }
                    }

                    // The cylinder is stored after its tank size has been filled in, so the stored
                    // row carries the size from the catalog.
                    tankCylinderDao.insertCylinder(oCylinderTank);
                    tankCylinders.add(oCylinderTank);
                }
                oAddress.setTankCylinderArrayList(tankCylinders);
                getAddressList.add(oAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAddressList;
    }

    /**
     * Same as getDeliveryAddress, but takes the object that holds a delivery_addresses array, such
     * as the customer object passed in by getCustomer.
     */
    public static ArrayList<Address> getAddress(JSONObject addreses, Context context) {
        ArrayList<Address> getAddressList = new ArrayList<>();
        ArrayList<FuelTank> arrayLists = null;
        ArrayList<TankCylinder> tankCylinders = null;
        FuelTankDao fuelTankDao = new FuelTankDao(context);
        TankCylinderDao tankCylinderDao = new TankCylinderDao(context);
        try {
            // When delivery_addresses is missing, optJSONArray returns null and the loop condition
            // throws. The catch then returns an empty list.
            JSONArray jsonArray = addreses.optJSONArray("delivery_addresses");
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayLists = new ArrayList<>();
                tankCylinders = new ArrayList<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray jsonArray1 = jsonObject.getJSONArray("fuel_tanks");
                JSONArray jsonArray2 = jsonObject.getJSONArray("cylinder_tanks");
                Address oAddress = new Address();
                oAddress.setId(jsonObject.optInt("id"));
                oAddress.setCreatedAt(jsonObject.optString("created_at"));
                oAddress.setSubAccountNo(jsonObject.optString("sub_account_number"));
                oAddress.setUpdatedAt(jsonObject.optString("updated_at"));
                oAddress.setCity(jsonObject.optString("city"));
                oAddress.setState(jsonObject.optString("state"));
                oAddress.setStreet(jsonObject.optString("street"));
                oAddress.setZip(jsonObject.optString("zip_code"));
                oAddress.setCustType(jsonObject.optString("address_type"));
                oAddress.setApproved(jsonObject.optBoolean("is_approved"));
                oAddress.setServiceAddress(jsonObject.optBoolean("service_address"));


                for (int index = 0; index < jsonArray1.length(); index++) {
                    FuelTank oFuelTank = null;
                    JSONObject object = jsonArray1.optJSONObject(index);
                    oFuelTank = new FuelTank();
                    oFuelTank.setId(object.optString("id"));
                    oFuelTank.setTankSize(object.optString("tank_size"));
                    oFuelTank.setAddressId(jsonObject.optInt("id"));
                    oFuelTank.setFuelTypeId(object.optInt("fuel_type_id"));
                    oFuelTank.setCreatedAt(object.optString("created_at"));
                    oFuelTank.setUpdatedAt(object.optString("updated_at"));
                    new FuelTankDao(context).insertFuelTank(oFuelTank);
                    arrayLists.add(oFuelTank);
                }
                oAddress.setFuelTypesArrayList(arrayLists);

                // As in getDeliveryAddress, cylinder sizes come from the locally stored propane
                // cylinder catalog, read once for each address.
                ArrayList<PropaneCylinder> propaneCylinders = new PropaneCylinderDao(context).getPropaneCylinder();
                for (int index = 0; index < jsonArray2.length(); index++) {
                    TankCylinder oCylinderTank = null;
                    JSONObject object = jsonArray2.optJSONObject(index);
                    oCylinderTank = new TankCylinder();
                    oCylinderTank.setId(object.optInt("id"));
                    oCylinderTank.setPropaneCylinderId(object.optInt("propane_cylinder_id"));
                    oCylinderTank.setQuantity(object.optString("quantity"));
                    oCylinderTank.setAddressId(jsonObject.optInt("id"));
                    oCylinderTank.setCreatedAt(object.optString("created_at"));
                    oCylinderTank.setUpdatedAt(object.optString("updated_at"));

                    for (int i1 = 0; i1 < propaneCylinders.size(); i1++) {
                        PropaneCylinder propaneCylinder = propaneCylinders.get(i1);
                        if (propaneCylinder.getId() == oCylinderTank.getPropaneCylinderId()) {
                            oCylinderTank.setTankSize(propaneCylinder.getTankSize());
                            break;
                        }
                    }

                    tankCylinderDao.insertCylinder(oCylinderTank);
                    tankCylinders.add(oCylinderTank);
                }
                oAddress.setTankCylinderArrayList(tankCylinders);
                getAddressList.add(oAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAddressList;
    }

    /**
     * Parses a single delivery_address response and brings the stored tanks and cylinders for that
     * address in line with the server's lists. When isAccountExist is false, it deletes the stored
     * fuel tanks that don't match the server's list by position and inserts the server's tanks.
     * When it is true, it leaves fuel tanks alone and returns the stored ones. Cylinders go
     * through the same delete-and-insert step in both cases. Any exception returns the Address
     * with whatever fields were set before it.
     */
    public static Address getNewAddress(String json, Context context, boolean isAccountExist) {
        Address oAddress = new Address();
        ArrayList<FuelTank> arrayLists = new ArrayList<>();
        ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
        FuelTankDao fuelTankDao = new FuelTankDao(context);
        TankCylinderDao tankCylinderDao = new TankCylinderDao(context);

        try {
            JSONObject obj = new JSONObject(json);
            // When delivery_address is missing this is null and the next line throws, so the
            // Address comes back empty.
            JSONObject jsonObject = obj.optJSONObject("delivery_address");
            oAddress.setId(jsonObject.optInt("id"));
            oAddress.setSubAccountNo(jsonObject.optString("sub_account_number"));
            oAddress.setStreet(jsonObject.optString("street"));
            oAddress.setCity(jsonObject.optString("city"));
            oAddress.setState(jsonObject.optString("state"));
            oAddress.setZip(jsonObject.optString("zip_code"));
            oAddress.setCustType(jsonObject.optString("address_type"));
            oAddress.setCreatedAt(jsonObject.optString("created_at"));
            oAddress.setUpdatedAt(jsonObject.optString("updated_at"));
            oAddress.setApproved(jsonObject.optBoolean("is_approved"));
            oAddress.setServiceAddress(jsonObject.optBoolean("service_address"));

            // Either array may be null here. The fuel tank steps check for that, but the cylinder
            // loop further down does not, so a response without cylinder_tanks stops at that loop.
            JSONArray arrFuelTank = jsonObject.optJSONArray("fuel_tanks");
            JSONArray arrTankCyclinder = jsonObject.optJSONArray("cylinder_tanks");

            // fuelTankArrayList and tankCylinderArrayList hold the server's items only so they can
            // be compared with the stored ones. getFuelTanks and getCyclinderTanks collect the
            // stored items that will be deleted.
            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
            ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
            ArrayList<FuelTank> getFuelTanks = new ArrayList<>();
            ArrayList<TankCylinder> getCyclinderTanks = new ArrayList<>();
            // The first pass over the server's tanks only builds the list for comparison; nothing
            // is stored or returned from it.
            if (arrFuelTank != null && !isAccountExist) {
                for (int i = 0; i < arrFuelTank.length(); i++) {
                    JSONObject jsonObject1 = arrFuelTank.optJSONObject(i);
                    FuelTank oFuelTank = new FuelTank();
                    oFuelTank.setId(jsonObject1.optString("id"));
                    oFuelTank.setTankSize(jsonObject1.optString("tank_size"));
                    oFuelTank.setAddressId(oAddress.getId());
                    oFuelTank.setFuelTypeId(jsonObject1.optInt("fuel_type_id"));
                    oFuelTank.setCreatedAt(jsonObject1.optString("created_at"));
                    oFuelTank.setUpdatedAt(jsonObject1.optString("updated_at"));
                    fuelTankArrayList.add(oFuelTank);
                }
            }

            FuelTankDao oFuelDao = new FuelTankDao(context);
            // The address id used here comes from the server response, so the comparison runs
            // against whatever tanks are already stored for that address.
            ArrayList<FuelTank> fuelTanks = oFuelDao.getFuelFromId(oAddress.getId());
            if (!isAccountExist) {
                // Collect stored tanks that no longer match the server list by position
                for (int i = 0; i < fuelTanks.size(); i++) {
                    FuelTank fuelTank = fuelTanks.get(i);
                    // Stored tank i is kept only when the server list has a tank at index i with
                    // the same id. For example, with stored ids 5, 7, 9 and server ids 5, 8: index
                    // 0 matches and is kept, index 1 differs so 7 is collected, and index 2 is
                    // past the end of the server list so 9 is collected.
                    if (i <= fuelTankArrayList.size() - 1) {
                        // Both ids are parsed as integers, so a tank id that isn't numeric throws
                        // NumberFormatException. The outer catch then ends the method before any
                        // insert.
                        if (Integer.parseInt(fuelTankArrayList.get(i).getId()) != Integer.parseInt(fuelTank.getId())) {
                            getFuelTanks.add(fuelTank);
                        }
                    } else {
                        getFuelTanks.add(fuelTank);
                    }
                }

                // Every collected tank is deleted; the server's tanks are inserted again below.
                for (FuelTank fuelTank : getFuelTanks) {
                    FuelTankDao ofuelDao = new FuelTankDao(context);
                    ofuelDao.clearTableWithAddressFuelId(Integer.parseInt(fuelTank.getId()));
                }
            }

            // The second pass over the server's tanks builds the list that is returned and writes
            // each tank to the local table.
            if (arrFuelTank != null && !isAccountExist) {
                for (int i = 0; i < arrFuelTank.length(); i++) {
                    JSONObject jsonFuelTank = arrFuelTank.optJSONObject(i);
                    FuelTank oFuelTank = new FuelTank();
                    oFuelTank.setId(jsonFuelTank.optString("id"));
                    oFuelTank.setTankSize(jsonFuelTank.optString("tank_size"));
                    oFuelTank.setAddressId(jsonObject.optInt("id"));
                    oFuelTank.setFuelTypeId(jsonFuelTank.optInt("fuel_type_id"));
                    oFuelTank.setCreatedAt(jsonFuelTank.optString("created_at"));
                    oFuelTank.setUpdatedAt(jsonFuelTank.optString("updated_at"));
                    arrayLists.add(oFuelTank);

                    // The fuel type's name and price are copied from the local fuel type table,
                    // not from the response, so fuel types must already be stored for these fields
                    // to be filled.
                    FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
                    FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(oFuelTank.getFuelTypeId());
                    oFuelTank.setFuelTypeName(fuelTypes.getName());
                    oFuelTank.setFuelTypePrice(fuelTypes.getPrice());

                    FuelTankDao oFuelDao1 = new FuelTankDao(context);
                    oFuelDao1.insertFuelTank(oFuelTank);
                }
            }


            // Cylinders are rebuilt whatever the value of isAccountExist. With no cylinder_tanks
            // array, length() is called on null and the method stops here, after the fuel tank
            // steps but before anything is set on the Address.
            for (int i = 0; i < arrTankCyclinder.length(); i++) {
                JSONObject jsonCyclinder = arrTankCyclinder.optJSONObject(i);
                TankCylinder oCylinderTank = new TankCylinder();
                oCylinderTank.setId(jsonCyclinder.optInt("id"));
                oCylinderTank.setPropaneCylinderId(jsonCyclinder.optInt("propane_cylinder_id"));
                oCylinderTank.setAddressId(jsonObject.optInt("id"));
                oCylinderTank.setQuantity(jsonCyclinder.optString("quantity"));
                oCylinderTank.setCreatedAt(jsonCyclinder.optString("created_at"));
                oCylinderTank.setUpdatedAt(jsonCyclinder.optString("updated_at"));
                oCylinderTank.setTankSize(jsonCyclinder.optString("tank_size"));
                oCylinderTank.setFuelTypePrice(jsonCyclinder.optString("fuel_type_price"));
                tankCylinderArrayList.add(oCylinderTank);
            }

            TankCylinderDao oTankCylinderDao = new TankCylinderDao(context);
            // The stored cylinders are compared by position, in the same way as the fuel tanks.
            ArrayList<TankCylinder> tankCylinders1 = oTankCylinderDao.getCylinderFromId(oAddress.getId());
            for (int i = 0; i < tankCylinders1.size(); i++) {
                TankCylinder cylinderTank = tankCylinders1.get(i);
                // Here the ids are ints, so they are compared directly. For example, with stored
                // ids 4, 6 and server ids 4, then 4 is kept and 6 is collected for deletion.
                if (i <= tankCylinderArrayList.size() - 1) {
                    if (tankCylinderArrayList.get(i).getId() != cylinderTank.getId()) {
                        getCyclinderTanks.add(cylinderTank);
                    }
                } else {
                    getCyclinderTanks.add(cylinderTank);
                }
            }

            // As with fuel tanks, every collected cylinder is removed before the server's are
            // inserted.
            for (TankCylinder cylinderTank : getCyclinderTanks) {
                TankCylinderDao ofcuelDao = new TankCylinderDao(context);
                ofcuelDao.clearTableWithCylinderId(cylinderTank.getId());
            }


            // Every server cylinder is added to the returned list and inserted into the local
            // table.
            for (int i = 0; i < arrTankCyclinder.length(); i++) {
                JSONObject jsonCyclinder = arrTankCyclinder.optJSONObject(i);
                TankCylinder oCylinderTank = new TankCylinder();
                oCylinderTank.setId(jsonCyclinder.optInt("id"));
                oCylinderTank.setPropaneCylinderId(jsonCyclinder.optInt("propane_cylinder_id"));
                oCylinderTank.setAddressId(jsonObject.optInt("id"));
                oCylinderTank.setQuantity(jsonCyclinder.optString("quantity"));
                oCylinderTank.setCreatedAt(jsonCyclinder.optString("created_at"));
                oCylinderTank.setUpdatedAt(jsonCyclinder.optString("updated_at"));
                oCylinderTank.setTankSize(jsonCyclinder.optString("tank_size"));
                oCylinderTank.setFuelTypePrice(jsonCyclinder.optString("fuel_type_price"));
                tankCylinders.add(oCylinderTank);
                tankCylinderDao.insertCylinder(oCylinderTank);
            }

            oAddress.setTankCylinderArrayList(tankCylinders);

            // With an existing account, the returned fuel tanks are read back from the local table
            // for this address, since none were parsed or inserted above.
            if (!isAccountExist)
                oAddress.setFuelTypesArrayList(arrayLists);
            else {
                FuelTankDao oDao = new FuelTankDao(context);
                oAddress.setFuelTypesArrayList(oDao.getFuelFromId(oAddress.getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oAddress;
    }

    /**
     * Parses a top-level JSON array of orders into OrderDelivery objects with billing fields,
     * line-item addresses and notes. An exception ends the loop and returns the orders parsed
     * before it.
     */
    public static ArrayList<OrderDelivery> getOrders(String json, Context context) {
        ArrayList<OrderDelivery> orderDeliveries = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderDelivery delivery = new OrderDelivery();
                JSONObject json_data = jsonArray.getJSONObject(i);

                // getJSONObject throws when billing_address is missing, so an order without one
                // ends the parse.
                JSONObject jsonBilling = json_data.getJSONObject("billing_address");
                delivery.setServerId(json_data.optInt("id"));
                delivery.setCreatedAt(json_data.optString("created_at"));
                delivery.setUpdatedAt(json_data.optString("updated_at"));
                delivery.setOrderNote(json_data.optString("order_notes"));
                delivery.setUserName(json_data.optString("user_name"));
                delivery.setUserEmail(json_data.optString("email"));
                delivery.setUserCompanyName(json_data.optString("company_name"));
                delivery.setPhone(json_data.optString("phone_number"));
                delivery.setPaymentType(json_data.optString("payment_type"));
                delivery.setCustomerId(json_data.optInt("customer_id"));
                delivery.setStatus(json_data.optString("status"));
                delivery.setDiscount(json_data.optString("discount"));
                delivery.setCouponCode(json_data.optString("coupon_code"));
                // The amount field gets the coupon_type value and the percentage value gets
                // coupon_amount. getOrderDelivery and getOrderDeliveryFromServer map them the same
                // way.
                delivery.setAmount(json_data.optString("coupon_type"));
                delivery.setPercentageValue(json_data.optString("coupon_amount"));
                delivery.setPaymentStatus(json_data.optString("payment_status"));
                delivery.setBillingStreetAddress(jsonBilling.optString("street_address"));
                delivery.setBillingCity(jsonBilling.optString("city"));
                delivery.setBillingState(jsonBilling.optString("state"));
                delivery.setBillingZip(jsonBilling.optString("zip_code"));

                // Each line item becomes one Address. Passing the delivery makes getParseAddress
                // set the order's invoice title and reference type, and the last line item's
                // values are the ones that remain.
                JSONArray jsonArray1 = json_data.optJSONArray("line_items");
                ArrayList<Address> addresses = new ArrayList<>();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    Address address = getParseAddress(jsonArray1.getJSONObject(j), context, delivery, null);
                    addresses.add(address);
                }
                delivery.setAddressArrayList(addresses);
                ArrayList<Notes> notes = getNotesFromQuoatation(json_data.optJSONArray("notes"), context);
                delivery.setNotesArrayList(notes);
                delivery.setIsSync(2);
                orderDeliveries.add(delivery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderDeliveries;
    }

    /**
     * Reads the company object out of the response. If there is no company object, or the JSON is
     * invalid, an empty Company is returned rather than null.
     */
    public static Company getCompany(String json) {
        Company company = new Company();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject json_data = jsonObject.getJSONObject("company");

            company.setId(json_data.optInt("id"));
            company.setName(json_data.optString("name"));
            company.setPhoneNumber(json_data.optString("phone_number"));
            company.setStreetAddress(json_data.optString("address"));
            company.setEmail(json_data.optString("email"));
            company.setCity(json_data.optString("city"));
            company.setState(json_data.optString("state"));
            company.setLatititue(json_data.optString("latitude"));
            company.setLongitude(json_data.optString("longitude"));
            company.setLogo_url(json_data.optString("avatar"));
            company.setCreatedAt(json_data.optString("created_at"));
            company.setUpdatedAt(json_data.optString("updated_at"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return company;
    }

    /**
     * Reads the sub_companies array next to the company object. Each sub company gets the main
     * company's id as its parent id.
     */
    public static ArrayList<Company> getSubCompanies(String json) {
        ArrayList<Company> companies = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject json_data = jsonObject.getJSONObject("company");
            // optInt gives 0 when the company has no numeric id, so every sub company would then
            // have parent id 0.
            int parentCompanyId = json_data.optInt("id");
            // sub_companies is required: getJSONArray throws without it and the list comes back
            // empty.
            JSONArray jsonArray = jsonObject.getJSONArray("sub_companies");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject companyObj = jsonArray.getJSONObject(j);
                Company company = new Company();
                company.setId(companyObj.optInt("id"));
                company.setParentCompanyId(parentCompanyId);
                company.setName(companyObj.optString("name"));
                company.setPhoneNumber(companyObj.optString("phone_number"));
                company.setStreetAddress(companyObj.optString("address"));
                company.setEmail(companyObj.optString("email"));
                company.setCity(companyObj.optString("city"));
                company.setState(companyObj.optString("state"));
                company.setLatititue(companyObj.optString("latitude"));
                company.setLongitude(companyObj.optString("longitude"));
                company.setLogo_url(companyObj.optString("avatar"));
                company.setCreatedAt(companyObj.optString("created_at"));
                company.setUpdatedAt(companyObj.optString("updated_at"));
                companies.add(company);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return companies;
    }

    /**
     * Turns the company_setting object into a list of name/value CompanySettings rows. Along the
     * way it stores delivery zip codes, broadcasts the payment type, invoice title, zip flag and
     * custom offer, and saves the custom offer text to preferences. Array settings are joined into
     * one string, and single values pass through getJsonStringValid.
     */
    public static ArrayList<CompanySettings> getCompanySettings(String json, Context context) {
        ArrayList<CompanySettings> companySettings = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject json_data = jsonObject.getJSONObject("company");
            JSONObject settingsObj = json_data.getJSONObject("company_setting");
            StringBuilder tankSizeSB = new StringBuilder();
            StringBuilder fuelTypeSB = new StringBuilder();
            StringBuilder tankGaugeSB = new StringBuilder();
            StringBuilder paymentTypesSB = new StringBuilder();
            StringBuilder existingCustomerQuesSB = new StringBuilder();
            StringBuilder newCustomerQuesSB = new StringBuilder();

            // The tank size, fuel type, tank gauge and payment type arrays are required. If one is
            // missing, getJSONArray throws, and the rows built before it are returned without any
            // of the later rows, broadcasts or preference writes.
            JSONArray tankSizeArray = settingsObj.getJSONArray(Constants.TANK_SIZE);
            for (int j = 0; j < tankSizeArray.length(); j++) {
                // Every element is followed by a comma, so ["100", "250"] becomes "100,250," with
                // a trailing comma, and an empty array becomes an empty string.
                tankSizeSB.append(tankSizeArray.optString(j));
                tankSizeSB.append(",");
            }
            CompanySettings tankSizeSetting = new CompanySettings();
            tankSizeSetting.setDropDownName(Constants.TANK_SIZE);
            tankSizeSetting.setGetDropDownValue(tankSizeSB.toString());
            // The first six rows take their timestamps from the company object. The rows from the
            // delivery fee onwards take them from the settings object.
            tankSizeSetting.setCreatedAt(json_data.optString("created_at"));
            tankSizeSetting.setUpdatedAt(json_data.optString("updated_at"));
            companySettings.add(tankSizeSetting);

            JSONArray fuelTypeArray = settingsObj.getJSONArray(Constants.FUEL_TYPE);
            for (int j = 0; j < fuelTypeArray.length(); j++) {
                fuelTypeSB.append(fuelTypeArray.optString(j));
                fuelTypeSB.append(",");
            }
            CompanySettings fuelTypeSetting = new CompanySettings();
            fuelTypeSetting.setDropDownName(Constants.FUEL_TYPE);
            fuelTypeSetting.setGetDropDownValue(fuelTypeSB.toString());
            fuelTypeSetting.setCreatedAt(json_data.optString("created_at"));
            fuelTypeSetting.setUpdatedAt(json_data.optString("updated_at"));
            companySettings.add(fuelTypeSetting);

            JSONArray tankGaugeArray = settingsObj.getJSONArray(Constants.TANK_GAUGE);
            for (int j = 0; j < tankGaugeArray.length(); j++) {
                tankGaugeSB.append(tankGaugeArray.optString(j));
                tankGaugeSB.append(",");
            }
            CompanySettings tankGaugeSetting = new CompanySettings();
            tankGaugeSetting.setDropDownName(Constants.TANK_GAUGE);
            tankGaugeSetting.setGetDropDownValue(tankGaugeSB.toString());
            tankGaugeSetting.setCreatedAt(json_data.optString("created_at"));
            tankGaugeSetting.setUpdatedAt(json_data.optString("updated_at"));
            companySettings.add(tankGaugeSetting);

            JSONArray paymentTypeArray = settingsObj.getJSONArray(Constants.PAYMENT_TYPE);
            for (int j = 0; j < paymentTypeArray.length(); j++) {
                paymentTypesSB.append(paymentTypeArray.optString(j));
                paymentTypesSB.append(",");
            }
            CompanySettings paymentTypeSetting = new CompanySettings();
            paymentTypeSetting.setDropDownName(Constants.PAYMENT_TYPE);
            paymentTypeSetting.setGetDropDownValue(paymentTypesSB.toString());
            paymentTypeSetting.setCreatedAt(json_data.optString("created_at"));
            paymentTypeSetting.setUpdatedAt(json_data.optString("updated_at"));
            companySettings.add(paymentTypeSetting);


            // The customer question arrays are optional. When one is missing, its row is still
            // added, with an empty value.
            JSONArray existingCustomerQuestArray = settingsObj.optJSONArray(Constants.EXISTING_CUSTOMER_QUESTION);
            if (existingCustomerQuestArray != null) {
                for (int j = 0; j < existingCustomerQuestArray.length(); j++) {
                    existingCustomerQuesSB.append(existingCustomerQuestArray.optString(j));
                    existingCustomerQuesSB.append(",");
                }
            }
            CompanySettings existingCustSetting = new CompanySettings();
            existingCustSetting.setDropDownName(Constants.EXISTING_CUSTOMER_QUESTION);
            existingCustSetting.setGetDropDownValue(existingCustomerQuesSB.toString());
            existingCustSetting.setCreatedAt(json_data.optString("created_at"));
            existingCustSetting.setUpdatedAt(json_data.optString("updated_at"));
            companySettings.add(existingCustSetting);

            JSONArray newCustomerQuesArray = settingsObj.optJSONArray(Constants.NEW_CUSTOMER_QUESTION);
            if (newCustomerQuesArray != null) {
                for (int j = 0; j < newCustomerQuesArray.length(); j++) {
                    newCustomerQuesSB.append(newCustomerQuesArray.optString(j));
                    newCustomerQuesSB.append(",");
                }
            }
            CompanySettings newCustSetting = new CompanySettings();
            newCustSetting.setDropDownName(Constants.NEW_CUSTOMER_QUESTION);
            newCustSetting.setGetDropDownValue(newCustomerQuesSB.toString());
            newCustSetting.setCreatedAt(json_data.optString("created_at"));
            newCustSetting.setUpdatedAt(json_data.optString("updated_at"));
            companySettings.add(newCustSetting);

            CompanySettings deliveryFreeSetting = new CompanySettings();
            deliveryFreeSetting.setDropDownName(Constants.DELIVERY_FEE);
            // getJsonStringValid turns a missing value or a JSON null into an empty string, so for
            // example a null delivery fee is stored as "".
            deliveryFreeSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString(Constants.DELIVERY_FEE)));
            deliveryFreeSetting.setCreatedAt(settingsObj.optString("created_at"));
            deliveryFreeSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(deliveryFreeSetting);

            CompanySettings deliveryTaxSetting = new CompanySettings();
            deliveryTaxSetting.setDropDownName(Constants.DELIVERY_TAX);
            deliveryTaxSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString(Constants.DELIVERY_TAX)));
            deliveryTaxSetting.setCreatedAt(settingsObj.optString("created_at"));
            deliveryTaxSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(deliveryTaxSetting);

            // Zip codes are only inserted into the local table and never appear in the returned
            // list. Each value is converted with toString, so a numeric 12345 is stored as
            // "12345". Without the array no zip code is stored.
            JSONArray zipArray = settingsObj.optJSONArray("delivery_location");
            // The zip codes are inserted on every call. Whether a repeated call adds a second copy
            // of each one depends on DeliveryZipDao.
            for (int l = 0; zipArray != null && l < zipArray.length(); l++) {
                DeliveryZip deliveryZip = new DeliveryZip();
                deliveryZip.setZipCode(zipArray.get(l).toString());
                DeliveryZipDao deliveryZipDao = new DeliveryZipDao(context);
                deliveryZipDao.insertZipCode(deliveryZip);
            }

            CompanySettings paymentSetting = new CompanySettings();
            paymentSetting.setDropDownName(Constants.PAYMENT);
            paymentSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString(Constants.PAYMENT)));
            paymentSetting.setCreatedAt(settingsObj.optString("created_at"));
            paymentSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(paymentSetting);

            CompanySettings fuelCylinderSetting = new CompanySettings();
            fuelCylinderSetting.setDropDownName(Constants.FUEL_CYLINDER_TANK);
            fuelCylinderSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString(Constants.FUEL_CYLINDER_TANK)));
            fuelCylinderSetting.setCreatedAt(settingsObj.optString("created_at"));
            fuelCylinderSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(fuelCylinderSetting);

            CompanySettings invoiceSetting = new CompanySettings();
            invoiceSetting.setDropDownName("invoice_title");
            invoiceSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString("invoice_title")));
            invoiceSetting.setCreatedAt(settingsObj.optString("created_at"));
            invoiceSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(invoiceSetting);

            CompanySettings zipEnableSetting = new CompanySettings();
            zipEnableSetting.setDropDownName("zip_enabled");
            zipEnableSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString("zip_enabled")));
            zipEnableSetting.setCreatedAt(settingsObj.optString("created_at"));
            zipEnableSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(zipEnableSetting);

            CompanySettings stripeSetting = new CompanySettings();
            stripeSetting.setDropDownName(Constants.STRIP_KEY);
            stripeSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString(Constants.STRIP_KEY)));
            stripeSetting.setCreatedAt(settingsObj.optString("created_at"));
            stripeSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(stripeSetting);

            CompanySettings customerApprovedSetting = new CompanySettings();
            customerApprovedSetting.setDropDownName("customer_approved");
            customerApprovedSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString("customer_approved")));
            customerApprovedSetting.setCreatedAt(settingsObj.optString("created_at"));
            customerApprovedSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(customerApprovedSetting);

            // ACTION_CUSTOFFER is broadcast three times, each time with a different extra: the
            // payment type under "type", zip_enabled, and finally cust_offer.
            Intent in = new Intent();
            in.setAction("com.example.ACTION_CUSTOFFER");
            // The card payment provider: HomeActivity shows the Credit Card item for "card_connect"
            String paymentType = getJsonStringValid(settingsObj.optString(Constants.PAYMENT));
            in.putExtra("type", paymentType);
            context.sendBroadcast(in);

            Intent in1 = new Intent();
            // The invoice title is broadcast separately under ACTION_ESTIMATE, also with the
            // "type" extra.
            in1.setAction("com.example.ACTION_ESTIMATE");
            String invoiceTitle = getJsonStringValid(settingsObj.optString("invoice_title"));
            in1.putExtra("type", invoiceTitle);
            context.sendBroadcast(in1);

            String zipCodeEnabled = getJsonStringValid(settingsObj.optString("zip_enabled"));

            Intent in3 = new Intent();
            in3.setAction("com.example.ACTION_CUSTOFFER");
            // The zip flag has gone through getJsonStringValid, so receivers get "" rather than
            // "null" when it is unset.
            in3.putExtra("zip_enabled", zipCodeEnabled);
            context.sendBroadcast(in3);

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedpreferences.edit();


            String title = "";
            String description = "";
            // Without custom_offer, the title and description are saved as empty strings, which
            // replaces any offer saved earlier. If the key is there but is not an object,
            // optJSONObject returns null. The NullPointerException that follows is not handled by
            // this method's catch, which only catches JSONException.
            if (settingsObj.has("custom_offer")) {
                JSONObject cusObjects = settingsObj.optJSONObject("custom_offer");
                title = cusObjects.optString("title");
                description = cusObjects.optString("description");
            }
            editor.putString("cust_offer_title_", title);
            editor.putString("cust_offer_description_", description);
            // commit writes the preferences synchronously, so they are saved before the cust_offer
            // broadcast below. A receiver that reads them when it gets that broadcast sees the new
            // offer.
            editor.commit();


            Intent in4 = new Intent();
            in4.setAction("com.example.ACTION_CUSTOFFER");
            // This broadcast carries only the "yes" flag; receivers get the offer text from the
            // preferences saved just above.
            in4.putExtra("cust_offer", "yes");
            context.sendBroadcast(in4);

            // The fuel price selection row is added last, after the broadcasts. It appears in the
            // list only if everything before it succeeded.
            CompanySettings fuelPriceSetting = new CompanySettings();
            fuelPriceSetting.setDropDownName(Constants.FUEL_PRICE_SELECTION);
            fuelPriceSetting.setGetDropDownValue(getJsonStringValid(settingsObj.optString(Constants.FUEL_PRICE_SELECTION)));
            fuelPriceSetting.setCreatedAt(settingsObj.optString("created_at"));
            fuelPriceSetting.setUpdatedAt(settingsObj.optString("updated_at"));
            companySettings.add(fuelPriceSetting);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return companySettings;
    }

    /**
     * Returns the text unchanged unless it is null or the literal "null", which Android's
     * optString gives for a JSON null. For example, "null" gives "", "5" gives "5" and null gives
     * "".
     */
    public static String getJsonStringValid(String txt) {
        if (txt == null || txt.equals("null"))
            return "";

        return txt;
    }

    /**
     * Reads the nested customer object and its delivery addresses. If there is no customer object,
     * an empty Customer is returned.
     */
    public static Customer getCustomer(JSONObject jsonObject1, Context context) {
        Customer customer = new Customer();
        try {
            JSONObject jsonObject = jsonObject1.getJSONObject("customer");
            customer.setId(jsonObject.optInt("id"));
            customer.setCompanyId(jsonObject.optString("company_id"));
            customer.setHandlerId(jsonObject.optString("handler_id"));
            // Each of these ternaries does the same as getJsonStringValid: since optString gives
            // "" for a missing key and never returns null, the check only replaces the literal
            // "null" with an empty string.
            customer.setName(jsonObject.optString("name") != null && !jsonObject.optString("name").equals("null") ? jsonObject.optString("name") : "");
            customer.setStreet(jsonObject.optString("street") != null && !jsonObject.optString("street").equals("null") ? jsonObject.optString("street") : "");
            customer.setCity(jsonObject.optString("city") != null && !jsonObject.optString("city").equals("null") ? jsonObject.optString("city") : "");
            customer.setState(jsonObject.optString("state") != null && !jsonObject.optString("state").equals("null") ? jsonObject.optString("state") : "");
            customer.setZip(jsonObject.optString("zip") != null && !jsonObject.optString("zip").equals("null") ? jsonObject.optString("zip") : "");
            customer.setLocation(jsonObject.optString("location") != null && !jsonObject.optString("location").equals("null") ? jsonObject.optString("location") : "");
            customer.setAccountNumber(jsonObject.optString("account_number") != null && !jsonObject.optString("account_number").equals("null") ? jsonObject.optString("account_number") : "");
            customer.setPhoneNumber(jsonObject.optString("phone_number") != null && !jsonObject.optString("phone_number").equals("null") ? jsonObject.optString("phone_number") : "");
            customer.setCreatedAt(jsonObject.optString("created_at") != null && !jsonObject.optString("created_at").equals("null") ? jsonObject.optString("created_at") : "");
            customer.setUpdatedAt(jsonObject.optString("updated_at") != null && !jsonObject.optString("updated_at").equals("null") ? jsonObject.optString("updated_at") : "");
            customer.setSubAccount(jsonObject.optString("sub_account_number") != null && !jsonObject.optString("sub_account_number").equals("null") ? jsonObject.optString("sub_account_number") : "");
            customer.setEmail(jsonObject.optString("email") != null && !jsonObject.optString("email").equals("null") ? jsonObject.optString("email") : "");
            // The customer object itself is passed in, so getAddress finds delivery_addresses
            // inside it, and stores every tank and cylinder as it parses them.
            ArrayList<Address> addresses = getAddress(jsonObject, context);
            customer.setAddressArrayList(addresses);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return customer;
    }

    /**
     * Parses one quote, either wrapped in a "quote" key or given directly, stores the messages
     * text in Constants.MESSAGE and broadcasts it. null is returned only when the JSON itself
     * can't be parsed. Any later failure returns a partly filled Quotation.
     */
    public static Quotation getQuotation(String json, Context context, String messages) {
        Quotation quotation = null;

        JSONObject json_data = null;
        try {
            json_data = new JSONObject(json);
            // The string is parsed a second time to take out the nested quote. If "quote" is
            // present but not an object, json_data becomes null and the quotation comes back
            // empty.
            if (json_data.has("quote")) {
                json_data = new JSONObject(json).optJSONObject("quote");
            }
            quotation = new Quotation();
            quotation.setServerId(json_data.optInt("id"));
            quotation.setCreatedAt(json_data.optString("created_at"));
            quotation.setUpdatedAt(json_data.optString("updated_at"));
            quotation.setUserNotes(json_data.optString("query"));
            quotation.setPhone(json_data.optString("phone_number"));
            // The street address is read from "address" here, while getQuotations reads it from
            // "street".
            quotation.setAddress(json_data.optString("address"));
            quotation.setCity(json_data.optString("city"));
            quotation.setState(json_data.optString("state"));
            quotation.setZip(json_data.optString("zip"));
            quotation.setName(json_data.optString("user_name"));
            quotation.setQuote(json_data.optString("total_estimated_cost"));
            quotation.setEmailAddress(json_data.optString("email"));
            quotation.setStatus(json_data.optString("quote_status"));
            quotation.setAccountNumber("");
            quotation.setCustomerId(json_data.optInt("customer_id"));
            JSONObject object = json_data.optJSONObject("additional_info");
            // A quote without additional_info throws here, before the broadcast, so no message is
            // sent.
            quotation.setInvoice_title(object.optString("invoice_title"));

            // The message is broadcast before the line items are parsed, so receivers get it even
            // if parsing them fails.
            Constants.MESSAGE = messages;
            Intent in3 = new Intent();
            in3.setAction("com.example.ACTION_SOMETHING");
            in3.putExtra("dataToPass", Constants.MESSAGE);
            context.sendBroadcast(in3);


            JSONArray jsonArray1 = json_data.optJSONArray("line_items");
            ArrayList<Address> addresses = new ArrayList<>();
            for (int j = 0; j < jsonArray1.length(); j++) {
                Address address = getParseAddress(jsonArray1.getJSONObject(j), context, null, quotation);
                addresses.add(address);
            }
            quotation.setAddressArrayList(addresses);

            ArrayList<Notes> notes = getNotesFromQuoatation(json_data.optJSONArray("notes"), context);
            quotation.setNotesArrayList(notes);
            quotation.setIsSync(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quotation;
    }

    /**
     * Parses one order given directly as the top-level object, taking its message from the same
     * object. The OrderDelivery is created before parsing, so invalid JSON returns an empty object
     * rather than null.
     */
    public static OrderDelivery getOrderDelivery(String json, Context context) {
        OrderDelivery delivery = null;
        try {
            delivery = new OrderDelivery();
            JSONObject json_data = new JSONObject(json);
            delivery.setServerId(json_data.optInt("id"));
            delivery.setCreatedAt(json_data.optString("created_at"));
            delivery.setUpdatedAt(json_data.optString("updated_at"));
            delivery.setOrderNote(json_data.optString("order_notes"));
            delivery.setUserName(json_data.optString("user_name"));
            delivery.setUserEmail(json_data.optString("email"));
            delivery.setUserCompanyName(json_data.optString("company_name"));
            delivery.setPhone(json_data.optString("phone_number"));
            delivery.setPaymentType(json_data.optString("payment_type"));
            delivery.setDiscount(json_data.optString("discount"));
            delivery.setCouponCode(json_data.optString("coupon_code"));
            delivery.setAmount(json_data.optString("coupon_type"));
            delivery.setPercentageValue(json_data.optString("coupon_amount"));
            delivery.setPaymentStatus(json_data.optString("payment_status"));
            delivery.setCustomerId(json_data.optInt("customer_id"));
            delivery.setStatus(json_data.optString("status"));
            delivery.setUserAccountNumber(json_data.optString("account_number"));
            delivery.setMessage(json_data.optString("message"));
            // Constants.MESSAGE is shared static state, replaced on each call. It is set before
            // the broadcast, which passes the same text under "dataToPass".
            Constants.MESSAGE = json_data.optString("message");

            Intent in3 = new Intent();
            in3.setAction("com.example.ACTION_SOMETHING");
            in3.putExtra("dataToPass", Constants.MESSAGE);
            context.sendBroadcast(in3);

            // A missing line_items array throws here, so the addresses and notes stay unset.
            JSONArray jsonArray1 = json_data.optJSONArray("line_items");
            ArrayList<Address> addresses = new ArrayList<>();
            for (int j = 0; j < jsonArray1.length(); j++) {
                Address address = getParseAddress(jsonArray1.getJSONObject(j), context, delivery, null);
                addresses.add(address);
            }

            delivery.setAddressArrayList(addresses);

            ArrayList<Notes> notes = getNotesFromQuoatation(json_data.optJSONArray("notes"), context);
            delivery.setNotesArrayList(notes);
            delivery.setIsSync(2);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return delivery;
    }

    /**
     * Parses an order wrapped in an "order" key, taking its message from the outer object. Unlike
     * getOrderDelivery, it fills in the billing fields and parses no notes.
     */
    public static OrderDelivery getOrderDeliveryFromServer(String json, Context context) {
        OrderDelivery delivery = null;
        try {
            JSONObject obj = new JSONObject(json);
            // Without an "order" object, the next line throws before the OrderDelivery is created,
            // so the method returns null.
            JSONObject json_data = obj.optJSONObject("order");
            // The billing address is read with optJSONObject. A missing one throws when the first
            // billing field is set, and the order comes back partly filled, without its message or
            // addresses.
            JSONObject jsonAddress = json_data.optJSONObject("billing_address");

            delivery = new OrderDelivery();

            delivery.setServerId(json_data.optInt("id"));
            delivery.setCreatedAt(json_data.optString("created_at"));
            delivery.setUpdatedAt(json_data.optString("updated_at"));
            delivery.setOrderNote(json_data.optString("order_notes"));
            delivery.setUserName(json_data.optString("user_name"));
            delivery.setUserEmail(json_data.optString("email"));
            delivery.setUserCompanyName(json_data.optString("company_name"));
            delivery.setPhone(json_data.optString("phone_number"));
            delivery.setPaymentType(json_data.optString("payment_type"));
            delivery.setDiscount(json_data.optString("discount"));
            delivery.setCouponCode(json_data.optString("coupon_code"));
            delivery.setAmount(json_data.optString("coupon_type"));
            delivery.setPercentageValue(json_data.optString("coupon_amount"));
            delivery.setPaymentStatus(json_data.optString("payment_status"));
            delivery.setCustomerId(json_data.optInt("customer_id"));
            delivery.setStatus(json_data.optString("status"));
            delivery.setUserAccountNumber(json_data.optString("account_number"));
            delivery.setBillingStreetAddress(jsonAddress.optString("street_address"));
            delivery.setBillingCity(jsonAddress.optString("city"));
            delivery.setBillingState(jsonAddress.optString("state"));
            delivery.setBillingZip(jsonAddress.optString("zip_code"));
            // The message is taken from the outer object, next to "order", not from the order
            // itself.
            delivery.setMessage(obj.optString("message"));

            Constants.MESSAGE = obj.optString("message");
            Intent in3 = new Intent();
            in3.setAction("com.example.ACTION_SOMETHING");
            in3.putExtra("dataToPass", Constants.MESSAGE);
            context.sendBroadcast(in3);


            JSONArray jsonArray1 = json_data.optJSONArray("line_items");
            ArrayList<Address> addresses = new ArrayList<>();
            for (int j = 0; j < jsonArray1.length(); j++) {
                Address address = getParseAddress(jsonArray1.getJSONObject(j), context, delivery, null);
                addresses.add(address);
            }

            delivery.setAddressArrayList(addresses);
            // No notes are parsed here, so the notes list stays as the OrderDelivery created it.
            delivery.setIsSync(2);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return delivery;
    }

    /**
     * Builds one Address from a single line item. The address fields come from the item's
     * additional_info. Its single FuelTank and single TankCylinder are both built from the same
     * item. Exactly one of delivery and quotation is expected to be non-null, because it receives
     * the invoice title and reference type. Only JSONException is caught, so a missing
     * additional_info, or both targets null, throws a NullPointerException that ends the caller's
     * loop.
     */
    private static Address getParseAddress(JSONObject json_data, Context context, OrderDelivery delivery, Quotation quotation) {
        Address address = new Address();
        try {
            ArrayList<FuelTank> arrayList = new ArrayList<>();
            ArrayList<TankCylinder> tankCylinderList = new ArrayList<>();
            // getInt throws when delivery_address_id is missing. The catch then returns an Address
            // with no fields set and no tank lists.
            address.setId(json_data.getInt("delivery_address_id"));
            JSONObject jsonObject = json_data.optJSONObject("additional_info");
            address.setCity(jsonObject.optString("city"));
            address.setState(jsonObject.optString("state"));
            address.setStreet(jsonObject.optString("street"));
            address.setZip(jsonObject.optString("zip_code"));
            address.setCustType(jsonObject.optString("address_type"));
            // These flags are set only when the keys are present, so otherwise the Address keeps
            // its own defaults.
            if (jsonObject.has("is_approved")) {
                address.setApproved(jsonObject.optBoolean("is_approved"));
            }
            if (jsonObject.has("service_address")) {
                address.setServiceAddress(jsonObject.optBoolean("service_address"));
            }
            FuelTank fuelTank = new FuelTank();
            // reference_id is used as the id of both the FuelTank and the TankCylinder built from
            // this item.
            fuelTank.setId(json_data.optString("reference_id"));
            fuelTank.setTankSize(jsonObject.optString("tank_size"));
            fuelTank.setFuelTypeId(jsonObject.optInt("fuel_type_id"));
            fuelTank.setFuelTypePrice(jsonObject.optString("fuel_type_price"));
            // The same delivery_address_id as above, read again as a string and parsed, so the
            // tank points to the address it is attached to.
            fuelTank.setAddressId(Integer.parseInt(json_data.optString("delivery_address_id")));
            fuelTank.setFuelTypeName(jsonObject.optString("fuel_name"));
            fuelTank.setBasePrice(jsonObject.optString("base_price"));
            fuelTank.setFee(jsonObject.optString("fee"));
            fuelTank.setTax(jsonObject.optString("tax"));
            // When delivery is null the quotation is used. Every line item overwrites the invoice
            // title and reference type, so the last item's values remain.
            if (delivery != null) {
                delivery.setInvoice_title(jsonObject.optString("invoice_title"));
                delivery.setReferenceType(json_data.optString("reference_type"));
            } else {
                quotation.setInvoice_title(jsonObject.optString("invoice_title"));
                quotation.setReferenceType(json_data.optString("reference_type"));
            }


            // remaining_fuel is used twice: as the fuel tank's gauge here, and further down as the
            // cylinder's quantity.
            fuelTank.setTankGauge(json_data.optString("remaining_fuel"));
            fuelTank.setReadingValue(json_data.optString("gallon_reading_type"));
            FuelTankDao fuelTankDao = new FuelTankDao(context);
            // The fuel tank is inserted into the local table before the cylinder is built. The
            // cylinder built below is not stored here.
            fuelTankDao.insertFuelTank(fuelTank);

            // This PropaneCylinder only carries values across to the TankCylinder; it is not
            // stored or returned.
            PropaneCylinder propaneCylinder = new PropaneCylinder();
            propaneCylinder.setId(jsonObject.optInt("propane_cylinder_id"));
            propaneCylinder.setTankSize(jsonObject.optString("tank_size"));
            propaneCylinder.setPrice(jsonObject.optString("fuel_type_price"));
            propaneCylinder.setQuantity(json_data.optString("remaining_fuel"));


            TankCylinder tankCylinder = new TankCylinder();

            // The line item becomes both a fuel tank and a cylinder entry, so each Address
            // returned here has exactly one of each.
            tankCylinder.setId(json_data.optInt("reference_id"));
            tankCylinder.setQuantity(propaneCylinder.getQuantity());
            tankCylinder.setPropaneCylinderId(propaneCylinder.getId());
            tankCylinder.setTankSize(jsonObject.optString("tank_size"));
            tankCylinder.setInvoice_title(jsonObject.optString("invoice_title"));
            tankCylinder.setFuelTypePrice(jsonObject.optString("fuel_type_price"));
            tankCylinderList.add(tankCylinder);
            address.setTankCylinderArrayList(tankCylinderList);

            arrayList.add(fuelTank);
            address.setFuelTypesArrayList(arrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Looks up the stored tank for fuel_tank_id, passing 0 as the second argument, and falls back
     * to a new FuelTank when nothing is found. It then sets the gauge and id from the JSON, keeps
     * the stored fuel type id and tank size, and returns a one-element list.
     */
    private static ArrayList<FuelTank> getParseFuelTank(JSONObject json_data, Context context) {
        ArrayList<FuelTank> fuelTanks = new ArrayList<>();
        FuelTank fuelTank = new FuelTank();
        FuelTankDao dao = new FuelTankDao(context);
        FuelTank fuelTank1 = dao.getFuelTypesById(json_data.optInt("fuel_tank_id"), 0);
        if (fuelTank1 == null)
            fuelTank1 = new FuelTank();

        fuelTank1.setTankGauge(json_data.optString("remaining_fuel"));
        fuelTank1.setId(json_data.optString("fuel_tank_id"));
        if (fuelTank1 != null) {
            fuelTank1.setFuelTypeId(fuelTank1.getFuelTypeId());
        } else {
            fuelTank1 = new FuelTank();
            fuelTank1.setFuelTypeId(0);
        }
        fuelTank1.setTankSize(fuelTank1 != null ? fuelTank1.getTankSize() : "");
        fuelTanks.add(fuelTank1);
        return fuelTanks;
    }

    /**
     * Parses the fuel_types array. Each item's own fuel_type array is joined into one string with
     * a trailing comma, and values are converted with toString, so [1, 2] becomes "1,2,".
     */
    public static ArrayList<FuelTypes> parseFuelTypes(String json) {
        ArrayList<FuelTypes> fuelTypes = new ArrayList<>();
        try {

            JSONObject obj = new JSONObject(json);
            JSONArray jsonArray = obj.optJSONArray("fuel_types");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                FuelTypes oFuelTypes = new FuelTypes();
                oFuelTypes.setId(jsonObject.optInt("id"));
                oFuelTypes.setName(jsonObject.optString("name"));
                oFuelTypes.setItemCode(jsonObject.optString("item_code"));
                oFuelTypes.setPrice(jsonObject.optString("price"));
                oFuelTypes.setCompanyId(jsonObject.optString("company_id"));
                oFuelTypes.setCreatedAt(jsonObject.optString("created_at"));
                oFuelTypes.setUpdatedAt(jsonObject.optString("updated_at"));
                oFuelTypes.setCustomerVerified(jsonObject.optString("customer_verified"));

                JSONArray fuelType = jsonObject.optJSONArray("fuel_type");
                StringBuilder stringBuilder = new StringBuilder();
                // When an item has no fuel_type array, this throws on null: that item and every
                // item after it are dropped, and only the earlier ones are returned.
                for (int j = 0; j < fuelType.length(); j++) {
                    Object o = fuelType.get(j);
                    stringBuilder.append(o.toString());
                    stringBuilder.append(",");
                }
                oFuelTypes.setFuelType(stringBuilder.toString());

                fuelTypes.add(oFuelTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fuelTypes;
    }

    /**
     * Parses the messages array into Notification objects. Each item is read in its own try block,
     * so a bad field ends the filling of that item only, and the item is still added.
     */
    public static ArrayList<Notification> getNotifications(String json, Context context) {
        ArrayList<Notification> notifications = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("messages");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                Notification notification = new Notification();
                // The getters used here throw on a missing key. For example, an item without
                // "notes" keeps its id, has no other fields set, and is still added to the list.
                try {
                    // getString returns numbers as text, so the id parses whether the server sends
                    // it as a number or as a string.
                    notification.setId(Integer.parseInt(json_data.getString("id")));
                    notification.setNotes(json_data.getString("notes"));
                    notification.setReferencType(json_data.getString("reference_type"));
                    notification.setCreatedAt(json_data.getString("created_at"));
                    notification.setUpdatedAt(json_data.getString("updated_at"));
                    if (json_data.get("image") != null) {
                        // An image sent as boolean false clears both the server URL and the local
                        // path. A string is kept as the URL, which the list loads through Picasso.
                        if (json_data.get("image").equals(false)) {
                            notification.setImageServerUrl("");
                            notification.setImageLocalPath("");
                        } else {
                            String imagePath = json_data.getString("image");
                            notification.setImageServerUrl(imagePath);
                        }
                    }
                } catch (Exception e) {

                }
                notifications.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return notifications;
    }

    /**
     * Parses a notes array and inserts each note into the local notes table. If the array is null,
     * the loop throws and an empty list is returned. Both quotes and orders use it for their
     * notes.
     */
    public static ArrayList<Notes> getNotesFromQuoatation(JSONArray jsonArray, Context context) {
        ArrayList<Notes> notesArrayList = new ArrayList<>();
        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject json_data_notes = jsonArray.optJSONObject(j);
                Notes notes = new Notes();
                notes.setId(json_data_notes.optInt("id"));
                notes.setCreatedAt(json_data_notes.optString("created_at"));
                notes.setUpdatedAt(json_data_notes.optString("updated_at"));
                notes.setMessage(json_data_notes.optString("message"));
                // A positive quote_id is used as the note's quotation id; otherwise commentable_id
                // is used. For example, a note with no quote_id and commentable_id 42 gets
                // quotation id 42.
                if (json_data_notes.optInt("quote_id") > 0)
                    notes.setQuotationId(json_data_notes.optInt("quote_id"));
                else
                    notes.setQuotationId(json_data_notes.optInt("commentable_id"));

                notes.setEmployeeId(json_data_notes.optInt("employee_id"));
                notes.setCustId(json_data_notes.optInt("customer_id"));
                // A new DAO is made for each note, and each note is inserted before it is added to
                // the list.
                NotesDao dao = new NotesDao(context);
                dao.insertNotes(notes);
                notesArrayList.add(notes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notesArrayList;
    }

    /**
     * Parses one note object and stores it. Unlike getNotesFromQuoatation, the quotation id always
     * comes from commentable_id, and quote_id is ignored.
     */
    public static Notes getSingleNotes(JSONObject jsonObject, Context context) {
        Notes notes = new Notes();
        try {
            notes.setId(jsonObject.optInt("id"));
            notes.setCreatedAt(jsonObject.optString("created_at"));
            notes.setUpdatedAt(jsonObject.optString("updated_at"));
            notes.setMessage(jsonObject.optString("message"));
            notes.setQuotationId(jsonObject.optInt("commentable_id"));
            notes.setEmployeeId(jsonObject.optInt("employee_id"));
            notes.setCustId(jsonObject.optInt("customer_id"));
            NotesDao notesDao = new NotesDao(context);
            notesDao.insertNotes(notes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notes;
    }

    /**
     * Parses the cards array into CardDetail objects, keeping every field as text. A missing array
     * gives an empty list.
     */
    public static ArrayList<CardDetail> getCardDetail(JSONObject jsonObject) {
        ArrayList<CardDetail> cardDetails = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.optJSONArray("cards");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                CardDetail cardDetail = new CardDetail();
                // Only the first card is marked as selected; the others are left unset.
                if (i == 0)
                    cardDetail.setIsSelect(true);
                cardDetail.setConutry(json_data.optString("country"));
                cardDetail.setAccountId(json_data.optString("acctid"));
                cardDetail.setDefaultAccount(json_data.optString("defaultacct"));
                cardDetail.setAccountType(json_data.optString("accttype"));
                cardDetail.setToken(json_data.optString("token"));
                cardDetail.setProfieId(json_data.optString("profileid"));
                cardDetail.setName(json_data.optString("name"));
                cardDetail.setExpiry(json_data.optString("expiry"));
                cardDetail.setRegion(json_data.optString("region"));
                cardDetails.add(cardDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cardDetails;
    }

    /**
     * Parses propotional_fuel_prices, keeping the prices and surcharges as strings. A missing
     * array gives an empty list, and a failure part way through keeps the prices parsed before it.
     */
    public static ArrayList<PropotionalPrice> getProptionalPrices(JSONObject json) {
        ArrayList<PropotionalPrice> prices = new ArrayList<>();
        try {
            JSONArray jsonArray = json.optJSONArray("propotional_fuel_prices");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                PropotionalPrice price = new PropotionalPrice();
                price.setId(json_data.optInt("id"));
                price.setCompanyId(json_data.optInt("company_id"));
                price.setSteadyPrice(json_data.optString("steady_price"));
                price.setMaxPrice(json_data.optString("maximum_price"));
                price.setMinPrice(json_data.optString("minimum_price"));
                price.setFuelTypeId(json_data.optInt("fuel_type_id"));
                price.setCreatedAt(json_data.optString("created_at"));
                price.setUpdatedAt(json_data.optString("updated_at"));
                price.setMinimumSurcharge(json_data.optString("minimum_surcharge"));
                price.setMaximumSurcharge(json_data.optString("maximum_surcharge"));
                prices.add(price);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return prices;
    }

    /**
     * Parses range_fuel_prices, where each entry gives a price per gallon for a gallon range of
     * one fuel type. The range limits stay as strings, so any comparison against a gallon amount
     * has to convert them first.
     */
    public static ArrayList<RangeFuelPrice> getRangeFuelPrices(JSONObject json) {
        ArrayList<RangeFuelPrice> prices = new ArrayList<>();
        try {
            JSONArray jsonArray = json.optJSONArray("range_fuel_prices");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.optJSONObject(i);
                RangeFuelPrice price = new RangeFuelPrice();
                price.setId(json_data.optInt("id"));
                price.setPpg(json_data.optString("ppg"));
                price.setGallonStartRange(json_data.optString("gallon_start_range"));
                price.setGallonEndRange(json_data.optString("gallon_end_range"));
                price.setFuelTypeId(json_data.optInt("fuel_type_id"));
                price.setCreatedAt(json_data.optString("created_at"));
                price.setUpdatedAt(json_data.optString("updated_at"));
                prices.add(price);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return prices;
    }


    /**
     * Parses a top-level array of propane cylinders. Nothing is stored here, so the cylinder
     * catalog that getAddress and getDeliveryAddress read is filled by whatever code stores this
     * list.
     */
    public static ArrayList<PropaneCylinder> parsePropaneCylinder(String json) {
        ArrayList<PropaneCylinder> propaneCylinders = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                PropaneCylinder oPropaneCylinder = new PropaneCylinder();
                oPropaneCylinder.setId(jsonObject.optInt("id"));
                oPropaneCylinder.setTankSize(jsonObject.optString("tank_size"));
                oPropaneCylinder.setPrice(jsonObject.optString("price"));
                // The cylinder's colour code comes from background_colour.
                oPropaneCylinder.setColorCode(jsonObject.optString("background_colour"));
                oPropaneCylinder.setCreatedAt(jsonObject.optString("created_at"));
                oPropaneCylinder.setUpdatedAt(jsonObject.optString("updated_at"));
                propaneCylinders.add(oPropaneCylinder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propaneCylinders;
    }


}
