/*
 * Shared static values: the server base URL, string keys for company settings and for
 * SharedPreferences entries, runtime permission request codes and a few mutable globals.
 * UpdateDropDownSettings passes the final keys, such as ZIP_ENABLE, to the settings lookup and
 * appends an underscore to several of them to form the preference key. Renaming one of those keys
 * therefore changes where its value is stored.
 */
package com.welnelor.Utils;

public class Constants {

	/**
	 * The server every request goes to: the system property domain.url when it is set, otherwise
	 * the default below. Ends with a slash (a domain.url value must too), so paths appended to it
	 * need no leading slash of their own.
	 */
	public static final String DOMAIN_URL = System.getProperty("domain.url", "https://app.fueldesk.example/");

	public static final String CUSTOMER_OFFER = "custom_offer";
	public static final String CUSTOMER_APPROVED = "customer_approved";
	public static final String INVOICE_TITLE = "invoice_title";
	public static final String ZIP_ENABLE = "zip_enabled";
	public static final String TYPE = "type";


	/**
	 * These fields are static but not final, so any code can reassign them at runtime and the new
	 * value is seen app-wide.
	 */
	public static String DEVICE_TOKEN = "device_tokens";
	public static int CURRENT_FRAGMENT;
	public static int IMAGE_SIZE = 400;
	public static String GCM_PREF = "gcm_pref";
	public static String GCM_DEVICE_TOKEN = "gcm_token";
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static int NOTIFICATION_ID = 101;
	public static String MESSAGE = "message";
	public static int QUANTITY = 0;

	public static String DEVICE_ID = "device_id";

	public static String COMPANY_ID = "97";

	public static String FUEL_TYPE = "fuel_type";
	public static String TANK_GAUGE = "tank_gauge_reading";
	public static String TANK_SIZE = "tank_size";
	public static String DELIVERY_FEE = "delivery_fee";
	public static String DELIVERY_TAX = "delivery_tax";
	public static String DELIVERY_ZIP = "delivery_location";
	public static String PAYMENT = "payment_card_type";
	public static String PAYMENT_TYPE = "payment_type";
	public static String EXISTING_CUSTOMER_QUESTION = "existing_customer_question";
	public static String NEW_CUSTOMER_QUESTION = "new_customer_question";
	public static String STRIP_KEY = "stripe_publish_key";
	public static String FUEL_PRICE_SELECTION = "fuel_price_enabled";
	public static String IS_FIRST_TIME = "is_first_time";
	public static String IS_DEVICE_TOKEN = "is_device_token";
	/**
	 * These codes go with runtime permission requests and must stay distinct, so each result
	 * callback can tell which request it answers.
	 */
	public static final int REQUEST_WRITE_STORAGE = 112,REQUEST_READ_PHONE_STATE=113,REQUEST_CALL_PHONE=114;
	public static String FUEL_CYLINDER_TANK = "fuel_cylinder_tank";
	private static boolean IS_PREVIOUS_DATA = false;

}
