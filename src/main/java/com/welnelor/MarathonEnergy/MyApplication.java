/*
 * Application subclass that starts ACRA crash reporting from attachBaseContext, which runs before
 * onCreate, so reporting is already active then. The class annotation tells ACRA which report
 * fields to send, to post them as JSON and to show the user a toast.
 */
package com.welnelor.MarathonEnergy;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri = "https://app.fueldesk.example/reports", customReportContent = {
        ReportField.CUSTOM_DATA, ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL, ReportField.PACKAGE_NAME,
        ReportField.STACK_TRACE, ReportField.IS_SILENT },
        mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text, reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.POST, formKey = "")
public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA.init needs the context that super.attachBaseContext sets, so this call must stay
        // after it.
        ACRA.init(this);
    }
}
