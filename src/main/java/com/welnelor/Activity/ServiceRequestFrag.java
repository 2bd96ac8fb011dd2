/*
 * Shows a service-request form, prefilled from the stored customer, and posts it to the server. An
 * address picked in the address dialog arrives through onAddressSelect, which both fills the
 * address field and records the Address whose id is sent. The submit button first needs that
 * recorded address, then runs checkValidations, which either marks the first bad field or builds a
 * ServiceRequest for callsubmitApi. The POST reports back to onReceived on this same fragment,
 * which shows any "message" from a JSON object reply as a toast.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.ServiceRequest;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceRequestFrag extends Fragment implements AddressDialog.iAddressDialog, View.OnClickListener, IServerRequest {
    /**
     * Set only by onAddressSelect and null until the dialog yields a stored address; submit is
     * refused while it is null, even if etAddress holds typed text.
     */
    private Address addresss;
    private EditText etAddress, etIssue, etPhone, etEmail;
    private Button btn_contact_submit;
    private ServiceRequest serviceRequestObj;
    private CustomerDao customerDao;
    private Customer customer;
    private IServerRequest iServerRequest;
    private boolean deletingBackward, deletingHyphen, isFormatting;
    private int hyphenStart;


    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the home activity each time it resumes and records 4 in the
        // shared CURRENT_FRAGMENT value.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_request, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.service_request));
        // Kept so callsubmitApi can hand this fragment to ServerRequest as the object that
        // receives the response in onReceived.
        iServerRequest = this;
        init(view);
        // Passes this fragment, which implements the dialog's callback interface, so a chosen
        // address comes back through onAddressSelect.
        AddressDialog dialog = new AddressDialog(getActivity(), this);
        return view;
    }

    private void init(View view) {
        customerDao = new CustomerDao(getActivity());
        customer = customerDao.getCustomer();
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        btn_contact_submit = (Button) view.findViewById(R.id.btn_contact_submit);
        etIssue = (EditText) view.findViewById(R.id.etIssue);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etEmail = (EditText) view.findViewById(R.id.etEmail);

        btn_contact_submit.setOnClickListener(this);
        // With no stored customer the email field is set to an empty string, so validation will
        // flag it until the user fills it.
        etEmail.setText(customer != null ? customer.getEmail() : "");

        Utils.setWatcher(etPhone);
        // The stored phone is copied only when non-empty, so the field keeps whatever it already
        // shows otherwise.
        if (customer != null) {
            if (!TextUtils.isEmpty(customer.getPhoneNumber())) {
                etPhone.setText(customer.getPhoneNumber());
            }
        }
    }

    @Override
    public void onAddressSelect(int addressId) {
        // The id is looked up again in the address store; an unknown id yields null, which leaves
        // both the field and the recorded address unchanged.
        addresss = new AddressDao(getActivity()).getAddressFromId(addressId);
        if (addresss != null) {
            // For example street "12 Main St", city "Austin", state "TX", zip "73301" become "12
            // Main St, Austin, TX, 73301".
            etAddress.setText(addresss.getStreet() + ", " + addresss.getCity() + ", " + addresss.getState() + ", " + addresss.getZip());
        }
    }

    @Override
    public void finishServiceFragment(String action) {
        // The match ignores case, so "finish" or "FINISH" pops the top back-stack entry; any other
        // action does nothing.
        if (action.equalsIgnoreCase("finish")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btn_contact_submit.getId()) {
            // The address check comes before field validation because the request needs the
            // selected address's id, not just the text.
            if (addresss == null) {
                Utils.showAlert(getActivity(), getString(R.string.this_service_request_address_is_not_available));
            } else {
                checkValidations();
            }
        }
    }

    private void checkValidations() {
        if (etAddress.getText().toString().equalsIgnoreCase("") || etIssue.getText().toString().equalsIgnoreCase("") || etPhone.getText().toString().equalsIgnoreCase("") || etEmail.getText().toString().equalsIgnoreCase("") ||
                !isValidMobile(etPhone.getText().toString().trim()) || !isValidEmail(etEmail.getText().toString().trim())) {
            // Only the first failing field in this order gets an error: empty address, empty
            // phone, empty email, bad phone format, bad email format.
            if (etAddress.getText().toString().equals("")) {
                etAddress.setError(getString(R.string.address_validation));
            } else if (etPhone.getText().toString().equals("")) {
                etPhone.setError(getString(R.string.phone_number_required));
            } else if (etEmail.getText().toString().equals("")) {
                etEmail.setError(getString(R.string.answer_required));
            } else if (!isValidMobile(etPhone.getText().toString().trim())) {
                etPhone.setError(getString(R.string.valid_phone_number_required));
            } else if (!isValidEmail(etEmail.getText().toString().trim())) {
                etEmail.setError(getString(R.string.valid_email_required));
            }
        } else {
            // The address id comes from the selected Address while every text value is trimmed, so
            // the sent address text can differ from the chosen record if the user edited it.
            callsubmitApi(new ServiceRequest(addresss.getId(), etAddress.getText().toString().trim(), etIssue.getText().toString().trim(), etEmail.getText().toString().trim(), etPhone.getText().toString().trim()));
        }
    }

    private boolean isValidMobile(String phone) {
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void callsubmitApi(ServiceRequest serviceRequestObj) {
        // Keeps the request on the fragment before the POST is built from it.
        this.serviceRequestObj = serviceRequestObj;
        // The endpoint is the shared domain URL with the service-request path appended, and
        // CreateRequest turns the request into the POST body.
        ServerRequest objServerRequest = new ServerRequest(getActivity(), Constants.DOMAIN_URL + "api/v1/service_requests", ServerType.ServerRequestType.POST, CreateRequest.getRequestForServiceRequest(getActivity(), serviceRequestObj), iServerRequest, true);
        objServerRequest.execute();
    }

    @Override
    public void onReceived(String str) {
        try {
            // A null or empty reply is ignored without a toast.
            if (str != null && !str.equalsIgnoreCase("")) {
                // Reading the first value checks that the reply is a JSON object; an array or bare
                // value is skipped, so the second parse below only runs on an object.
                Object json = (new JSONTokener(str)).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.has("message")) {
                        Utils.showToast(getActivity(), jsonObject.optString("message"));
                    }
                }
            }

        } catch (JSONException e) {
            // Malformed JSON ends up here and is only logged, so the user sees no message.
            Log.e("ExceptionContact", "==>" + e.getMessage());
        }
    }
}
