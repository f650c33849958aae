/*
 * Wraps CookieSyncManager for Android versions below Lollipop (API 21), where WebView cookies are
 * synced through it; on Lollipop and later every method does nothing.
 */
package com.fenribex.util;

import android.content.Context;
import android.webkit.CookieSyncManager;

public class SupportMethods {

    public static void initCookieSyncManager(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Must run before the other methods on those versions, since
            // CookieSyncManager.getInstance throws IllegalStateException until createInstance has
            // been called.
            CookieSyncManager.createInstance(context);
        }
    }

    public static void startSyncCookies() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    public static void stopSyncCookies() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    public static void syncCookies() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
    }

}
