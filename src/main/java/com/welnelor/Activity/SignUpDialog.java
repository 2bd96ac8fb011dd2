/*
 * Collects sign-up details in a dialog, either for an existing customer, who gives only an email
 * or phone, or for a new customer, who gives name, contact, address, password and an optional
 * delivery-address choice. The radio group's listener sets customerType. That one string decides
 * which checks validation runs, which JSON body and endpoint signUp uses, and how onReceived reads
 * the reply. signUp hands the body to ServerRequest with this dialog as the callback, and
 * onReceived toasts the server message and acts on it. initialiseVariables must run before
 * radiobtngrp and before any click, since the listeners use the views it finds.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.GenericTextWatcher;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import org.json.JSONObject;

public class SignUpDialog extends DialogFragment implements IServerRequest, View.OnClickListener {
    private EditText etExistingEmail,etNewName, etNewEmail, etNewStreet, etNewCity, etNewZip, etNewPhone, etNewLocation, etNewpassword, etNewconfirmpassword;
    private Button mBtnSignup, mBtnCancel;
    private LinearLayout llExistingCustomer, llNewcustomer, llMain;
    /**
     * Null when built by the no-argument constructor until onCreateView copies in the activity;
     * initialiseVariables reads preferences and resources through it, so it must be set first.
     */
    private Context context;
    private RadioGroup rgCustomerType;
    private RadioButton rbExisting, rbNewCustomer;
    private AppCompatSpinner spCustTypeExt;
    private CheckBox cbBillAddress;
    private Spinner spNewState;
    private RelativeLayout rlCustType;
    private Phonenumber.PhoneNumber phoneNumber;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * Always this dialog; passed to every ServerRequest so that replies come back to onReceived.
     */
    private IServerRequest IserverRequest;
    /**
     * Preference string read in initialiseVariables; only the value "false" switches the zip field
     * to text input.
     */
    private String zip_enabled;
    private String custApproved;
    /**
     * Holds "existing" or "new". It starts as "existing" and changes only in the radio group
     * listener, so a form submitted without touching the radios is handled as an existing
     * customer.
     */
    private String customerType = "existing";

    /**
     * Keeps the context used for toasts, preferences, adapters and requests. The no-argument
     * constructor leaves it null, and onCreateView then takes the activity.
     */
    public SignUpDialog(Context context) {
        this.context = context;
        IserverRequest = this;
    }

    /**
     * The context goes straight to the constructor and the Bundle set as arguments is empty, so
     * nothing about the context survives a rebuild; that is why onCreateView falls back to the
     * activity.
     */
    public static SignUpDialog newInstance(Context context) {
        SignUpDialog fragment = new SignUpDialog(context);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SignUpDialog() {
        IserverRequest = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (the phone turned) through the no-argument constructor
        if (context == null) context = getActivity();
        View view = inflater.inflate(R.layout.activity_sign_up, container);
        // Views must be found before the radio listener is set, since that listener toggles the
        // two layouts found here.
        initialiseVariables(view);
        radiobtngrp();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width matches the screen and height wraps the form; getDialog is null when the
            // fragment is shown as an ordinary embedded fragment, hence the check.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             }
    }

    /**
     * Shows exactly one of the two customer layouts and records the matching customerType; a check
     * on any other id changes nothing.
     */
    private void radiobtngrp() {
        rgCustomerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch (id) {
                    case R.id.existing_cust:
                        llExistingCustomer.setVisibility(View.VISIBLE);
                        llNewcustomer.setVisibility(View.GONE);
                        customerType = "existing";
                        break;

                    case R.id.new_cust:
                        llNewcustomer.setVisibility(View.VISIBLE);
                        llExistingCustomer.setVisibility(View.GONE);
                        customerType = "new";

                        break;

                    default:
                        break;
                }
            }
        });
    }

    public void initialiseVariables(View view) {
        etExistingEmail = (EditText) view.findViewById(R.id.et_email);
        etNewName = (EditText) view.findViewById(R.id.cs_et_name);
        etNewEmail = (EditText) view.findViewById(R.id.cs_et_email);
        etNewStreet = (EditText) view.findViewById(R.id.cs_et_street);
        spNewState = (Spinner) view.findViewById(R.id.sp_state);
        etNewCity = (EditText) view.findViewById(R.id.cs_et_city);
        etNewZip = (EditText) view.findViewById(R.id.cs_et_zip);
        etNewPhone = (EditText) view.findViewById(R.id.cs_et_Phone);
        etNewLocation = (EditText) view.findViewById(R.id.cs_et_location);
        etNewpassword = (EditText) view.findViewById(R.id.cs_et_password);
        etNewconfirmpassword = (EditText) view.findViewById(R.id.cs_et_confirmpassword);
        mBtnSignup = (Button) view.findViewById(R.id.btn_signup);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        rgCustomerType = (RadioGroup) view.findViewById(R.id.radiogrp);
        rbExisting = (RadioButton) view.findViewById(R.id.existing_cust);
        rbNewCustomer = (RadioButton) view.findViewById(R.id.new_cust);
        llExistingCustomer = (LinearLayout) view.findViewById(R.id.layout_existing_cust);
        llNewcustomer = (LinearLayout) view.findViewById(R.id.layout_new_cust);
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        spCustTypeExt = (AppCompatSpinner) view.findViewById(R.id.sp_cust_type_ext);
       cbBillAddress=(CheckBox) view.findViewById(R.id.cb_bill_address);
        rlCustType=(RelativeLayout) view.findViewById(R.id.rl_cust_type);
        // The editor sEdit is created here, and the two keys read below are plain strings that
        // default to "" when absent.
        sPerfs =PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        zip_enabled = sPerfs.getString("zip_enabled_", "");
        custApproved = sPerfs.getString("customerApproved_", "");

        // Only the exact string "false" allows letters in the zip; any other value, including a
        // missing one, keeps the numeric keypad.
        if(zip_enabled.equals("false")){
            etNewZip.setInputType(InputType.TYPE_CLASS_TEXT);
        }else {
            etNewZip.setInputType(InputType.TYPE_CLASS_NUMBER);
        }


        //Initialising spinners
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_view, context.getResources()
                .getStringArray(R.array.states));
        spNewState.setAdapter(adapter);

        mBtnCancel.setOnClickListener(this);
        mBtnSignup.setOnClickListener(this);
        etNewPhone.addTextChangedListener(new GenericTextWatcher(etNewPhone));
        spNewState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spCustTypeExt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checking the box shows the customer-type row only when the selected state is NJ or NY,
        // in any letter case. For another state, say CA, the box unchecks itself, which calls this
        // listener again with false and hides the row, and the state alert is shown. Unchecking
        // simply hides the row.
        cbBillAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        rlCustType.setVisibility(View.VISIBLE);
                        if(spNewState.getSelectedItem().toString().equalsIgnoreCase("NJ") || spNewState.getSelectedItem().toString().equalsIgnoreCase("NY")){

                        }else{
                            cbBillAddress.setChecked(false);
                            rlCustType.setVisibility(View.GONE);
                            showAlertDialog();
                        }
                    }else{
                        rlCustType.setVisibility(View.GONE);

                    }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mBtnSignup.getId()) {
            signUp(customerType);

        } else if (view.getId() == mBtnCancel.getId()) {
            dismiss();
        }
    }

    /**
     * Nothing is sent unless validation passes. Existing customers post to the existing_sign_up
     * endpoint and anyone else gets the new-customer body; a null body means the phone failed to
     * parse and a toast was already shown, so the request is skipped.
     */
    private void signUp(String customerType) {
        if (!validation()) return;

        if (customerType.equals("existing")) {
            new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/customers/existing_sign_up", ServerType.ServerRequestType.POST,
                    requestForExistingCustomer(), IserverRequest,true).execute();
        } else {
            JSONObject request = requestForNewCustomer();
            if (request == null) return;
            new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/customers/sign_up", ServerType.ServerRequestType.POST,
                    request, IserverRequest,true).execute();
        }
    }

    /**
     * Builds {"existing_customer":"yes","customer":{"email":...,"company_id":...}}. The "email"
     * value is whatever was typed in the single existing-customer field, which validation lets be
     * an email or a phone number. A JSON error is printed and the object built so far is returned.
     */
    private JSONObject requestForExistingCustomer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("email", etExistingEmail.getText().toString());
            jsonObject1.put("company_id", Constants.COMPANY_ID);
            jsonObject.put("existing_customer", "yes");
            jsonObject.put("customer",jsonObject1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("jsonObject","jsonObject==="+jsonObject);
        return jsonObject;
    }

    /**
     * The phone is parsed only when non-empty, with dashes removed and the device locale's country
     * as the default region. Only the country code comes from parsing; phone_number is sent as
     * typed. For example, a US locale with a US number gives country_code "1". A number the parser
     * rejects is toasted and gives null, so nothing is sent.
     */
    private JSONObject requestForNewCustomer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        PhoneNumberUtil phoneUtil = null;
        try {
            Phonenumber.PhoneNumber parsedPhoneNumber =null;
            if(etNewPhone.getText().toString().length()>0){
                phoneUtil = PhoneNumberUtil.createInstance(context);
                String iso = context.getResources().getConfiguration().locale.getCountry();
                // Dashes are stripped before parsing, so "555-010-0199" is parsed as "5550100199"
                // against the locale's country code, such as "US".
                parsedPhoneNumber = phoneUtil.parse(etNewPhone.getText().toString().replace("-", ""), iso);

            }

            jsonObject1.put("email", etNewEmail.getText().toString());
            // Read even when the delivery checkbox is unchecked; validation insists on a non-zero
            // position only when the box is checked.
            jsonObject1.put("customer_type", spCustTypeExt.getSelectedItem().toString());
            jsonObject1.put("name", etNewName.getText().toString());
            jsonObject1.put("phone_number", etNewPhone.getText().toString());
            // Same condition as above, so parsedPhoneNumber was set by the parse.
            if(etNewPhone.getText().toString().length()>0){
                jsonObject1.put("country_code", ""+parsedPhoneNumber.getCountryCode());
            }

            jsonObject1.put("street", etNewStreet.getText().toString());
            jsonObject1.put("city", etNewCity.getText().toString());
            jsonObject1.put("state", spNewState.getSelectedItem().toString());
            jsonObject1.put("zip", etNewZip.getText().toString());
            jsonObject1.put("location", etNewLocation.getText().toString());
            jsonObject1.put("password", etNewpassword.getText().toString());
            jsonObject1.put("confirm_password", etNewconfirmpassword.getText().toString());
            jsonObject1.put("company_id", Constants.COMPANY_ID);
            // Sends the checkbox state as a JSON boolean, unlike existing_customer, which is the
            // string "no".
            jsonObject1.put("is_delivery_address", cbBillAddress.isChecked());
            jsonObject.put("existing_customer", "no");
            jsonObject.put("customer", jsonObject1);
        } catch (NumberParseException e) {
            Utils.showToast(context, "Please enter correct phone number");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Runs the checks in order, stops at the first failure with a toast and returns false, and
     * returns true when all pass. New customers need a name, an email or a phone, a well-formed
     * email if one is given, a phone of 12 or more trimmed characters if one is given, street,
     * city, a state beyond position 0, and zip. They also need a password of six or more
     * characters that equals its confirmation. When the delivery box is checked, the state must be
     * NJ or NY and a customer type beyond position 0 must be chosen.
     */
    public boolean validation() {
      if (customerType.equals("new")) {

            if (etNewName.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter Name");
                return false;
            }


             if (etNewEmail.getText().toString().trim().length() == 0 && etNewPhone.getText().toString().trim().length()==0) {
                Utils.showToast(context,"Please enter email/phone number");
                 return false;
             }

              if (etNewEmail.getText().toString().trim().length() > 0 && !Utils.isValidEmail(etNewEmail.getText().toString().trim())) {
                Utils.showToast(context,"Please enter correct email");
                 return false;
            }

              // Length counts everything typed after trimming, dashes included: "555-010-0199" is
              // 12 characters and passes, while "5550100199" is 10 and is rejected.
              if (etNewPhone.getText().toString().trim().length() > 0 && etNewPhone.getText().toString().trim().length()<12) {
                  Utils.showToast(context,"Please enter correct phone number");
                  return false;
              }


            if (etNewStreet.getText().toString().trim().length() == 0) {
                Utils.showToast(context,"Please enter Street");
                return false;
            }

            if (etNewCity.getText().toString().trim().length() == 0) {
                Utils.showToast(context,"Please enter City");
                return false;
            }

            if (spNewState.getSelectedItemPosition() == 0) {
                Utils.showToast(context,"Please select State");
                return false;
            }

            if (etNewZip.getText().toString().trim().length() == 0) {
                Utils.showToast(context,"Please enter Zip");
                return false;
            }

            if (etNewpassword.getText().toString().trim().length() == 0) {
                Utils.showToast(context,"Please enter password");
                return false;
            }
            // Counts the untrimmed text, so surrounding spaces count toward the six: "abc12" has 5
            // characters and is rejected, while "abc123" passes. Input made only of spaces was
            // already stopped by the trimmed check above.
            if (etNewpassword.length() <= 5) {
                Utils.showToast(context,"Password must be 6 or more character long");
                return false;
            }

            if (!etNewpassword.getText().toString().equals(etNewconfirmpassword.getText().toString())) {
                Utils.showToast(context,"Password does not match");
                return false;
            }

            // Checked again here because the state may have been changed after the box was ticked;
            // a state other than NJ or NY unchecks the box, shows the alert and blocks the submit.
            if(cbBillAddress.isChecked()){
                if(spNewState.getSelectedItem().toString().equalsIgnoreCase("NJ") || spNewState.getSelectedItem().toString().equalsIgnoreCase("NY")){

                }else{
                    cbBillAddress.setChecked(false);
                    showAlertDialog();
                    return false;
                }
            }

             if(cbBillAddress.isChecked()){
                 if(spCustTypeExt.getSelectedItemPosition() == 0){
                     Utils.showToast(context,"Please select customer type");
                     return false;
                 }
             }


        } else {

             // Existing customers only need the field to be non-empty after trimming; no email or
             // phone format check is made.
             if (etExistingEmail.getText().toString().trim().length() == 0 && TextUtils.isEmpty(etExistingEmail.getText().toString().trim())) {
                Utils.showToast(context,"Please enter email/phone number");
                 return false;
            }

   }
        return true;
  }

    /**
     * Toasts the server's "message", then branches on substrings of it, and the first match wins.
     * A code sent by email constructs a Verification with the top-level "email". A code sent by
     * email or phone reads the nested "cutsomer" object instead. A registered account constructs a
     * LoginDialog. An unknown existing customer flips the form to new-customer mode. Any other
     * message leaves the dialog open, and parse errors are only printed.
     */
    @Override
    public void onReceived(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String message = jsonObject.optString("message");
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            if (message.contains("Verification code has been sent")) {
                dismiss();
                String email = jsonObject.optString("email");
                Verification verification = new Verification(context, customerType, email);

            } else if (message.contains("Verification code is sent on email or phone number")) {
                dismiss();
                JSONObject cust_jsonObject = jsonObject.optJSONObject("cutsomer");
                String email = cust_jsonObject.optString("email");
                String phoneNumber = cust_jsonObject.optString("phone_number");
                // An empty or missing email makes the phone number the value passed to
                // Verification, since optString gives "" in both cases.
                email = email.length() > 0 ? email : phoneNumber;

                Verification verification = new Verification(context, customerType, email);
            }else if (message.contains("Your account has been successfully registered. Please login.")){
                dismiss();
                HomeFrag homeFrag = new HomeFrag();
                LoginDialog loginDialog = new LoginDialog(context);
            }else if(customerType.equals("existing") && message.contains("Email or Phone number does not exist. Please register as a New Customer")) {
                // Checking the radio fires radiobtngrp's listener, which shows the new-customer
                // layout and sets customerType to "new" while the dialog stays open.
                rbNewCustomer.setChecked(true);

            }
         } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by the checkbox listener and validation when the delivery state is not NJ or NY; the
     * text comes from R.string.state_valdation, and OK only closes the alert.
     */
    private void showAlertDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.state_valdation)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }
}
