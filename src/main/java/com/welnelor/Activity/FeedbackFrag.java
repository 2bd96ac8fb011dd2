/*
 * Fragment with a feedback form (email, message, star rating) that stores each submission locally
 * through FeedbackDao. The email is filled from delivery prefs, else quotation prefs, and is then
 * replaced by the stored customer's email when there is one. Submit validates, shows a progress
 * dialog, and builds a negative id and a UTC timestamp. Three seconds later it inserts a Feedback
 * row, shows SuccessDialog and clears the message and rating. onResume registers the fragment with
 * HomeActivity and sets CURRENT_FRAGMENT, and onDestroyView dismisses a pending progress dialog.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FeedbackDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Feedback;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.SharedPrefQuotation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedbackFrag extends Fragment {


    private EditText etEmail;
    private EditText etMessage;
    private Button btnSubmitFeedBack;
    private Customer customer;
    private SuccessDialog successDialog;
    private ProgressDialog progDialog;
    FeedbackDao feedbackDao;
    private RatingBar ratingBar;

    /**
     * Holds the latest submit's timestamp and is read by the delayed runnable when it runs, so a
     * second submit within 3 seconds makes both rows carry the newer value.
     */
    String DateTimeS = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.feedback_frag,
                container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.feedback));

        // Created in onCreateView, so both are built again each time the view is recreated.
        feedbackDao = new FeedbackDao(getActivity());
        customer = new CustomerDao(getActivity()).getCustomer();
        initView(rootView);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // feedback screen
        Constants.CURRENT_FRAGMENT = 6;
    }

    private void initView(View rootView) {
        etEmail = (EditText) rootView.findViewById(R.id.et_email_feed);
        etMessage = (EditText) rootView.findViewById(R.id.et_message_feed);
        btnSubmitFeedBack = (Button) rootView.findViewById(R.id.btn_feedback_submit);

        ratingBar = (RatingBar) rootView.findViewById(R.id.rt_feedback_rate);

        try {

            // In a RatingBar's layer drawable, layer 0 is the empty-star background and layers 1
            // and 2 are the partial and filled stars. If the cast or an index fails, the error is
            // only printed and the default colors stay.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFFF00"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#FFFF00"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        }catch (Exception e){
            e.printStackTrace();
        }



        SharedPrefDelivery pref=new SharedPrefDelivery(getActivity());
        SharedPrefQuotation quotation=new SharedPrefQuotation(getActivity());

        // The delivery email takes precedence and the quotation email is only a fallback.
        if (pref.getUSER_EMAIL().length()>0){
                etEmail.setText(pref.getUSER_EMAIL());
        }else{
            if (quotation.getEMAIL().length()>0){
                etEmail.setText(quotation.getEMAIL());
            }
        }

        btnSubmitFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {


                    progDialog = new ProgressDialog(getActivity());
                    progDialog.setMessage("Please wait...");
                    progDialog.setCancelable(true);
                    progDialog.show();


                    // Casting the millisecond time to int keeps its low 32 bits, so the sign is
                    // arbitrary; a positive value is negated. For example, 1,500,000,000 becomes
                    // -1,500,000,000, and zero stays zero.
                    int number = (int) new Date().getTime();

                    if (number > 0)
                        number = number * -1;

                    final int time=number;

                    // sdf adds the zone name and a second year after the literal 'Z'; formatter
                    // has the same pattern without them, so its parse reads the prefix and ignores
                    // the tail. SSSSSS prints milliseconds padded to six digits, for example 45 ms
                    // as "000045".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy", Locale.US);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);



                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    DateTimeS = sdf.format(new Date());

                    Date mParsedDate = null;
                    try {
                        mParsedDate = formatter.parse(DateTimeS);
                        Log.i(getClass().getName(), "formatted Date -->>" + DateTimeS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    // formatter uses the default zone for both parse and format, so the UTC text
                    // comes back unchanged. If parsing failed, the fallback formats the current
                    // time in the device's zone rather than UTC.
                    DateTimeS = formatter.format((mParsedDate != null ? mParsedDate : new Date()));



                    // Created during the click on the main thread, so the delayed runnable also
                    // runs on the UI thread.
                    final Handler handler = new Handler();
                    // save the feedback after a 3 second delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen was left meanwhile (its progress dialog went with it)
                            if (getActivity() == null) return;

                            // Dismissed here when the delay finishes; onDestroyView covers the
                            // case where the view goes first.
                            progDialog.dismiss();
                            CustomerDao customerDao=new CustomerDao(getActivity());
                            // The customer is read fresh from the DAO; one signed out meanwhile leaves 0.
                            Customer current=customerDao.getCustomer();
                            int customerid=current != null ? current.getId() : 0;
                            // The time-based negative number is the first argument, followed by
                            // customer id, trimmed email and message, rating, 0, and the same
                            // timestamp twice.
                            Feedback feedback = new Feedback(time, customerid, etEmail.getText().toString().trim(), etMessage.getText().toString().trim(), ratingBar.getRating(), 0, DateTimeS, DateTimeS);
                            feedbackDao.insertFeedBack(feedback);
                            successDialog = new SuccessDialog(getActivity(), "We appreciated your valuable feedback.Thanks",null, FeedbackFrag.this);
                            successDialog.show();


                            // Clears the message and puts the rating back to 5 stars; the email is
                            // kept for the next submission.
                            resetFeedBack();

                        }
                    }, 3000);


                }
            }
        });

        // Runs after the prefs fill, so a stored customer's email wins over both prefs.
        if (customer != null) {
            etEmail.setText(customer.getEmail());
        }
    }

    private void resetFeedBack() {
        etMessage.setText("");
        ratingBar.setRating(5f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progDialog != null) progDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Checks run in order, and the first empty field shows its toast and returns false; text made
     * only of spaces counts as empty.
     */
    private boolean validation() {
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            Utils.showToast(getActivity(), "Please fill email");
        } else if (TextUtils.isEmpty(etMessage.getText().toString().trim())) {
            Utils.showToast(getActivity(), "Please write few words for us");
        } else {
            return true;
        }
        return false;
    }
}
