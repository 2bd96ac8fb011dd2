// Stand-in for Splunk MINT (com.splunk.mint:mint), which is not served here: crash reporting starts nothing.
package com.splunk.mint;

import android.app.Application;

public class Mint {

    public static void initAndStartSession(Application application, String apiKey) {
    }
}
