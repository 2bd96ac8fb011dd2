/*
 * Shows a no-title, non-cancelable dialog that fills street, city, state and zip from the stored
 * customer and sends the edited address to the server as a PUT. The constructor calls show(),
 * which runs onCreate and initView, so a caller only has to construct it. Save is refused while
 * the spinner is on its placeholder. The dialog is its own server callback: onReceived dismisses
 * it, saves the returned address through CustomerDao, and hands a comma-joined address to the
 * caller's IBillingAddress.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditBillingAddressDialog extends Dialog implements View.OnClickListener,IServerRequest{

    private Context context;
    private Spinner spState;
    private EditText etStreet;
    private EditText etCity;
    private AutoCompleteTextView etZip;
    private Button btnSave;
    private Button btnCancel;
    private ArrayList<String> list;
    private IBillingAddress iBillingAddress;
    /**
     * Set to this in the constructor, so ServerRequest results come back to onReceived.
     */
    private IServerRequest iServerRequest;
    /**
     * Read once in initView from CustomerDao; when it is null the fields start empty.
     */
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_billing_address);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside taps don't close it, so it only closes through Cancel or a server
        // reply.
        setCancelable(false);
        initView();
    }



    public EditBillingAddressDialog(Context context,IBillingAddress iBillingAddress) {
        super(context);
        this.context = context;
        this.iBillingAddress=iBillingAddress;
        this.iServerRequest=this;
        // Dialog.show() creates the dialog right here, which runs onCreate and initView, so
        // context must be assigned before this call.
        show();
    }

    private void initView() {
        etStreet = (EditText) findViewById(R.id.et_billing_Street);
        etCity = (EditText) findViewById(R.id.et_billing_city);
        spState = (Spinner) findViewById(R.id.sp_billing_state);
        etZip = (AutoCompleteTextView) findViewById(R.id.et_billing_zip);
        btnSave = (Button) findViewById(R.id.btn_billing_save);
        btnCancel = (Button) findViewById(R.id.btn_billing_cancel);

        customer = new CustomerDao(context).getCustomer();
        list = new ArrayList<>();
        // Position 0 is the placeholder that onClick rejects, so the real states sit at indexes 1
        // and 2; for example a stored "NJ" selects index 2.
        list.add("Select State");
        list.add("NY");
        list.add("NJ");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_view, list);
        spState.setAdapter(adapter);

        if (customer != null) {
            etStreet.setText(customer.getStreet().trim());
            etCity.setText(customer.getCity().trim());
            // The stored state must equal a list entry after trimming; any other shows the
            // placeholder.
            spState.setSelection(Math.max(0, list.indexOf(customer.getState().trim())));
            etZip.setText(customer.getZip().trim());
        }

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == btnSave.getId()) {
            // Position 0 is the "Select State" placeholder.
            if (spState.getSelectedItemPosition() == 0) {
                Utils.showToast(context, "Please Select State");
                return;
            }
            // The path ends with the stored customer's id, so the PUT updates that record.
            String url = Constants.DOMAIN_URL + "api/v1/customers/" + customer.getId();
            new ServerRequest(context, url, ServerType.ServerRequestType.PUT,
                    getJsonRequestEditAddress(), iServerRequest,true).execute();

        } else if (view.getId() == btnCancel.getId()) {
            dismiss();
        }

    }

    private JSONObject getJsonRequestEditAddress() {
        try {
            // device_id is read from the GCM_PREF store and is sent as "" when it was never saved.
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObjRequest = new JSONObject();
            // Body shape: {"device_id", "company_id", "customer": {"street", "city", "state",
            // "zip"}}, each address field trimmed.
            JSONObject jsonobjCustomer = new JSONObject();
            try {


                jsonobjCustomer.put("street", etStreet.getText().toString().trim());
                jsonobjCustomer.put("city", etCity.getText().toString().trim());
                // The selected item is the list string itself, for example "NY".
                jsonobjCustomer.put("state", spState.getSelectedItem().toString().trim());
                jsonobjCustomer.put("zip", etZip.getText().toString().trim());


                jsonObjRequest.put("device_id", sharedPreferences.getString(Constants.DEVICE_ID, ""));
                jsonObjRequest.put("company_id", Constants.COMPANY_ID);
                jsonObjRequest.put("customer", jsonobjCustomer);


                return jsonObjRequest;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onReceived(String response) {
        try {
            dismiss();
            // A reply without a "customer" key still closes the dialog, but nothing is saved and
            // the callback is not called.
            JSONObject jsonObject=new JSONObject(response);
            if (jsonObject.has("customer")){
                JSONObject jsonObjCustomer=jsonObject.optJSONObject("customer");
                String street ="",city ="",state ="",zip ="";
                // Each non-empty part but zip gets a trailing comma and empty parts drop out, so
                // "1 Main St", "Albany", "NY", "12207" join to "1 Main St,Albany,NY,12207", and an
                // empty city gives "1 Main St,NY,12207".
                if ((!TextUtils.isEmpty(jsonObjCustomer.optString("street"))))
                    street=jsonObjCustomer.optString("street")+",";

                if ((!TextUtils.isEmpty(jsonObjCustomer.optString("city"))))
                    city= jsonObjCustomer.optString("city")+",";

                if ((!TextUtils.isEmpty(jsonObjCustomer.optString("state"))))
                    state=jsonObjCustomer.optString("state")+",";

                if ((!TextUtils.isEmpty(jsonObjCustomer.optString("zip"))))
                    zip=jsonObjCustomer.optString("zip");


                String completeAddress=street+city+state+zip;

                CustomerDao customerDao = new CustomerDao(context);
                // replace(",","") removes the separator added above, and also any comma inside the
                // server's own value, so "Apt 4, Unit B" is stored as "Apt 4 Unit B".
                customerDao.updateBillingAddress(customer.getId(),
                        street.replace(",",""),
                        city.replace(",",""), state.replace(",",""), zip.replace(",",""));

                iBillingAddress.onEditAddress(completeAddress.trim());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Implemented by whoever opens the dialog; it receives the joined address only after a reply
     * that carries a customer object.
     */
    public interface IBillingAddress{
        public void onEditAddress(String billingAdd);
    }


}
