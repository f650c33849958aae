package com.fenribex.view.fragments;

import android.preference.Preference;

import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.storage.Storage;

/**
 * Clicking the default download folder preference opens the directory chooser at the base
 * downloads directory.
 */
class SettingsFragment$1 implements Preference.OnPreferenceClickListener {
	
	private SettingsFragment fragment;
	
	SettingsFragment$1(SettingsFragment settingsFragment) {
		this.fragment = settingsFragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AnalyticsManager(fragment.mActivity).track("UI Event", "Default download folder OPENED", "");
		
    	// The cast depends on showDirectoryChooserFragment returning the directory chooser
    	// fragment.
    	DirectoryChooserFragment dcf = (DirectoryChooserFragment) fragment.mActivity.getFragmentsHelper()
    	           .showDirectoryChooserFragment(fragment.getFragmentManager());
    	dcf.changeDir(Storage.instance.getBaseDownloadsDir(true));
		
		// Returning true marks the click as handled.
		return true;
	}
};
