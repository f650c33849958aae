/*
 * Confirms removing a favorite site and, on Delete, deletes it through FavoriteSitesManager and
 * then shows and refreshes the favorites list. The site id is written to the arguments in
 * setupArgs and restored from the saved state in onCreate.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;

import com.fenribex.MainActivity;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.view.fragments.FavoritesListFragment;
import com.mdm.R;

public class RemoveFavoriteSiteDialog extends ConfirmationDialog {

    private Long favoriteSiteId;

    public RemoveFavoriteSiteDialog() {
        super(R.string.conf_remove_from_list, "");
    }

    private RemoveFavoriteSiteDialog(Long favoriteSiteId, String title) {
        super(R.string.conf_remove_from_list, title);
        this.favoriteSiteId = favoriteSiteId;
        // These replace the No/Yes labels that the ConfirmationDialog constructor has just set, so
        // they must come after the super call.
        setButton1TextResource(R.string.btn_cancel);
        setButton2TextResource(R.string.btn_delete);
    }

    public static RemoveFavoriteSiteDialog newInstance(Long favoriteSiteId, String title) {
        return new RemoveFavoriteSiteDialog(favoriteSiteId, title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this key is restored here; the title and message come back through
        // CustomDialog.onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("favoriteSiteId")) {
            favoriteSiteId = savedInstanceState.getLong("favoriteSiteId");
        }
    }


    @Override
    public boolean onPositiveResult() {
        FavoriteSitesManager.INSTANCE.delete(favoriteSiteId);
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null)
        {
            // The list is shown and refreshed after the delete call, and only while an activity is
            // attached.
            FavoritesListFragment fragment = (FavoritesListFragment) mainActivity.getFragmentsHelper().showFavoritesListFragment(getFragmentManager());
            fragment.refreshFavoritesList();
        }
        return true;
    }


    @Override
    protected void setupArgs(Bundle args) {
        super.setupArgs(args);
        if (favoriteSiteId != null) {
            args.putLong("favoriteSiteId", favoriteSiteId);
        }
    }
}
