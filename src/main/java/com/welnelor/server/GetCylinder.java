package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;


/**
 * Fetches the company's propane cylinder catalog and stores it. It then hands the raw response to
 * the optional callback.
 */
public class GetCylinder {
    private Context context;
    private IServerRequest iServerRequest;
    private PropaneCylinderDao propaneCylinderDao;
    private boolean isUpdate;

    /**
     * isUpdate true (a cylinder was changed) only adds or overwrites cylinders by id. false
     * replaces the whole table, so cylinders deleted on the server go too.
     */
    public GetCylinder(Context context, IServerRequest iServerRequest, boolean isUpdate) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.isUpdate = isUpdate;
        propaneCylinderDao = new PropaneCylinderDao(context);
    }

    public void getCylinderApi() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/propane_cylinders?device_id=" + deviceId;

        new GetCylinders(url).execute();
    }

    class GetCylinders extends AsyncTask<Void, Void, String> {
        private String apiUrl;

        GetCylinders(String apiUrl) {
            this.apiUrl = apiUrl;
            Log.i("GET CYLINDERS", apiUrl);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String out = "";
            try {
                out = ServerRequest.get(apiUrl);
                System.out.println(out);
                // Cleared only after the whole body has been read, so a failed connection keeps
                // the old catalog.
                if (!isUpdate)
                    propaneCylinderDao.clearTable();
                for (PropaneCylinder propaneCylinder : Parsing.parsePropaneCylinder(out)) {
                    propaneCylinderDao.insertPropaneCylinder(propaneCylinder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "" when the request failed.
            return out;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (iServerRequest != null)
                iServerRequest.onReceived(s);
        }
    }
}
