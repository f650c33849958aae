/*
 * Shows a message-only No/Yes prompt whose outcome is tracked as "Did you enjoy using our app".
 * Every outcome (Yes, No or cancel) tells RateThisAppDialog not to offer again, logs a result
 * label and clears RateThisAppDialog.dialogShown. Yes additionally calls SystemUtils.openApp, and
 * No opens an email client with a feedback address and subject. The AnalyticsManager is created in
 * onStart, which also logs a showing event.
 */
package com.fenribex.view.dialogs;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.ratings.RateThisAppDialog;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.SystemUtils;
import com.mdm.R;

public class SoftRTADialog extends ConfirmationDialog {

    private AnalyticsManager analytics;

    public SoftRTADialog() {
        // The cast selects the (Integer, Integer) constructor; because there is no title, the
        // no-title layout is used.
        super((Integer) null, R.string.rta_dialog_message2);
    }

    public static SoftRTADialog newInstance() {
        return new SoftRTADialog();
    }

    @Override
    public void onCancelDialog() {
        RateThisAppDialog.noOfferAnymore(getActivity());
        final boolean referral = PreferencesUtils.getBoolean(getActivity(), "fromReferrer", false);
        analytics.track("UI Event", "Did you enjoy using our app RESULT", referral ? "Cancel_4S" : "Cancel");
        RateThisAppDialog.dialogShown = false;
    }

    @Override
    public void onNegativeResult() {
        RateThisAppDialog.noOfferAnymore(getActivity());
        SystemUtils.openEmailClient(getActivity(), "feedback@mail.example", "Fast Download Manager Review");
        // The "fromReferrer" preference adds a _4S suffix to the tracked label, so NO becomes
        // NO_4S.
        final boolean referral = PreferencesUtils.getBoolean(getActivity(), "fromReferrer", false);
        analytics.track("UI Event", "Did you enjoy using our app RESULT", referral ? "NO_4S" : "NO");
        RateThisAppDialog.dialogShown = false;
    }

    @Override
    public boolean onPositiveResult() {
        RateThisAppDialog.noOfferAnymore(getActivity());
        SystemUtils.openApp(getActivity());
        final boolean referral = PreferencesUtils.getBoolean(getActivity(), "fromReferrer", false);
        analytics.track("UI Event", "Did you enjoy using our app RESULT", referral ? "YES_4S" : "YES");
        RateThisAppDialog.dialogShown = false;
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The result handlers use this field, so they depend on onStart having run first.
        analytics = new AnalyticsManager(getActivity());
        analytics.track("UI Event", "Did you enjoy using our app SHOWING", "");
    }
}
