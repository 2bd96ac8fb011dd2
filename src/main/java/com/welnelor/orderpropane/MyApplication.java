/*
 * Application subclass that turns on ACRA crash reporting for the whole process.
 */
package com.welnelor.orderpropane;

import android.app.Application;
import android.content.Context;

import com.welnelor.MarathonEnergy.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * On a crash ACRA shows the crash_toast_text toast and sends the listed fields as a JSON POST to
 * the form URI.
 */
@ReportsCrashes(
        formUri = "https://app.fuel-orders.example/reports",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.POST,
        formKey = "",
        customReportContent = {ReportField.CUSTOM_DATA , ReportField.APP_VERSION_CODE , ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA , ReportField.STACK_TRACE, ReportField.IS_SILENT},
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text
)
public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before the Application's onCreate, so later startup crashes are
        // reported; super runs first so ACRA gets a usable context.
        ACRA.init(this);
    }
}
