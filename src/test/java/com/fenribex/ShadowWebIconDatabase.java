package com.fenribex;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's part that Robolectric lacks: the system WebView's icon database. As in the Chromium
 * WebView of current phones, its calls keep no icons.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	@Implementation
	protected static WebIconDatabase getInstance() {
		return new WebIconDatabase() {
			@Override
			public void open(String path) {
			}

			@Override
			public void close() {
			}

			@Override
			public void removeAllIcons() {
			}

			@Override
			public void requestIconForPageUrl(String url, IconListener listener) {
			}

			@Override
			public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
			}

			@Override
			public void retainIconForPageUrl(String url) {
			}

			@Override
			public void releaseIconForPageUrl(String url) {
			}
		};
	}
}
