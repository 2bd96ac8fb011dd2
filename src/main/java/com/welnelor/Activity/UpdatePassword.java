/*
 * Finishes a password reset from a code and a new password typed twice. Update runs validation
 * and, only when it passes, posts getJsonRequest's body to the update_password endpoint through
 * ServerRequest, with this dialog as the callback. onReceived toasts the server's message and,
 * only when that text reports the update, dismisses and opens LoginDialog; any other reply leaves
 * the dialog open for another try. The email is not passed in but read from shared preferences
 * when the body is built.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;

import org.json.JSONObject;

/**
 * Dialog opened by Forgotpassword after a reset code was sent: it posts the code with the new
 * password for the email stored as gcm_pref "email_id", then opens the login dialog.
 */
public class UpdatePassword extends Dialog implements IServerRequest {

    private Context context;
    /**
     * Points at this dialog and is handed to ServerRequest, so the server's reply arrives in
     * onReceived.
     */
    private IServerRequest iServerRequest;

    private EditText etCode, etPassword, etConfirmPassword;
    private Button btnUpdate, btnCancel;

    public UpdatePassword(Context context) {
        super(context);
        this.context = context;
        this.iServerRequest = this;
        // show() runs onCreate, so building the dialog displays it.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_password);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        etCode = (EditText) findViewById(R.id.et_reset_code);
        etPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_new_password);
        btnUpdate = (Button) findViewById(R.id.btn_update_password);
        btnCancel = (Button) findViewById(R.id.btn_update_password_cancel);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation()) {
                    // getJsonRequest is called at click time, so the body holds what the fields
                    // contain at that moment.
                    new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/customers/update_password", ServerType.ServerRequestType.POST,
                            getJsonRequest(), iServerRequest, true).execute();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with one toast; the password rules are
     * those of SignUpDialog.
     */
    private boolean validation() {
        if (etCode.getText().toString().trim().length() == 0) {
            Utils.showToast(context, "Please enter verification code");
            return false;
        }
        // The trimmed check rejects a password of spaces only before the length rule runs.
        if (etPassword.getText().toString().trim().length() == 0) {
            Utils.showToast(context, "Please enter password");
            return false;
        }
        // length() counts the untrimmed text, spaces included: "abcde" (5) is refused and "abcdef"
        // (6) passes.
        if (etPassword.length() <= 5) {
            Utils.showToast(context, "Password must be 6 or more character long");
            return false;
        }
        // Compared exactly and untrimmed, so a case difference or a trailing space counts as a
        // mismatch.
        if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            Utils.showToast(context, "Password does not match");
            return false;
        }
        return true;
    }

    /**
     * Body {"customer":{email, code, password, password_confirmation, company_id}}.
     */
    private JSONObject getJsonRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONObject customer = new JSONObject();
        try {
            SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            // The email has to be stored under email_id in gcm_pref beforehand; this dialog only
            // reads it.
            customer.put("email", preferences.getString("email_id", ""));
            customer.put("code", etCode.getText().toString().trim());
            // Both passwords go untrimmed, as validation compared them, while the code is trimmed.
            customer.put("password", etPassword.getText().toString());
            customer.put("password_confirmation", etConfirmPassword.getText().toString());
            customer.put("company_id", Constants.COMPANY_ID);
            jsonObject.put("customer", customer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onReceived(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.optString("message");
            Utils.showToast(context, message);
            // Success is recognised by text in the message, not by a status field; a reply without
            // that text leaves the dialog open after its toast.
            if (message.contains("Your password has been updated")) {
                dismiss();
                new LoginDialog(context);
            }
        } catch (Exception e) {
            // A reply that is not JSON is only logged, with no toast, and the dialog stays open.
            e.printStackTrace();
        }
    }
}
