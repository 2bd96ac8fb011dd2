/*
 * Contact screen that shows the stored company's name, address and map location, and lets the user
 * send a question to the server. Questions come from SharedPreferences in two lists, one for
 * existing customers and one for new ones. The radio group picks which list fills the spinner and
 * sets the existingCustomer flag. The submit button runs checkValidations, which builds a
 * ContactDetail from the spinner choice, answer, email and phone and posts it through
 * ServerRequest. The reply comes back to onReceived, which toasts any "message" field. Email and
 * phone start filled from the stored customer when one exists.
 */
package com.welnelor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Company;
import com.welnelor.Model.ContactDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.ServerRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactUsFrag extends Fragment implements OnMapReadyCallback,View.OnClickListener,IServerRequest{

    private TextView tvAddress,tvName;
    private IServerRequest iServerRequest;
    private LinearLayout llEmail;
    private EditText etPhone,etAnswer,etEmail;
    Company company;
    private CompanyDao comDao;
    private Customer customer;
    private CustomerDao customerDao;
    private GoogleMap map;
    private ContactDetail contactDetailObj;
    private Spinner spinnerQuestions;
    private Button btn_contact_submit;
    private String selectedItem;
    private RadioGroup radiogrp;
    private RadioButton existing_cust,new_cust;
    /**
     * Compared case-insensitively in changeSpinnerQuestions; only "existing" selects the
     * existing-customer list, and any other value selects the new-customer list.
     */
    private String customerType="existing";
    /**
     * Filled by addQuestions in stored order; either list may hold null entries when a numbered
     * key is missing.
     */
    private ArrayList<String> existingCustomerQuesList,newCustomerQuesList;
    /**
     * Sent in ContactDetail; the radio listener keeps it in step with customerType.
     */
    private boolean existingCustomer=true;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, registers this fragment with HomeActivity and records 5 as the current
        // fragment in Constants.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT=5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitle.setText(getResources().getString(R.string.contact_us));

        // Passed to ServerRequest as its callback, so replies reach onReceived here.
        iServerRequest=ContactUsFrag.this;
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        // addQuestions must run before initView, which builds the first spinner adapter from
        // existingCustomerQuesList; comDao must exist before initView reads the company from it.
        addQuestions();
        comDao = new CompanyDao(getActivity());
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initView(View view){
        customerDao=new CustomerDao(getActivity());
        // Either value may be null when nothing is stored; the uses in this method check for that,
        // and onMapReady falls back when the company is missing.
        company = comDao.getCompanyDetails();
        customer=customerDao.getCustomer();
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvName = (TextView) view.findViewById(R.id.tv_company_name);
        llEmail = (LinearLayout) view.findViewById(R.id.ll_email);
        radiogrp = (RadioGroup) view.findViewById(R.id.radiogrp);
        existing_cust = (RadioButton) view.findViewById(R.id.existing_cust);
        new_cust = (RadioButton) view.findViewById(R.id.new_cust);
        spinnerQuestions = (Spinner) view.findViewById(R.id.spinnerQuestions);
        etAnswer = (EditText) view.findViewById(R.id.etAnswer);
        etEmail = (EditText) view.findViewById(R.id.etEmail);

        btn_contact_submit = (Button) view.findViewById(R.id.btn_contact_submit);
        btn_contact_submit.setOnClickListener(this);

        etEmail.setText(customer!=null ? customer.getEmail():"");
        if (company != null) {
            tvName.setText(company.getName());
            // Each part is trimmed or replaced by an empty string, but the separators always stay:
            // street "1 Main St", no city and state "TX" give "1 Main St, , TX".
            String strAdd = !TextUtils.isEmpty(company.getStreetAddress()) ? company.getStreetAddress().toString().trim() : "";
            String strCity = !TextUtils.isEmpty(company.getCity()) ? company.getCity().toString().trim() : "";
            String strState = !TextUtils.isEmpty(company.getState()) ? company.getState().toString().trim() : "";
            tvAddress.setText(strAdd + ", " + strCity + ", " + strState);
        }
        // A new map fragment replaces whatever the map container holds each time the view is
        // built; getMapAsync calls onMapReady once the map can be used.
        SupportMapFragment supportMapFragmentCompanySites = new SupportMapFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.map, supportMapFragmentCompanySites).commit();

        supportMapFragmentCompanySites.getMapAsync(this);

        llEmail.setOnClickListener(this);
        etEmail.setText(customer!=null ? customer.getEmail():"");
        Utils.setWatcher(etPhone);

        if(customer!=null && !TextUtils.isEmpty(customer.getPhoneNumber())){
            etPhone.setText(customer.getPhoneNumber());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, existingCustomerQuesList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestions.setAdapter(dataAdapter);
        // selectedItem is the question sent on submit; it follows the spinner's current selection,
        // including the item the spinner selects after an adapter is set.
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedItem=adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedItem=adapterView.getItemAtPosition(0).toString();
            }
        });

        // Each branch sets customerType before calling changeSpinnerQuestions, which reads it to
        // pick the list.
        radiogrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.existing_cust:
                        customerType="existing";
                        existingCustomer=true;
                        changeSpinnerQuestions();
                        break;
                    case R.id.new_cust:
                        customerType="new";
                        existingCustomer=false;
                        changeSpinnerQuestions();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Builds a new adapter on each call instead of changing the list, so the spinner restarts at
     * the first item of the chosen list.
     */
    private void changeSpinnerQuestions(){
        if(customerType.equalsIgnoreCase("existing")) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, existingCustomerQuesList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerQuestions.setAdapter(dataAdapter);
        }else{
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, newCustomerQuesList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerQuestions.setAdapter(dataAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the company's latitude and longitude as decimal strings; a null company or a string
     * that Double.parseDouble rejects throws, and the catch then shows the map centred on 0,0.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            // Create a LatLng object for a specific location.
            LatLng latLng = new LatLng(Double.parseDouble(company.getLatititue()),
                    Double.parseDouble(company.getLongitude()));
            // The marker title joins the name, then a line break, then street, city and state
            // separated by commas with no spaces.
            map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(company.getName() + "\n" + company.getStreetAddress()
                            + "," + company.getCity() + "," + company.getState()));

            map.getUiSettings().isZoomControlsEnabled();

            // For zooming automatically to the location of the marker
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback position used whenever the company's location can't be read; zoom 12 is
            // applied here as in the main path.
            LatLng latLng =new LatLng(Double.parseDouble("0.0"),
                    Double.parseDouble("0.0"));
            // No company stored: the map shows with no marker
            if (company != null)
            map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(company.getName() + "\n" + company.getStreetAddress()
                            + "," + company.getCity() + "," + company.getState()));

            map.getUiSettings().isZoomControlsEnabled();

            // For zooming automatically to the location of the marker
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }

    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id; initView registers llEmail and the submit button with
        // this listener.
        if(v.getId()==etPhone.getId()){
            Intent i=new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:"+ etPhone.getText().toString()));
            startActivity(i);
        }else if(v.getId()==llEmail.getId()){
            // Opens a mailto chooser addressed to the company email, or to an empty address when
            // no company is stored.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+(company != null ? company.getEmail() : "")));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Customer Request");
            startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
        }else if(v.getId()==btn_contact_submit.getId()){
            checkValidations();
        }
    }

    private void checkValidations(){
        // Sends only when the answer, phone and email are non-empty and the phone and email match
        // their patterns. Otherwise one error is set, on the first failing check in this order:
        // email empty, phone empty, answer empty, phone invalid, email invalid.
        if (!etAnswer.getText().toString().equalsIgnoreCase("") &&
                !etPhone.getText().toString().equalsIgnoreCase("") &&
                !etEmail.getText().toString().equalsIgnoreCase("") &&
                isValidMobile(etPhone.getText().toString().trim())&&
                isValidEmail(etEmail.getText().toString().trim())) {
            ContactDetail contactDetail=new ContactDetail(selectedItem,etAnswer.getText().toString().trim(),
                    etEmail.getText().toString().trim(),etPhone.getText().toString().trim(),existingCustomer);
            callsubmitApi(contactDetail);
        }else if(etEmail.getText().toString().equals("")) {
            etEmail.setError(getString(R.string.email_required));
        }else if(etPhone.getText().toString().equals("")) {
            etPhone.setError(getString(R.string.phone_number_required));
        }else if(etAnswer.getText().toString().equals("")) {
            etAnswer.setError(getString(R.string.answer_required));
        }else if(!isValidMobile(etPhone.getText().toString().trim())){
            etPhone.setError(getString(R.string.valid_phone_number_required));
        }else if(!isValidEmail(etEmail.getText().toString().trim())){
            etEmail.setError(getString(R.string.valid_email_required));
        }
    }

    private boolean isValidMobile(String phone) {
        // Rejects empty input first, then requires the whole string to match the platform's
        // Patterns.PHONE.
        return !TextUtils.isEmpty(phone) && android.util.Patterns.PHONE.matcher(phone).matches();
    }

    public boolean isValidEmail(String target) {
        // Rejects empty input first, then requires a whole-string match against
        // Patterns.EMAIL_ADDRESS.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS
                .matcher(target).matches();
    }

    private void callsubmitApi(ContactDetail contactDetail) {
        // Kept in a field as well as passed to the builder of the request body.
        contactDetailObj = contactDetail;
        ServerRequest request = new ServerRequest(getActivity(),
                Constants.DOMAIN_URL + "api/v1/contact_details", ServerType.ServerRequestType.POST,
                CreateRequest.getRequestForContacts(getActivity(),
                        contactDetailObj), iServerRequest, true);
        // Posts to DOMAIN_URL plus api/v1/contact_details; the reply arrives in onReceived through
        // iServerRequest.
        request.execute();
    }

    @Override
    public void onReceived(String result) {
        try {
            if (result != null && !result.equalsIgnoreCase("")) {
                // nextValue reads only the top-level value, so a reply that is an array or a plain
                // string is ignored instead of failing in the JSONObject constructor.
                Object jsonRes=new JSONTokener(result).nextValue();

                if(jsonRes instanceof JSONObject){
                    JSONObject jsonObject=new JSONObject(result);
                    // Only a "message" field is shown; a reply without one gives the user no
                    // feedback.
                    if (jsonObject.has("message")) {
                        String message=jsonObject.optString("message");
                        Utils.showToast(getActivity(), message);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the screen is left as it was.
            Log.e("ExceptionContact", "==>" + e.getMessage());
        }
    }

    /**
     * Reads each list as a count plus numbered keys: a stored existingCustQuestion of 2 loads
     * existingCustQuestion_0 and existingCustQuestion_1, and a missing count reads as 0 and leaves
     * the list empty.
     */
    private void addQuestions(){
        existingCustomerQuesList = new ArrayList<>();
        newCustomerQuesList = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();

        int numExistingQues = sPerfs.getInt("existingCustQuestion", 0);
        int numNewQues = sPerfs.getInt("newCustQuestion", 0);

        for (int i = 0; i < numExistingQues; i++) {
            // A missing numbered key adds null, which keeps the list length equal to the stored
            // count.
            existingCustomerQuesList.add(sPerfs.getString("existingCustQuestion_" + i, null));
        }
        for (int i = 0; i <  numNewQues; i++) {
            newCustomerQuesList.add(sPerfs.getString("newCustQuestion_" + i, null));
        }
    }
}
