/*
 * Static helpers that keep rating-offer state in preferences (an opt-out flag, the offer count and
 * the last offer time) and show the soft rating dialog.
 */
package com.fenribex.ratings;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenribex.util.PreferencesUtils;
import com.fenribex.view.dialogs.SoftRTADialog;

import java.util.Date;

public class RateThisAppDialog {

	/**
	 * Process-wide flag, set before the dialog is built, so showRateDialog has an effect at most
	 * once per process, even when the context is not a FragmentActivity.
	 */
	public static boolean dialogShown = false;
	
	public static boolean canOffer(Context context) {
		return !PreferencesUtils.getBoolean(context, "rta_no_offer_anymore", false);
	}
	
	public static Date getLastOfferTime(Context context) {
		return PreferencesUtils.getDate(context, "rta_last_offer_time", null);
	}
	
	public static int getNumberOfOffers(Context context) {
		return PreferencesUtils.getInt(context, "rta_number_of_offers", 0);
	}
	
	public static void noOfferAnymore(Context context) {
		PreferencesUtils.putBoolean(context, "rta_no_offer_anymore", true);
	}
	
	public static void showRateDialog(final Context context) {
		if (!dialogShown) {
			dialogShown = true;
			showSoftDialog(context);
		}
	}
	
	private static void showSoftDialog(Context context) {
		// The offer is counted only when a dialog is actually shown; any other context shows
		// nothing.
		if (context instanceof FragmentActivity) {
			SoftRTADialog.newInstance().showDialog((FragmentActivity) context);
			offerShown(context);
		}
	}
	
	/**
	 * Counts the offer and keeps its time, for the offer limits RateAppEventListener checks.
	 */
	private static void offerShown(Context context) {
		PreferencesUtils.putInt(context, "rta_number_of_offers", getNumberOfOffers(context) + 1);
		PreferencesUtils.putDate(context, "rta_last_offer_time", new Date());
	}
}
