/*
 * Static helpers shared across the app's screens for fragment navigation, progress and alert
 * dialogs, soft-keyboard hiding, image resizing and saving, date and number formatting, and text
 * input formatting. The navigation helpers all swap fragments in the same container view and use
 * the activity's support back stack, which clearBackStackFragment empties and signOut clears along
 * with the local tables, the sync service and notifications. The progress-dialog pair expects the
 * caller to keep the instance returned by showProgressDialog and pass it back to
 * dismissProgressDialog. The phone watcher coordinates through one static flag, so formatting
 * state is shared by every field it is attached to.
 */
package com.welnelor.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Notification;
import com.welnelor.services.SyncServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
    //Util Constants
    static public SimpleDateFormat sdfWebFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
    static public String DELIVERY_DATA = "delivery_data";
    static public String QUOTE_DATA = "quote_data";
    static public String FUEL_OPTION = "fuel_option";
    static public String IS_CREDIT_DRAWER = "is_credit_drawer";
    static public String PRICE = "prices";
    static public String IS_ORDER_CLICK_ITEM = "is_order_click_item";
    /**
     * Re-entry guard for setWatcher: it is cleared while the watcher calls setText, so the
     * onTextChanged fired by that call skips formatting. Being static, it is shared by every field
     * using the watcher.
     */
    private static boolean changeEdtPhoneAllowed = true;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void print(String msg) {
        Log.i("Response", msg);
    }

    public static void navigateFrag(FragmentActivity activity, Fragment fragment) {
        if (null != fragment) {
            // Replace keeps only the new fragment in the container; the transaction goes on the
            // back stack under the name "getQuotation", so back restores the previous fragment. A
            // null fragment does nothing.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("getQuotation").commit();
        }
    }

    public static void navigateFragNullBackStack(FragmentActivity activity, Fragment fragment) {
        if (null != fragment) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    public static void navigateFragAdd(FragmentActivity activity, Fragment fragment) {
        if (null != fragment) {
            // Unlike navigateFrag, the previous fragment stays in the container under the new one.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack("getQuotation").commit();
        }
    }

    public static void clearBackStackFragment(FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the state
        // before the first addToBackStack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void refreshFragment(FragmentActivity activity, Fragment fragment) {
        if (null != fragment) {
            // Detaching and re-attaching the same fragment tears down and rebuilds its view, so
            // its view-creation code runs again.
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    // for email validation
    public static boolean isValidEmail(CharSequence email) {
        if (email == null) {
            return false;
        } else {
            // Any 10-character input whose first character is a digit is accepted without the
            // pattern check, e.g. "5551234567" returns true; everything else must match the
            // platform email pattern.
            if (email.length() > 0 && Character.isDigit(email.charAt(0)) && email.length() == 10)
                return true;
            else
                return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static void onBackPressed(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /** Returns the dialog shown, the one created here when progressDialog is null. */
    public static ProgressDialog showProgressDialog(Context context, ProgressDialog progressDialog, boolean isCancel) {
        try {
            // A null dialog is created here; the caller must keep the returned instance, since
            // dismissProgressDialog only closes the one it is given.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(isCancel);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progressDialog;

    }

    public static void dismissProgressDialog(Context context, ProgressDialog progressDialog) {
        try {
            // A dialog created here was never shown, so isShowing is false and the call does
            // nothing; failures are printed and swallowed.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Bitmap decodeFile(File mFile) {
        Bitmap mBitmap = null;
        try {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            // First pass reads only the image dimensions into mOptions without allocating pixels.
            mOptions.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(mFile);
            BitmapFactory.decodeStream(fis, null, mOptions);
            fis.close();


            int mScaleVal = Constants.IMAGE_SIZE;

            int height_tmp = mOptions.outHeight, width_tmp = mOptions.outWidth;
            int scale = 1;
            // Sampling applies only when a side exceeds Constants.IMAGE_SIZE, and the factor is
            // then the longer side divided by 512 with integer division, e.g. 2048x1536 gives 4,
            // decoding at about 512x384.
            if (mOptions.outHeight > mScaleVal || mOptions.outWidth > mScaleVal) {
                scale = Math.max(width_tmp, height_tmp) / 512;
            }

            BitmapFactory.Options mO2 = new BitmapFactory.Options();
            mO2.inSampleSize = scale;

            fis = new FileInputStream(mFile);
            mBitmap = BitmapFactory.decodeStream(fis, null, mO2);
            fis.close();
            // A file the decoder cannot read is left as it is.
            if (mBitmap == null)
                return null;

            // On success the source file is overwritten in place with the decoded bitmap as JPEG
            // at quality 90; the returned bitmap is the decoded one. Any exception is printed and
            // whatever bitmap was decoded so far is returned.
            String path = mFile.getAbsolutePath();
            if (mFile.exists()) {
                mFile.delete();
            }

            mFile = new File(path);

            FileOutputStream outputStream = new FileOutputStream(mFile);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mBitmap;
    }

    public static void signOut(final Context mContext) {
        // Local tables are cleared first, then syncing stops and notifications are cancelled.
        new CustomerDao(mContext).deleteCustomer();
        new QuotationDao(mContext).deleteQuotation();
        new OrderDeliveryDao(mContext).deleteOrders();
        new FuelTypeDao(mContext).clearTable();
        new FuelTankDao(mContext).clearTable();
        new TankCylinderDao(mContext).clearTable();
        new PropaneCylinderDao(mContext).clearTable();
        new AddressDao(mContext).clearTable();
        new NotificationDao(mContext).clearTable();
        Intent mIntent = new Intent(mContext, SyncServices.class);
        mContext.stopService(mIntent);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // mContext must be a FragmentActivity; otherwise this cast throws after all the data above
        // has been cleared.
        clearBackStackFragment(((FragmentActivity) mContext).getSupportFragmentManager());
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        int backStackCount = fragmentManager
                .getBackStackEntryCount();
        if (backStackCount > 0)
            fragmentManager.popBackStack(fragmentManager
                    .getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    public static void hideKeyBoard(Activity mActivity) {
        try {
            InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus is null and the exception is swallowed, leaving
            // the keyboard open.
            mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {

        }
    }

    /* To Hide the soft keyboard on touching somewhere apart from the keyboard */
    public static void hideSoftKeyboard(final Activity mActivity, View mView) {
        // The listener runs on every touch of mView and returns false, so the touch is not
        // consumed and the view's normal handling continues.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }

                return false;
            }
        });
    }

    public static void hideSoftKeyboardDialog(final Dialog mDialog, View mView) {

        // Same as hideSoftKeyboard, but reads focus from the dialog's window, since an activity's
        // focus does not cover views inside a dialog.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {

                    InputMethodManager mInputMethodManager = (InputMethodManager) mDialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(mDialog.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {
                }

                return false;
            }
        });
    }

    public static void onHideKeyboard(Activity mActivity) {
        InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View mView = mActivity.getCurrentFocus();
        // A fresh unattached view stands in when nothing has focus, so no null dereference occurs,
        // unlike hideKeyBoard.
        if (mView == null)
            mView = new View(mActivity);
        mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }


    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on fully qualified class name; every running service seen is logged before the
        // match is found.
        for (ActivityManager.RunningServiceInfo service : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("ContentValues", String.format("Service:%s", service.service.getClassName()));
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static File SaveBitmapTOLocal(Notification object, Bitmap bitmap) {
        File mFile = null;
        try {
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/Crystal Flash/notifications");
            if(!directory.exists()){
                directory.mkdirs();
            }
            // File name is the current epoch millis followed by "1.png"; the bitmap is written as
            // lossless PNG. Returns null if any step throws.
            String filename = new Date().getTime() + "1.png";
            mFile = new File(directory + File.separator + filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] bitmapdata = bytes.toByteArray();
            FileOutputStream fos = new FileOutputStream(mFile);
            fos.write(bitmapdata);
            return mFile;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String setDateFormat(String date) {
        String finalDate = "";
        TimeZone utc = TimeZone.getTimeZone("UTC");
        sdfWebFormat.setTimeZone(utc);
        Date convertedDate;
        SimpleDateFormat sdfmt = new SimpleDateFormat("MM-dd-yy HH:mm");
        // Input is read as UTC and rendered in the device's current zone as MM-dd-yy HH:mm; on a
        // parse failure the empty string is returned.
        sdfmt.setTimeZone(Calendar.getInstance().getTimeZone());
        try {
            convertedDate = sdfWebFormat.parse(date);
            finalDate = sdfmt.format(convertedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    public static void setNestedScrolling(RecyclerView mRecyclerView) {

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();

                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // On a drag the parent is told not to intercept, so the list keeps the
                        // gesture instead of an enclosing scroller; returning false leaves the
                        // list's own handling unchanged.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    public static String maskCardNumber(String cardNumber) {
        StringBuffer cardNo = new StringBuffer();
        for (int i = 0; i < cardNumber.length(); i++) {
            // Keeps the last four characters (i > length - 5 means i >= length - 4) and replaces
            // the rest with X, e.g. "123456" becomes "XX3456"; inputs of four or fewer characters
            // are returned unchanged.
            if (i > (cardNumber.length() - 5)) {
                cardNo.append(cardNumber.charAt(i));
            } else {
                cardNo.append("X");
            }
        }
        return cardNo.toString();
    }

    public static boolean checkText(EditText mEditText) {
        // False for empty or whitespace-only text.
        if (mEditText.getText().toString().trim().equals("") || TextUtils.isEmpty(mEditText.getText()))
            return false;
        else
            return true;
    }

    public static boolean setErrorFields(EditText mView, String inputType) {
        // Always returns false after setting the error text on the field.
        mView.setError(inputType);
        return false;
    }


    public static String convert2DecimalPlace(float mValue) {
        // Formats with the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", mValue);
    }

    public static float roundOffTwoDecimalPlaces(Float mValue) {
        // Math.round on a float returns an int, e.g. 1.236 becomes 123.6, rounds to 124, then
        // 1.24; values whose scaled form exceeds the int range are clamped. A null argument throws
        // on unboxing.
        return (float) Math.round(mValue * 100) / 100;
    }

    public static float roundOffThreeDecimalPlaces(Float mValue) {
        // Same approach with a factor of 1000, e.g. 1.2346 becomes 1234.6, 1235, then 1.235.
        return (float) Math.round(mValue * 1000) / 1000;
    }

    public static String convert3DecimalPlace(float mValue) {
        return String.format("%.3f", mValue);
    }

    public static void increaseFontSizeForPath(Spannable mSpannable, String mPart, float mPercentage) {
        // Only the first occurrence of mPart is sized; if it is absent the index is -1 and setSpan
        // throws.
        int mIndexPath = mSpannable.toString().indexOf(mPart);
        mSpannable.setSpan(new RelativeSizeSpan(mPercentage), mIndexPath, mIndexPath + mPart.length(), 0); // set size

    }

    public static SpannableString spanValue(String mValue) {
        SpannableString mSpanString = new SpannableString(mValue);
        String mCost[] = mValue.split(" ");
        // A relative size of 1 leaves the first space-separated word at normal size.
        mSpanString.setSpan(new RelativeSizeSpan(1f), 0, mCost[0].length(), 0); // set size
        return mSpanString;
    }

    public static void showAlert(Activity mActivity, String mMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setMessage(mMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }


    /* Formats the input as XXX-XXX-XXXX while keeping the cursor position from the end */
    public static void setWatcher(final EditText et)
    {
        et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reads the cursor offset from the end before reformatting so the cursor can be
                // put back at the same distance from the end.
                if (changeEdtPhoneAllowed ) {
                    String strValue = et.getText().toString();
                    int textlength = et.getSelectionEnd();
                    // Characters after the cursor; the new selection is the new length minus this
                    // count.
                    int length=strValue.length()-textlength;
                    strValue=strValue.replace("-","");
                    int strValue_length=strValue.length();
                    changeEdtPhoneAllowed = false;
                    // Digits are grouped 3-3-rest after dashes are stripped, e.g. "1234" becomes
                    // "123-4" and "1234567" becomes "123-456-7"; digits beyond ten stay in the
                    // last group.
                    if (strValue_length>6)   {
                        strValue=strValue.substring(0, 3)+"-"+strValue.substring(3,6)+"-"+strValue.substring(6,strValue_length);
                    }
                    else if(strValue_length>3) {
                        strValue=strValue.substring(0, 3)+"-"+strValue.substring(3,strValue_length);
                    }
                    strValue_length=strValue.length();
                    et.setText(strValue);
                    try {
                        // If the computed position falls outside the new text, the cursor goes to
                        // the end instead.
                        et.setSelection(strValue_length-length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        et.setSelection(strValue_length);
                    }
                    changeEdtPhoneAllowed = true;
                }
            }
        });


    }

    /**
     * Groups card input into blocks of four separated by spaces, e.g. typing the fifth digit turns
     * "12345" into "1234 5".
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {
        private static final char space = ' ';

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remove space when deleting
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }

            // Insert char where needed.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                char c = s.charAt(s.length() - 1);
                // Only if its a digit where there should be a space we insert a space
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }
    }
}
