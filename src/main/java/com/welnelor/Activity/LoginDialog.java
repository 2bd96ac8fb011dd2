/*
 * Shows a sign-in dialog, posts the entered email and password to the sign-in endpoint, and turns
 * a successful reply into local state. Every server reply, both the sign-in reply and the address
 * updates sent afterwards, arrives in onReceived, which tells them apart by status and message
 * text. After a login it clears stored quotations, stores the customer and addresses, and starts
 * fetches and the sync service. It then sends one PUT per address that has no tank cylinders,
 * filled with each locally stored propane cylinder at quantity one. The customer field is set
 * before such a PUT goes out, so the address reply can be stored under that customer.
 */
package com.welnelor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.server.GetCylinder;
import com.welnelor.server.GetOrderFuel;
import com.welnelor.server.GetPropotionalPrice;
import com.welnelor.server.ServerRequest;
import com.welnelor.services.SyncServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own server callback and as the listener for the add-address dialog it may open after
 * login.
 */
public class LoginDialog extends Dialog implements IServerRequest, AddNewAddressDialog.IAddNewAddressDialog {

    private EditText etEmail;
    private EditText et_password;
    private Button btnLogin;
    private TextView tvSignUP;
    /**
     * Starts as the loginPrefs file and is switched to the app's default preferences once the
     * views are set up, while loginPrefsEditor keeps writing to loginPrefs.
     */
    private SharedPreferences sPref;
    private String username;
    private String password;
    private LinearLayout llMain;
    private SharedPreferences.Editor loginPrefsEditor;
    private boolean aBoolean;
    private CheckBox cbRememberMe;
    private SharedPrefDelivery sharedPrefDelivery;
    private Context context;
    private TextView forgot_password;
    private IServerRequest IserverRequest;
    private TextView cant_log_in;
    private TextView Update_password;
    /**
     * Built by setTankCylinders and read by getJsonRequestAddress, so it must be assigned before
     * the address request is built.
     */
    private JSONObject cylinderObj=new JSONObject();
    private ArrayList<PropaneCylinder> propaneCylinderArrayList =new ArrayList<>();
    /**
     * Loaded from the local customer table in setTankCylinders; the address branch of onReceived
     * reads its id, which relies on that PUT having been sent first.
     */
    private Customer customer;
    private Fragment fragment;
    /**
     * Addresses taken from the sign-in reply; an empty list makes the dialog open the add-address
     * dialog after login.
     */
    private List<Address> addressList =new ArrayList<>();

    /**
     * Showing the dialog here runs onCreate, so constructing it is enough to display it, and
     * IserverRequest points back at this object so its requests report to onReceived.
     */
    public LoginDialog(Context context) {
        super(context);
        this.context=context;
        this.IserverRequest=this;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, since Android refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Replaces the default dialog background so only what the layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        etEmail = (EditText) findViewById(R.id.et_email_login);
        et_password = (EditText) findViewById(R.id.et_password_login);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvSignUP = (TextView) findViewById(R.id.tv_sign_up);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        cant_log_in = (TextView) findViewById(R.id.cant_log_in);
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        cbRememberMe = (CheckBox) findViewById(R.id.cb_remember_password);
        sharedPrefDelivery=new SharedPrefDelivery(context);
        sPref = context.getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
        loginPrefsEditor=sPref.edit();
        // A saved login pre-fills the fields and ticks the box; the password falls back to empty
        // when none is stored, which is the case after a remember-me login here.
        boolean saveLogin = sPref.getBoolean("saveLogin", false);
        if (saveLogin) {
            etEmail.setText(sPref.getString("username",""));
            et_password.setText(sPref.getString("password",""));
            cbRememberMe.setChecked(true);
        }
        Utils.hideSoftKeyboardDialog(this,llMain);
        cbRememberMe.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

            }
        });
        // From this point sPref reads and writes the default preferences, so the first-time flag
        // set after login is stored there rather than in loginPrefs.
        sPref = PreferenceManager.getDefaultSharedPreferences(context);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Nothing is sent unless every field check passes; validation shows its own toast on
              // failure.
              if(validation()){
                  username=etEmail.getText().toString();
                  password=et_password.getText().toString();

                  // Ticked, the flag and email are saved; unticked, the whole loginPrefs file is
                  // cleared, so the next open shows empty fields.
                  if (cbRememberMe.isChecked()) {
                      loginPrefsEditor.putBoolean("saveLogin",true);
                      loginPrefsEditor.putString("username",username);
                      // The email alone is remembered: no password is kept, and one kept before is removed
                      loginPrefsEditor.remove("password");
                      loginPrefsEditor.commit();
                  }else {
                      loginPrefsEditor.clear();
                      loginPrefsEditor.commit();
                  }
                  JSONObject jsonFirst=new JSONObject();
                  JSONObject jsonSecond=new JSONObject();
                  try {
                      jsonSecond.put("email",etEmail.getText().toString());
                      jsonSecond.put("password",et_password.getText().toString());
                      jsonSecond.put("company_id",Constants.COMPANY_ID);
                      jsonFirst.put("customer",jsonSecond);
                      Log.e("jsonObject","jsonObject==="+jsonSecond.optString("email"));
                      new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/customers/sign_in",ServerType.ServerRequestType.POST,jsonFirst,IserverRequest,true).execute();
                  }catch (Exception e){
                      e.printStackTrace();
                  }
              }
            }
        });
        tvSignUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes before the sign-up dialog opens, and the cast requires the
                // context to be an Activity.
                dismiss();
                SignUpDialog.newInstance(context).show(((Activity)context).getFragmentManager(),"");
            }
        });
        cant_log_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
               new Forgotpassword(context);
            }
        });
    }
    // validation
    public boolean validation() {
        // Checks run in order and stop at the first failure, so only one toast shows; an empty
        // email, for example, is reported and the password is never looked at.
        if (etEmail.getText().toString().trim().length() == 0) {
            Utils.showToast(context, "Please enter email/phone number");
            return false;
        }
        // The format test uses the trimmed text, so leading or trailing spaces do not fail it.
        if(etEmail.getText().toString().trim().length()>0){
            if(!Utils.isValidEmail(etEmail.getText().toString().trim())){
                Utils.showToast(context, "Please enter correct email/Phone number");
                return false;
            }
        }
        if (et_password.getText().toString().trim().length() == 0) {
            Utils.showToast(context, "Please enter Password");
            return false;
        }
        return true;
    }
    // Json Parsing
    @Override
    public void onReceived(String jsonResponse) {
        try {
            Log.d("Login Received", jsonResponse);
            // The sign-in reply and the address PUT replies all land here; the branch is chosen by
            // status first, then by message text.
            final JSONObject jObj = new JSONObject(jsonResponse);
            String message = jObj.optString("message");
            String status=jObj.optString("status");
            // A status of unprocessable_entity only shows the message and leaves the dialog open
            // so the user can try again.
            if (status.equals("unprocessable_entity")) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();

            }else if (message.contains("Successfully logged in")) {
                // Fetches only: a reply handed to this dialog would fall into its address branch.
                new GetCylinder(context,null,false).getCylinderApi();
                // The quotation delete runs off the main thread; everything in onPostExecute runs
                // on the main thread only after that delete has finished.
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        QuotationDao quotationDao=new QuotationDao(context);
                        quotationDao.deleteQuotation();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        sharedPrefDelivery.set_SHOW_ALERT(true);
                        super.onPostExecute(aVoid);
                        // Written through sPref, which by now points at the default preferences.
                        sPref.edit().putBoolean(Constants.IS_FIRST_TIME, false).commit();
                        dismiss();
                        CustomerDao customerDao = new CustomerDao(context);
                        // The customer and the address list both come from the same reply, with
                        // Parsing.getCustomer called once for the insert and again for the
                        // addresses.
                        customerDao.insertData(Parsing.getCustomer(jObj, context));
                        addressList=Parsing.getCustomer(jObj,context).getAddressArrayList();
                        new GetOrderFuel(context,null).getOrderFuelApi();
                        JSONObject secondJson = null;
                        try {
                            secondJson = jObj.getJSONObject("customer");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        AddressDao addressDao = new AddressDao(context);
                        // Stored addresses are wiped first so the table holds only this login's
                        // addresses, each tied to the customer id read from the reply's customer
                        // object.
                        addressDao.clearTable();
                        for (int i = 0; i < addressList.size(); i++) {
                            System.out.println("message==insert");
                            addressDao.insertAddress(addressList.get(i), secondJson.optInt("id"));
                        }
                        ((Activity) context).runOnUiThread(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.getInstance().setUser();
                                dismiss();
                            }
                        }));
                        // HomeFrag may have no instance, so its user display is refreshed only
                        // when one exists.
                        if (HomeFrag.getInstance() != null) {
                            HomeFrag.getInstance().setUser();
                        }
                        HomeActivity.getInstance().sendDeviceIdAndGCMoverServer();
                        context.startService(new Intent(context, SyncServices.class));
                        // Sends a PUT for each address without tank cylinders; those replies come
                        // back to onReceived and take its last branch.
                        setTankCylinderAddress();
                        new GetPropotionalPrice(context,false).getPropotionalPrice();
                        // With no address on the account the user is asked to add one, and the
                        // dialog reports back through onNewAddress.
                        if (addressList.size()==0){
                            new AddNewAddressDialog(context,LoginDialog.this,context.getResources().getString(R.string.add_new_address),0,"",null,true);
                        }
                    }
                };
                asyncTask.execute();
            } else if(message.contains("Your account registration is being validated and can login shortly.")){
                dismiss();
                Utils.showAlert((Activity) context,message);
            }else {
                // Any other reply closes the dialog; one carrying a message is shown as a toast,
                // otherwise the reply is read as an updated delivery address.
                dismiss();
                JSONObject jsonObject = new JSONObject(jsonResponse);
                System.out.println("message==success");
                if (jsonObject.has("message")) {
                    Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Address address = Parsing.getNewAddress(jsonResponse,context,true);
                    FuelTankDao fuelTankDao = new FuelTankDao(context);
                    // The address's old fuel tanks and tank cylinders are cleared by address id
                    // before its new ones are inserted, so rows are replaced rather than added
                    // twice.
                    fuelTankDao.clearTableWithAddressId(address.getId());
                    TankCylinderDao tankCylinderDao = new TankCylinderDao(context);
                    tankCylinderDao.clearTableWithAddressId(address.getId());
                    // customer was loaded in setTankCylinders before the PUT that produced this
                    // reply was sent.
                    new AddressDao(context).insertAddress(address, customer.getId());
                    // Either list may be null in the parsed address, and a null list inserts
                    // nothing.
                    if (address.getTankCylinderArrayList() != null) {
                        for (int j = 0; j < address.getTankCylinderArrayList().size(); j++) {
                            TankCylinderDao cylinderDao = new TankCylinderDao(context);
                            TankCylinder cylinder = address.getTankCylinderArrayList().get(j);
                            cylinderDao.insertCylinder(cylinder);
                        }
                    }
                    if (address.getFuelTypesArrayList() != null) {
                        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                            FuelTankDao fuelDao = new FuelTankDao(context);
                            FuelTank tank = address.getFuelTypesArrayList().get(i);
                            fuelDao.insertFuelTank(tank);
                            address.setFuelTypesArrayList(address.getFuelTypesArrayList());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The address dialog opened after login reports here; nothing on screen lists addresses then. */
    @Override
    public void onNewAddress() {
    }

    private void setTankCylinderAddress() {
        // Only addresses whose tank-cylinder list is empty get a request; three addresses of which
        // one already has cylinders, for example, send two PUTs.
        for (int i = 0; i < addressList.size(); i++) {
            Address add = addressList.get(i);
            if (add.getTankCylinderArrayList().size() == 0) {
                setTankCylinders(add);
            }
        }
    }

    private void setTankCylinders(Address address) {
        // The propane cylinders are reloaded on every call, so each address request reflects the
        // stored list at that moment.
        propaneCylinderArrayList = new PropaneCylinderDao(context).getPropaneCylinder();
        JSONObject obj = new JSONObject();
        // Entries are keyed by loop index as strings, e.g. cylinders with ids 5 and 9 give
        // {"0":{"quantity":"1","propane_cylinder_id":"5"},"1":{"quantity":"1","propane_cylinder_id":"9"}};
        // an entry that throws is skipped, leaving a gap in the keys.
        for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
            try {
                PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                TankCylinder tankCylinder = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                String propaneId = "0";
                if (tankCylinder != null) {
                    propaneId = tankCylinder.getId() + "";
                }
                propaneCylinder.setQuantity("1");
                obj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(), (propaneCylinder != null ? propaneCylinder.getId() + "" : "0"), propaneId, false, address));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must be stored before getJsonRequestAddress runs, because that method reads the field
        // rather than a parameter.
        cylinderObj = obj;
        customer = new CustomerDao(context).getCustomer();
        // With customer 12 and address 34 this gives DOMAIN_URL + "companies/" + COMPANY_ID +
        // "/customers/12/delivery_addresses/34".
        String url =Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses/" + address.getId();
        new ServerRequest(context, url, ServerType.ServerRequestType.PUT, getJsonRequestAddress(address, customer),IserverRequest,true).execute();
    }

    /**
     * The entry holds only quantity and propane_cylinder_id, both as strings.
     */
    private JSONObject getCylinderTankRequest( String quantity, String propanCylinderId, String tanckCylinderId,final boolean isUpdate,  Address address) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("quantity", quantity);
            jsonObject.put("propane_cylinder_id", propanCylinderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wraps the address under delivery_address with the customer, company and device ids beside
     * it; on any exception it returns null, and that null is passed on as the request body.
     */
    private JSONObject getJsonRequestAddress(Address address, Customer customer) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject object = new JSONObject();
            JSONObject jsonAddress = new JSONObject();
            object.put("customer_id", customer.getId());
            object.put("company_id", Constants.COMPANY_ID);
            jsonAddress.put("street", address.getStreet());
            jsonAddress.put("city", address.getCity());
            jsonAddress.put("state", address.getState());
            jsonAddress.put("zip_code", address.getZip());
            jsonAddress.put("sub_account_number", address.getSubAccountNo());
            // fuel_tanks_attributes is sent as a single space, while cylinder_tanks_attributes
            // takes the object built in setTankCylinders.
            jsonAddress.put("fuel_tanks_attributes", " ");
            jsonAddress.put("cylinder_tanks_attributes", cylinderObj);
            // The device id comes from the GCM preferences file and is empty when none is stored.
            object.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            object.put("order_propane", true);
            object.put("delivery_address", jsonAddress);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
