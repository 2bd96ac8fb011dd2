/*
 * Dialog without a title that takes an email or phone number and POSTs it, together with the
 * company id, to the reset_password endpoint; the dialog is its own server callback. If the reply
 * has an "email", it is saved in GCM_PREF under "email_id", this dialog closes and UpdatePassword
 * is created. The reply's "message" is toasted whenever the reply parses. The sign-up link creates
 * a LoginDialog and closes this one, and the constructor calls show(), so constructing it is
 * enough.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Forgotpassword extends Dialog implements IServerRequest {

    private Context context;
    private Fragment fragment;
    private IServerRequest IserverRequest;

    private EditText et_email_forgotpassword;
    private Button btn_reset_password;
    private TextView tv_sign_up;


    String email_id;

    public Forgotpassword(Context context) {
        super(context);
        this.context = context;
        this.IserverRequest = this;
        // show() creates the dialog immediately and runs onCreate, so context has to be set first.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgotpassword);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initview();
    }

    private void initview() {
        tv_sign_up = (TextView) findViewById(R.id.tv_sign_up);
        et_email_forgotpassword = (EditText) findViewById(R.id.et_email_forgotpassword);
        btn_reset_password = (Button) findViewById(R.id.btn_reset_password);

        btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only blank input is rejected; the check trims, but the text is sent untrimmed.
                if (et_email_forgotpassword.getText().toString().trim().length() == 0) {
                    Utils.showToast(context, "Please enter email/phone number");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The input goes under the "email" key whether it is an email or a phone
                        // number.
                        jsonObject.put("email", et_email_forgotpassword.getText().toString());
                        jsonObject.put("company_id", Constants.COMPANY_ID);
                        Log.e("jsonObject","jsonObject==="+jsonObject);

                        jsonObject.get("email");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/customers/reset_password", ServerType.ServerRequestType.POST, jsonObject, IserverRequest, true).execute();
                }
            }
        });


        tv_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginDialog(context);
                dismiss();
            }
        });
    }

    @Override
    public void onReceived(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Only a reply carrying "email" counts as success; commit() writes the preference
            // synchronously before UpdatePassword is created.
            if (jsonObject.has("email")) {
                email_id = jsonObject.getString("email");
                Log.e("email_id","email_id====="+email_id);
                SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("email_id", email_id);
                editor.commit();
                dismiss();
                new UpdatePassword(context);
            }
            // Runs for success and failure alike; optString gives "" when "message" is missing.
            Utils.showToast(context, jsonObject.optString("message"));
        } catch (Exception e) {
            // A reply that isn't valid JSON is only logged and the dialog stays open.
            e.printStackTrace();
        }
    }
}
