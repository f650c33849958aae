/*
 * A support Fragment that builds the framework PreferenceManager through a non-public constructor
 * and calls its non-public methods by reflection, turning any failure into IllegalStateException.
 * The screen is bound to the list once, in onActivityCreated.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Stand-in for the support-v4 PreferenceFragment backport: a support Fragment that shows a PreferenceScreen in a ListView, over the framework's
 * PreferenceManager. Like the backport, it reaches the manager's non-public members by reflection.
 */
public class PreferenceFragment extends Fragment {
    private PreferenceManager preferenceManager;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(
                    android.app.Activity.class, int.class);
            c.setAccessible(true);
            preferenceManager = c.newInstance(getActivity(), 100);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PreferenceScreen screen = (PreferenceScreen) call("getPreferenceScreen", new Class<?>[0]);
        if (screen != null) {
            screen.bind(listView);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        Object screen = call("inflateFromResource",
                new Class<?>[] {android.content.Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, call("getPreferenceScreen", new Class<?>[0]));
        call("setPreferences", new Class<?>[] {PreferenceScreen.class}, screen);
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager.findPreference(key);
    }

    public ListView getListView() {
        return listView;
    }
}
