/*
 * Caches delayed-interstitial settings pulled from a Tag Manager container and answers, per
 * session minute, which ad unit id to use. readConfig must run first: until then the map is empty
 * and every lookup returns null. For each minute N from 1 to 5, one key holds an enable flag and a
 * paired _key entry holds the id.
 */
package com.fenribex;

import com.google.android.gms.tagmanager.Container;
import com.fenribex.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Config {
	private static final Set<String> sessionAdKeys = new HashSet<String>();
	static {
		sessionAdKeys.addAll(Arrays.asList(
				"ads_show_after_1_min_session",
				"ads_show_after_1_min_session_key",
				"ads_show_after_2_min_session",
				"ads_show_after_2_min_session_key",
				"ads_show_after_3_min_session",
				"ads_show_after_3_min_session_key",
				"ads_show_after_4_min_session",
				"ads_show_after_4_min_session_key",
				"ads_show_after_5_min_session",
				"ads_show_after_5_min_session_key"));
	}
	
	private static final Map<String, String> delayedAdUnitIds = new HashMap<String, String>();
	
	public static String getDelayedInterstitialAdUnitId(int session) {
		// Boolean.valueOf treats a missing entry or any text other than "true" (case ignored) as
		// false, so an unset flag for session 3 returns null; sessions outside 1 to 5 also return
		// null because readConfig stores no keys for them.
		Boolean enabled = Boolean.valueOf(delayedAdUnitIds.get(String.format("ads_show_after_%d_min_session", session)));
		if (!enabled.booleanValue()) {
			return null;
		}
		return delayedAdUnitIds.get(String.format("ads_show_after_%d_min_session_key", session));
	}
	
	public static void readConfig(Container container) {
		if (container != null) {
			for (String key : sessionAdKeys) {
				String val = container.getString(key);
				Logger.i("mg", "Config val [key: " + key + ", val: " + val + "]");
				// Each listed key is stored whatever the container returns for it, replacing the
				// value from any earlier read.
				delayedAdUnitIds.put(key, val);
			}
		}
	}
	
}
