/*
 * Turns an uncaught exception into a short analytics event. When the tracker's "send information"
 * preference is on (true if never stored), getDescription builds one text from the tracker's
 * report prefix, a timestamp, the exception's toString and at most its first two stack frames. It
 * then sends that text through the tracker as an "Uncaught" EXCEPTION hit with value 1.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.StandardExceptionParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

class CrashReportParser extends StandardExceptionParser {

    final AnalyticsTracker2 tracker;

    CrashReportParser(AnalyticsTracker2 analyticsTracker,
                      Context applicationContext, Collection<String> includedPackages) {
        super(applicationContext, includedPackages);
        this.tracker = analyticsTracker;
    }

    @Override
    public String getDescription(String thread, Throwable exception) {
        if (tracker.preferences.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", true)) {
            StackTraceElement[] stackTraceElements = exception.getStackTrace();
            String message;
            message = exception.getLocalizedMessage();
            message = exception.toString();

            // 送信するスタックトレースは先頭2行まで
            int n = Math.min(stackTraceElements.length, 2);
            Date myDate = new Date();
            // "kk" is the hour as 1 to 24, so midnight prints as 24, and the quoted slashes
            // separate every field.
            DateFormat simpleDate = new SimpleDateFormat("yyyy'/'MM'/'dd'/'kk'/'mm");
            String dateText = simpleDate.format(myDate);
            String prefix = this.tracker.reportPrefix;
            String fullReport = prefix + "," + dateText + ",{" + thread + "}" + Log.getStackTraceString(exception);

            thread = message + "\n";
            for (int i = 0; i < n; i++)
                thread += stackTraceElements[i] + "\n";
            thread = prefix + "," + dateText + "," + thread;
            tracker.sendGaEvent(HitCategory.EXCEPTION, "Uncaught", thread, 1L);
        }

        return null;
    }

}
