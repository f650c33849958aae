/*
 * Common base for the app's section fragments. It keeps the host activity as mainActivity while
 * attached and reports the section number from its arguments to that activity. It forwards state
 * saving and restoring to hooks that subclasses override, and holds a normal or edit mode flag.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenribex.MainActivity;

public class BaseFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "BaseFragment.ARG_SECTION_NUMBER";
    protected MainActivity mainActivity;
    /**
     * 0 means normal mode and 1 means edit mode; only setEditMode and setNormalMode change it.
     */
    private int mode = 0;
    
    /**
     * Returns whether the fragment handled a back press; the default false leaves it to the
     * caller.
     */
    public boolean back() {
        return false;
    }
    
    public String getCustomTag() {
        return this.getClass().getName();
    }
    
    public int getSectionNumber() {
        Bundle args = getArguments();
        return args.getInt(BaseFragment.ARG_SECTION_NUMBER);
    }
    
    public boolean isEditMode() {
        return (mode == 1);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is created, and restoreState is called only when a saved bundle
        // exists.
        if (mainActivity != null)
            mainActivity.onSectionAttachedAfterActivityCreated(getSectionNumber());
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws; the section number must already be
        // set in the arguments.
        mainActivity = (MainActivity) activity;
        mainActivity.onSectionAttached(getSectionNumber());
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Outside the attached period mainActivity is null, so subclasses check it before use.
        mainActivity = null;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }
    
    public void redrawRootView() {
    }
    
    protected void restoreState(Bundle savedInstanceState) {
        
    }
    
    protected void saveState(Bundle outState) {
        
    }
    
    public void setEditMode() {
        mode = 1;
    }
    
    public void setNormalMode() {
        mode = 0;
    }
    
}
