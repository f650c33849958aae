/*
 * Lists favorite sites and refreshes whenever one is added or removed. A listener with this
 * class's name as its id is added in onAttach and removed in onDetach, and both events reload the
 * adapter from FavoriteSitesManager. Row actions open a removal dialog or show the site in the
 * browser fragment, and redrawRootView switches the delete buttons for edit mode.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenribex.download.core.FavoriteSite;
import com.fenribex.favorites.FavoriteSitesListener;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.view.adapters.FavoritesAdapter;
import com.fenribex.view.dialogs.RemoveFavoriteSiteDialog;
import com.mdm.R;

public class FavoritesListFragment extends BaseFragment {
    private View rootView;

    public FavoritesListFragment() {
    }

    private void addListeners() {
        FavoriteSitesListener listener = new FavoriteSitesListener() {
            @Override
            public void onFavoriteSiteAdded() {
                refreshFavoritesList();
            }

            @Override
            public void onFavoriteSiteRemoved() {
                refreshFavoritesList();
            }

            @Override
            public String getId() {
                // removeListeners unregisters by this same id, so the two must match.
                return FavoritesListFragment.class.getName();
            }
        };
        FavoriteSitesManager.INSTANCE.addFavoriteSitesListener(listener);
    }

    /** Returns a new instance of this fragment. */
    public static FavoritesListFragment newInstance () {
        FavoritesListFragment fragment = new FavoritesListFragment();
        Bundle args = new Bundle();
        // Section number 2, which BaseFragment.onAttach reports to the main activity.
        args.putInt(BaseFragment.ARG_SECTION_NUMBER, 2);
        fragment.setArguments(args);
        return fragment;
    }

    private void removeListeners() {
        FavoriteSitesManager.INSTANCE.removeFavoriteSitesListener(FavoritesListFragment.class.getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        addListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated only once and reused afterwards; the list is also kept as the view's tag.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorites,
                    container, false);
            ListView list = rootView.findViewById(R.id.favorites_list);

            FavoritesAdapter adapter =
                    new FavoritesAdapter(getActivity(),
                        FavoriteSitesManager.INSTANCE.getFavoritesArray()
                            ) {
                
                @Override
                protected void deleteSite(FavoriteSite site) {
                    // Nothing is deleted here; the dialog receives the site's id and title.
                    RemoveFavoriteSiteDialog.newInstance(site.getId(), site.getTitle())
                        .showDialog(mainActivity);
                }

                @Override
                protected void openSite(FavoriteSite site) {
                    mainActivity.getFragmentsHelper().showBrowserFragment(site.getUrl(), getFragmentManager());
                }
            };
            list.setAdapter(adapter);
            rootView.setTag(list);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // Reloads on reuse so the list matches the manager even if no event arrived.
            refreshFavoritesList();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public void redrawRootView() {
        if (rootView != null) {
            ListView list = rootView.findViewById(R.id.favorites_list);
            if (list != null) {
                FavoritesAdapter adapter = (FavoritesAdapter) list.getAdapter();
                // Setting the same adapter again makes the ListView rebuild its rows so the new
                // delete-button setting shows.
                adapter.setShowDeleteButton(isEditMode());
                
                list.setAdapter(adapter);
            }
        }
    }
    
    public void refreshFavoritesList() {
        // Needs the view built by onCreateView; it replaces the adapter's values with a fresh
        // array from the manager and redraws.
        ListView list = rootView.findViewById(R.id.favorites_list);
        FavoritesAdapter adapter = (FavoritesAdapter) list.getAdapter();
        adapter.setValues(FavoriteSitesManager.INSTANCE.getFavoritesArray());
        adapter.notifyDataSetChanged();
    }

}
