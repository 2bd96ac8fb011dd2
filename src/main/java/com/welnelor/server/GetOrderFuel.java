package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;


/**
 * Fetches the company's fuel types and replaces the local fuel type table with them. It then
 * hands the raw response to the optional callback.
 */
public class GetOrderFuel {
    private Context context;
    private IServerRequest iServerRequest;
    private FuelTypeDao fuelTypeDao;

    public GetOrderFuel(Context context, IServerRequest iServerRequest) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        fuelTypeDao = new FuelTypeDao(context);
    }

    public void getOrderFuelApi() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/fuel_types?device_id=" + deviceId;

        // The types are stored in doInBackground, so they are in the table when the callback runs.
        new GetFuelTypes(url).execute();
    }

    class GetFuelTypes extends AsyncTask<Void, Void, String> {
        private String apiUrl;

        GetFuelTypes(String apiUrl) {
            this.apiUrl = apiUrl;
            Log.i("GET FUEL TYPES", apiUrl);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String out = "";
            try {
                out = ServerRequest.get(apiUrl);
                System.out.println(out);
                // Cleared only after the whole body has been read, so a failed connection keeps
                // the old types, and a type deleted on the server goes from the table.
                fuelTypeDao.clearTable();
                for (FuelTypes fuelTypes : Parsing.parseFuelTypes(out)) {
                    fuelTypeDao.insertFuelType(fuelTypes);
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
