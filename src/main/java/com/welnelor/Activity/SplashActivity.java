/*
 * Shows the launch screen, opens the database for writing, enables Firebase Messaging auto-init
 * and reads the installed version name. A background task then fetches the app's Play Store page
 * and pulls a version string from it. If the installed version is older, an update dialog appears
 * whose button opens the store listing and does not move on to HomeActivity. Any other result goes
 * through doStart, which waits until SPLASH_TIME has passed since onCreate and then opens
 * HomeActivity. If no store version is found, HomeActivity opens at once.
 */
package com.welnelor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.splunk.mint.Mint;

import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SplashActivity extends Activity {
    private final int SPLASH_TIME = 2000;
    private DbHelper dbHelper;
    /**
     * Milliseconds at onCreate; doStart measures the splash time from here.
     */
    long current = 0;
    private SharedPreferences.Editor sEdit;
    private SharedPreferences sPref;

    Dialog dialog;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; null means the
     * fetch or the lookup failed.
     */
    String latestVersion;
    String currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");


        dbHelper = new DbHelper(this);
        dbHelper.openToWrite();
        current = (new Date()).getTime();
        sPref =PreferenceManager.getDefaultSharedPreferences(this);
        sEdit=sPref.edit();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        getCurrentVersion();
   }


    /**
     * Proceeds only once more than 2000 ms have passed since onCreate; otherwise a new thread
     * sleeps 1000 ms and calls doStart again, repeating until then. Called at 400 ms, it retries
     * near 1400 ms and again near 2400 ms, when it sets cust_off to true and opens HomeActivity.
     */
    void doStart(){
        if((new Date()).getTime() - current > SPLASH_TIME){
            Utils.print("111111");
            sEdit.putBoolean("cust_off", true);
            sEdit.commit();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
        else {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        Utils.print("222222");
                        sleep(SPLASH_TIME / 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Placed in finally, so the retry happens even if the sleep is
                        // interrupted.
                        doStart();
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * When the package lookup fails, the store fetch is skipped and doStart runs directly.
     */
    private void getCurrentVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo =  pm.getPackageInfo(this.getPackageName(),0);
            Log.e("force", "=pInfo=>" + pInfo);

            currentVersion = pInfo.versionName;
            Log.e("force", "=currentVersion=>" + currentVersion);

            new GetLatestVersion().execute();

        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("force", "=force crash1=>" + e1.getMessage());
            doStart();
        }

    }

    /**
     * The returned JSONObject is always empty; the result travels through the latestVersion field
     * instead.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.welnelor.MarathonEnergy").get();
                // get throws when the page has too few elements of that class, and the catch below
                // then leaves latestVersion null.
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();
                Log.e("force", "=latestVersion=>" + latestVersion);

            } catch (Exception e) {
                Log.e("force", "=force crash2=>" + e.getMessage());
            }

            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // On null, HomeActivity opens without waiting out SPLASH_TIME and without writing
            // cust_off.
            if(latestVersion!=null) {

                int compared = 0;
                try {
                    compared = compareVersionNames(currentVersion, latestVersion);
                } catch (NumberFormatException e) {
                    // A store text that is not a dotted number counts as no newer version.
                }
                // Only -1, meaning the installed version is older than the store's, shows the
                // dialog; 0 and 1 both continue. When the activity is finishing, the -1 case does
                // nothing at all.
                if (compared == -1) {
                    if(!isFinishing()) {
                        showUpdateDialog();
                    }
                }else {
                    doStart();
                }
            }else {
                Log.e("force", "=force crash3=>");
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
            super.onPostExecute(jsonObject);
        }

    }

    /**
     * The dialog is not cancelable, so its button is the only way out; the button opens the store
     * listing through a market URI and closes the dialog while this activity stays open.
     */
    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView headerText = (TextView) dialog.findViewById(R.id.text_dialog_heading);
        TextView textdialog = (TextView) dialog.findViewById(R.id.text_dialog_message);
        headerText.setText(getString(R.string.app_name));
        textdialog.setText("A New Update is Available");
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welnelor.MarathonEnergy")));
                dialog.dismiss();
            }

        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Compares dot-separated integer parts from left to right, and the first unequal pair decides:
     * "1.10" against "1.9" gives 1, since 10 > 9. If every shared part matches, the longer name
     * counts as newer, so "1.2" against "1.2.1" gives -1. A non-numeric part throws
     * NumberFormatException.
     */
    public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;
        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");
        int minIndex = Math.min(oldNumbers.length, newNumbers.length);
        for (int i = 0; i < minIndex; i++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);
            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DbHelper.close() does nothing, so the database opened in onCreate is closed here.
        dbHelper.openToWrite().close();
    }

}
