/*
 * Shows one Customer's name, email, phone, account number and address in a titleless dialog with a
 * close button. The constructor stores the customer and then calls show(), which runs onCreate;
 * onCreate sets up the window and calls initView, which fills the text views from the stored
 * customer and wires the button to dismiss.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;

/**
 * Dialog with the logged-in customer's details. HomeActivity rebuilds it with the fresh customer
 * when the profile changes while it is showing.
 */
public class CustomerInfo extends Dialog {

    private Customer customer;

    public CustomerInfo(HomeActivity activity, Customer customer) {
        super(activity);
        // Assigned before show() because show() runs onCreate and initView reads this field;
        // swapping the two lines would leave every field empty.
        this.customer = customer;
        // show() runs onCreate, so building the dialog displays it.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs requestWindowFeature before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer_info);
        // The transparent background lets the layout's own shape show, and setLayout stretches the
        // window to the screen width while the height follows the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        TextView tvName = (TextView) findViewById(R.id.tv_info_name);
        TextView tvEmail = (TextView) findViewById(R.id.tv_info_email);
        TextView tvPhone = (TextView) findViewById(R.id.tv_info_phone);
        TextView tvAccount = (TextView) findViewById(R.id.tv_info_account);
        TextView tvAddress = (TextView) findViewById(R.id.tv_info_address);
        Button btnClose = (Button) findViewById(R.id.btn_info_close);

        // A logged-out customer (null) leaves the fields empty.
        if (customer != null) {
            tvName.setText(customer.getName());
            tvEmail.setText(customer.getEmail());
            tvPhone.setText(customer.getPhoneNumber());
            tvAccount.setText(customer.getAccountNumber());
            // The four parts are joined with ", ", e.g. "12 Main St", "Springfield", "IL", "62701"
            // gives "12 Main St, Springfield, IL, 62701"; a null part prints as "null" by string
            // concatenation.
            tvAddress.setText(customer.getStreet() + ", " + customer.getCity() + ", " + customer.getState() + ", " + customer.getZip());
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
