/*
 * Decides whether a URL comes from an allowed source by reducing its host to a domain with
 * WebUtils.getDomain and checking it against a domain list read from source-hosts.txt. The single
 * shared instance needs load to run before shouldAccept, so the check sees the loaded list.
 */
package com.fenribex;

import android.content.Context;

import com.fenribex.util.FileLinesCollectionSettings;
import com.fenribex.util.Logger;
import com.fenribex.util.WebUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

public class InstallSources {
	public static final InstallSources instance = new InstallSources();
	
	private FileLinesCollectionSettings sourceDomains;
	private InstallSources() {
		sourceDomains = new FileLinesCollectionSettings("Source domains list", "source-hosts.txt");
	}

	public Set<String> getAll() {
		return sourceDomains.getRecords();
	}

	public void load(Context ctx) {
		sourceDomains.loadSync(ctx);
	}
	
	public boolean shouldAccept(String url) {
		// A URL that fails to parse, has no host, or whose domain is not listed falls through to
		// the blocked log and returns false.
		try {
			URL u = new URL(url);
			String host = u.getHost();
			if (host != null) {
				String domain = WebUtils.getDomain(host);
				if (sourceDomains.contains(domain)) {
					Logger.i("mg", "Domain accepted: " + u);
					return true;
				}
			}
		} catch (MalformedURLException e) {
			Logger.e("mg", "Invalid URL: " + url, e);
		}
		Logger.i("mg", "Domain blocked: " + url);
		return false;
	}
	
}
