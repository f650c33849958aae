/*
 * Sends screen views, events and exception reports to Google Analytics through one lazily created
 * tracker per tracker name. The trackers sit in a static map, so every AnalyticsManager instance
 * shares them once created. All three track methods use the app tracker.
 */
package com.fenribex.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.util.HashMap;

public class AnalyticsManager {

    /**
     * Raw map from tracker name to Tracker; entries are never removed.
     */
    private static HashMap trackers = new HashMap();

    private Context context;

    public AnalyticsManager(Context context) {
        this.context = context;
    }

    private String composeDescription(Throwable exception) {
        StringBuilder sb = new StringBuilder();
        // The description is the exception's toString, a colon, and its top stack frame if there
        // is one.
        sb.append(exception);
        sb.append(":");
        StackTraceElement[] stackTrace = exception.getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
            sb.append(stackTrace[0]);
        }
        // Cut to 150 characters; for example, a 180-character description keeps characters 0
        // through 149.
        if (sb.length() > 150) {
            return sb.substring(0, 150);
        }
        return sb.toString();
    }

    /**
     * Creates a tracker only on the first request for a name; later calls return that same
     * Tracker.
     */
    private synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker = analytics.newTracker("UA-00000000-0");
            trackers.put(trackerId, tracker);
        }
        return (Tracker) trackers.get(trackerId);
    }

    public void track() {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName("MainActivity");
        tracker.send(new ScreenViewBuilder().build());
    }

    public void track(String category, String action, String label) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        HitBuilders.EventBuilder requestBuilder = new HitBuilders.EventBuilder();
        // These keys are the Measurement Protocol parameters for event category, action and label.
        requestBuilder.set("&ec", category);
        requestBuilder.set("&ea", action);
        requestBuilder.set("&el", label);
        tracker.send(requestBuilder.build());
    }

    public void trackException(Throwable exception, boolean isFatal) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        HitBuilders.ExceptionBuilder requestBuilder = new HitBuilders.ExceptionBuilder();
        // exd is the Measurement Protocol exception description parameter.
        requestBuilder.set("&exd", composeDescription(exception));
        requestBuilder.setFatal(isFatal);
        tracker.send(requestBuilder.build());
    }

}
