package com.fenribex.web;

import android.content.Context;
import android.net.Uri;

import com.fenribex.util.FileLinesCollectionSettings;
import com.fenribex.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Blocks web view requests to the hosts listed in the asset web-filter-hosts.txt, one host per
 * line; a listed host blocks its subdomains too. shouldBlock runs on the web view's worker
 * threads: the list is only read after load, and the counters are atomic.
 */
public class WebFilter {
    public static final WebFilter instance = new WebFilter();

    private final FileLinesCollectionSettings hosts = new FileLinesCollectionSettings("Web filter hosts", "web-filter-hosts.txt");
    private final AtomicInteger checkedCount = new AtomicInteger();
    private final AtomicInteger blockedCount = new AtomicInteger();

    private WebFilter() {
    }

    public void load(Context context) {
        hosts.loadSync(context);
    }

    /**
     * "ad.doubleclick.net" is blocked by the entry "doubleclick.net": the host and each parent
     * domain are looked up. A URL without a host is never blocked.
     */
    public boolean shouldBlock(String url) {
        checkedCount.incrementAndGet();
        String host = url == null ? null : Uri.parse(url).getHost();
        while (host != null) {
            if (hosts.contains(host)) {
                blockedCount.incrementAndGet();
                return true;
            }
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }

    public void logStats() {
        Logger.i("mg", "WebFilter: " + blockedCount.get() + " of " + checkedCount.get() + " requests blocked");
    }
}
