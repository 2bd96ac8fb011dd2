package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.SubCompanyDao;
import com.welnelor.Model.Company;
import com.welnelor.Model.CompanySettings;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.UpdateDropDownSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the company, its sub-companies and its settings, stores them, and then copies the
 * settings into the default SharedPreferences through UpdateDropDownSettings.
 */
public class GetCompanySettings {

    private ExecutorService executor;

    private Context context;

    public GetCompanySettings(Context context) {
        this.context = context;
    }

    public void getCompanySettings() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "api/v1/companies/" + Constants.COMPANY_ID + "?device_id=" + deviceId;
        // Runs on its own single-thread executor; nothing is reported back to the caller.
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetSettings(context, url));
        // The worker ends once the request is done.
        executor.shutdown();
    }

    class GetSettings implements Runnable {
        private Context context;
        private String apiUrl;

        GetSettings(Context context, String apiUrl) {
            Log.i("GET COMPANY", apiUrl);
            this.context = context;
            this.apiUrl = apiUrl;
        }

        public void run() {
            try {
                String out = ServerRequest.get(apiUrl);
                System.out.println("company=====>" + out);

                new CompanyDao(context).insertCompany(Parsing.getCompany(out));
                SubCompanyDao subCompanyDao = new SubCompanyDao(context);
                for (Company company : Parsing.getSubCompanies(out)) {
                    subCompanyDao.insertSubCompany(company);
                }
                // getCompanySettings also stores the delivery zips and the custom offer and sends
                // its broadcasts.
                CompanySettingDao companySettingDao = new CompanySettingDao(context);
                for (CompanySettings companySettings : Parsing.getCompanySettings(out, context)) {
                    companySettingDao.insertCompanySetting(companySettings);
                }
                new UpdateDropDownSettings(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
