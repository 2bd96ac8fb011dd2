/*
 * Lets the user edit name, email, phone, street address, city, state and zip, kept in
 * SharedPrefQuotation. onCreate inflates the layout, binds the fields, creates the preference
 * store and then fills the fields from it; init must run before getSavedInfo, which writes into
 * the bound fields. Save runs validationSuccess and, only if it passes, writes every field trimmed
 * and closes the screen, while Back closes it without writing.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.SharedPrefQuotation;

public class Settings extends AppCompatActivity implements View.OnClickListener {
    private Button btnBack, btnSave;
    private EditText etName, etEmail, etPhone, etAddress, etCity, etState, etZipCode;
    private SharedPrefQuotation sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setHeaderAction();
        init();
        // Created before getSavedInfo, which reads every value from this store.
        sharedPref = new SharedPrefQuotation(this);
        getSavedInfo();

    }

    private void init() {
        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAddress = (EditText) findViewById(R.id.et_address);
        etCity = (EditText) findViewById(R.id.et_city);
        etZipCode = (EditText) findViewById(R.id.et_zip);
        etState = (EditText) findViewById(R.id.et_state);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnBack = (Button) findViewById(R.id.btn_back);

        // setFilters replaces the field's whole filter array, so these four fields end up with
        // only the all-caps filter and their input is upper-cased as typed.
        etName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etAddress.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etCity.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etState.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back leaves without saving; Save stores the details once they pass the checks.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_save && validationSuccess()) {
            saveInfoInPref();
            // The screen closes only after a successful save, so a failed check keeps the user
            // here with the typed values intact.
            finish();
        }
    }

    private void getSavedInfo() {
        // Each field is set to the stored value, so whatever the store returns for a missing entry
        // is what the user sees.
        etName.setText(sharedPref.getNAME());
        etEmail.setText(sharedPref.getEMAIL());
        etPhone.setText(sharedPref.getPHONE());
        etAddress.setText(sharedPref.getADDRESS());
        etCity.setText(sharedPref.getCITY());
        etState.setText(sharedPref.getSTATE());
        etZipCode.setText(sharedPref.getZip());
    }

    private void saveInfoInPref() {
        // Values are trimmed before saving, so "  Jane " is stored as "Jane".
        sharedPref.setName(etName.getText().toString().trim());
        sharedPref.setEmail(etEmail.getText().toString().trim());
        sharedPref.setPhone(etPhone.getText().toString().trim());
        sharedPref.setAddress(etAddress.getText().toString().trim());
        sharedPref.setCity(etCity.getText().toString().trim());
        sharedPref.setState(etState.getText().toString().trim());
        sharedPref.setZip(etZipCode.getText().toString().trim());

    }

    private boolean validationSuccess() {
        // Stays false unless every required field is filled; state and zip are never checked.
        boolean isValid = false;
        // Fields are tested in order name, email, phone, address, city, and only the first empty
        // one gets a toast.
        if (etName.getText().toString().length() == 0) {
            Utils.showToast(this, "Please enter Name");
        } else if (etEmail.getText().toString().length() == 0) {
            Utils.showToast(this, "Please enter Email");
        } else if (etPhone.getText().toString().length() == 0) {
            Utils.showToast(this, "Please enter Phone number");
        } else if (etAddress.getText().toString().length() == 0) {
            Utils.showToast(this, "Please enter street address");
        } else if (etCity.getText().toString().length() == 0) {
            Utils.showToast(this, "Please enter city");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void setHeaderAction() {
    }
}
