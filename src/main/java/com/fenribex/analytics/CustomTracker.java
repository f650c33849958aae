/*
 * Reports a downloaded file's extension or host to a statistics server with a background POST,
 * unless recorded failures have passed a limit.
 */
package com.fenribex.analytics;

import android.content.Context;

import com.fenribex.util.PreferencesUtils;

import java.util.Locale;

public class CustomTracker {

    public static void trackDownloadExt(Context context, String ext) {
        int errorCount = PreferencesUtils.getInt(context, "custom.tracker.errors.count", 0);
        // The count holds consecutive failures recorded by HttpPostTask; sending stops once it
        // exceeds 5. After five failures in a row one more attempt is made, and a sixth failure
        // stops all later calls.
        if (errorCount > 5) {
            return;
        }
        HttpPostTask task = new HttpPostTask(context);
        // Lowercased with a fixed locale, so "PDF" and "pdf" are reported alike whatever the
        // device language.
        task.execute("http://tracker.example/stats/StatisticsExtentions.jsp", "ext", ext.toLowerCase(Locale.US));
    }

    public static void trackDownloadHost(Context context, String host) {
        int errorCount = PreferencesUtils.getInt(context, "custom.tracker.errors.count", 0);
        if (errorCount > 5) {
            return;
        }
        HttpPostTask task = new HttpPostTask(context);
        task.execute("http://tracker.example/stats/Statistics.jsp", "h", host);
    }

}
