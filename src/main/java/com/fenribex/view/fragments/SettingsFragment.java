package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import com.fenribex.MainActivity;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.view.TextInfoPreference;
import com.mdm.R;

public class SettingsFragment extends PreferenceFragment {

	protected MainActivity mActivity;
	
	private int getSectionNumber() {
		// Needs the arguments set by newInstance; the section number is read from them.
		return getArguments().getInt(BaseFragment.ARG_SECTION_NUMBER);
	}

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putInt(BaseFragment.ARG_SECTION_NUMBER, 6);
		fragment.setArguments(args);
		return fragment;
	}

	public SettingsFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null checks below allow a preference missing from the resource without failing.
		getListView().setDivider(null);
		if (mActivity != null) {
			TextInfoPreference freeSpacePreference = (TextInfoPreference)findPreference("freeSpace");
			if (freeSpacePreference != null) {
				freeSpacePreference.setText(Utils.formatSize(mActivity, Storage.instance.getFreeSpace()));
			}
			Preference defDownloadDirPreference = findPreference("defDownloadDir");
			if (defDownloadDirPreference != null) {
				defDownloadDirPreference.setSummary(Utils.nullTo(Storage.instance.getBaseDownloadsDirPath(), "Unknown"));
			}
			
		}
		if (mActivity != null) {
			mActivity.onSectionAttachedAfterActivityCreated(getSectionNumber());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws.
		mActivity = (MainActivity) activity;
		mActivity.onSectionAttached(getSectionNumber());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The resource must define this key; here the listener is set without a null check.
		Preference defDownloadDirPreference = findPreference("defDownloadDir");
		defDownloadDirPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AnalyticsManager(mActivity).track("UI Event", "Default download folder OPENED", "");
				
				// The cast holds because showDirectoryChooserFragment returns the
				// DirectoryChooserFragment it shows.
				DirectoryChooserFragment directoryChooser = (DirectoryChooserFragment) mActivity.getFragmentsHelper()
				           .showDirectoryChooserFragment(getFragmentManager());
				directoryChooser.changeDir(Storage.instance.getBaseDownloadsDir(true));
				
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
}
