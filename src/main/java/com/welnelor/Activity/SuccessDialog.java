/*
 * Shows a message with Exit and Add More buttons. Both buttons set DeliveryFrag.isExitZip to true,
 * dismiss the dialog, and report "exit" or "add_more" to the ISuccessDialog callback when one was
 * given. Exit also runs Utils.onBackPressed on the activity before dismissing.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.ISuccessDialog;

public class SuccessDialog extends Dialog {
    ISuccessDialog iSuccessDialog;
    protected Fragment fragment;
    private FragmentActivity activity;
    private String message;
    private TextView tvMessage;
    private Button btnExit, btnAddMore;

    public SuccessDialog(FragmentActivity activity, String message, ISuccessDialog iSuccessDialog,Fragment frag) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.iSuccessDialog = iSuccessDialog;
        this.fragment = frag;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.success_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
        tvMessage = (TextView) findViewById(R.id.tv_mmessage);

        btnExit = (Button) findViewById(R.id.btnExit);
        btnAddMore = (Button) findViewById(R.id.btnAddMore);
        // This later call is the one in effect, so the back key can close the dialog without
        // either callback running.
        this.setCancelable(true);
        tvMessage.setText(message);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryFrag.isExitZip = true;
                 // Exit handles the activity's back navigation first, then dismisses, and only
                 // then reports "exit".
                 Utils.onBackPressed(activity);
                  dismiss();
                // A null callback is allowed; the buttons still dismiss the dialog and set the
                // flag.
                if (iSuccessDialog != null)
                    iSuccessDialog.onSuccessCallback("exit");
            }
        });

        btnAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DeliveryFrag.isExitZip = true;
                if (iSuccessDialog != null)
                    iSuccessDialog.onSuccessCallback("add_more");
            }
        });

    }

}
