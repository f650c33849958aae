package com.fenribex.analytics;

/**
 * The trackers AnalyticsManager keeps, one per name.
 */
public enum TrackerName {
    APP_TRACKER
}
