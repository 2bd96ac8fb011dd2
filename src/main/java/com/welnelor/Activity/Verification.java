/*
 * Checks the code sent after sign-up against the server. The constructor stores the customer type
 * and the typed email or phone, then show() runs onCreate, whose initView puts that email or phone
 * into the "sent to" text and wires the buttons. Verify refuses an empty code with a toast,
 * otherwise posts getJsonRequest's body to the verify endpoint through ServerRequest, with this
 * dialog as the callback. onReceived toasts the server's message and moves on to LoginDialog only
 * when the status is not "unprocessable_entity" and the message reports the account as verified.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;

import org.json.JSONObject;

/**
 * Dialog shown after sign-up: the customer enters the code that was sent by mail or text. A
 * verified account goes on to the login dialog.
 */
public class Verification extends Dialog implements IServerRequest {

    private Context context;
    private IServerRequest iServerRequest;
    /**
     * "existing" or "new", as in SignUpDialog.
     */
    private String customerType;
    /**
     * The email or phone number typed at sign-up; shown to the user and sent as the key that
     * identifies the account.
     */
    private String emailOrPhone;

    private EditText etCode;
    private Button btnVerify, btnCancel;
    private TextView tvSentTo;

    public Verification(Context context, String customerType, String emailOrPhone) {
        super(context);
        this.context = context;
        // Set before show() because onCreate, run by show(), reads emailOrPhone for the "sent to"
        // text.
        this.customerType = customerType;
        this.emailOrPhone = emailOrPhone;
        // Server replies come back to this dialog's onReceived.
        this.iServerRequest = this;
        // show() runs onCreate, so building the dialog displays it.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verification);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        tvSentTo = (TextView) findViewById(R.id.tv_verification_sent_to);
        etCode = (EditText) findViewById(R.id.et_verification_code);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnCancel = (Button) findViewById(R.id.btn_verification_cancel);

        tvSentTo.setText(context.getResources().getString(R.string.verification_sent_to, emailOrPhone));

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed first, so spaces alone count as no code and nothing is sent.
                if (etCode.getText().toString().trim().length() == 0) {
                    Utils.showToast(context, "Please enter verification code");
                } else {
                    new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/customers/verify", ServerType.ServerRequestType.POST,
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
     * Body {"customer":{email or phone_number, code, company_id}}. An existing customer signed up
     * with the "email" key whatever was typed; a new one under "phone_number" when no email was
     * given.
     */
    private JSONObject getJsonRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONObject customer = new JSONObject();
        try {
            if (customerType.equals("existing") || emailOrPhone.contains("@")) {
                customer.put("email", emailOrPhone);
            } else {
                customer.put("phone_number", emailOrPhone);
            }
            // Trimmed so stray spaces around the typed code are not sent.
            customer.put("code", etCode.getText().toString().trim());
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
            // optString gives "" for a missing status, so a reply without one passes the first
            // test; the success text is still required, and a reply holding it with status
            // unprocessable_entity keeps the dialog open.
            if (!jsonObject.optString("status").equals("unprocessable_entity")
                    && message.contains("Your account has been verified")) {
                dismiss();
                new LoginDialog(context);
            }
        } catch (Exception e) {
            // A reply that is not JSON is only logged, with no toast, and the dialog stays open.
            e.printStackTrace();
        }
    }
}
