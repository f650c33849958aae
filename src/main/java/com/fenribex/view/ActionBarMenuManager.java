/*
 * Builds the options menu for one of four screens and keeps the browser screen's items current.
 * initializeActionBarMenu adds the items picked by a type number and keeps the ones that change
 * later in fields. updateActionBarMenuItems then sets them from the current tab and from whether a
 * new tab can be added. A nested listener gives the tabs action view a tap handler and a
 * long-press label toast.
 */
package com.fenribex.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.FragmentsHelper;
import com.mdm.R;

public class ActionBarMenuManager {
	/**
	 * These stay null until initializeActionBarMenu creates them, and updateActionBarMenuItems
	 * skips any that are still null.
	 */
	private MenuItem addNewTabItem;
	private MenuItem addNewTabSecondaryItem;
	private MenuItem tabsItem;
	private MenuItem addToFavoritesItem;
	private MenuItem homeItem;

	private MenuItem acceptItem;
	private MenuItem editItem;

	private MenuItem pauseAllFileDownloadsItem;
	private MenuItem pauseAllDownloadsItem;

	/**
	 * Needs tabsItem's action view already attached, because the count is written into that
	 * layout's abTabsCount text.
	 */
	private void setBrowserTabsCount(int aTabsCount) {
		final TextView abTabsCount = tabsItem.getActionView().findViewById(R.id.abTabsCount);
		abTabsCount.setText(String.valueOf(aTabsCount));
	}

	public void initializeActionBarMenu(final int aActionBarMenuType, Menu aMenu, final FragmentsHelper aFragmentsHelper, final FragmentManager aFragmentManager) {
		if (aMenu == null)
			return;

		switch (aActionBarMenuType) {
		case 1: // browser
			// The fourth argument is the order, so 10 to 14 keep this sequence; only the first two
			// items show on the bar.
			addNewTabItem = aMenu.add(Menu.NONE, R.id.ab_add_new_tab, 10, R.string.ic_btn_add_new_tab);
			addNewTabItem.setIcon(R.drawable.ic_action_add_new_tab);
			addNewTabItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			tabsItem = aMenu.add(Menu.NONE, R.id.ab_tabs, 11, R.string.ab_tabs);
			// The action view must be set before setBrowserTabsCount looks up the count text
			// inside it.
			tabsItem.setActionView(R.layout.action_bar_tabs_icon);
			setBrowserTabsCount(aFragmentsHelper.getBrowserTabsCount());
			tabsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// The listener is not stored, because its constructor registers it on the action view.
			// Tapping that view opens the tabs fragment.
			new MyMenuItemStuffListener(tabsItem.getActionView(), R.string.ab_tabs) {
				@Override
				public void onClick(View v) {
					aFragmentsHelper.showTabsFragment(aFragmentManager);
				}
			};

			// This is the overflow copy of add-tab. When no new tab is allowed, the bar icon is
			// hidden but this item is only disabled.
			addNewTabSecondaryItem = aMenu.add(Menu.NONE, R.id.ab_add_new_tab2, 12, R.string.ic_btn_add_new_tab);
			addNewTabSecondaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			addToFavoritesItem = aMenu.add(Menu.NONE, R.id.ab_add_to_favorites, 13, R.string.s_add_to_favorites);
			addToFavoritesItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			homeItem = aMenu.add(Menu.NONE, R.id.ab_home, 14, R.string.ab_home);
			homeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			// Applies the current tab's state at once, so the new items don't start out enabled by
			// default.
			updateActionBarMenuItems(aFragmentsHelper.getCurrentBrowserTab(), aFragmentsHelper.canAddNewTab());
			break;
		case 2: // favorites
			// Only one of accept and edit is added, picked by the favorites list's edit mode at
			// build time.
			if (aFragmentsHelper.getFavoritesListFragment(aFragmentManager).isEditMode()) {
				acceptItem = aMenu.add(Menu.NONE, R.id.ab_accept_item, 10, R.string.ab_accept_item);
				acceptItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				acceptItem.setIcon(R.drawable.ic_action_accept);
			} else {
				editItem = aMenu.add(Menu.NONE, R.id.ab_edit_item, 10, R.string.ab_edit_item);
				editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				editItem.setIcon(R.drawable.ic_action_edit);
			}
			break;
		case 3: // file downloads
			pauseAllFileDownloadsItem = aMenu.add(Menu.NONE, R.id.ab_pause_all_file_downloads_item, 10, R.string.ab_pause_all_file_downloads_item);
			pauseAllFileDownloadsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			pauseAllDownloadsItem = aMenu.add(Menu.NONE, R.id.ab_pause_all_downloads_item, 11, R.string.ab_pause_all_downloads_item);
			pauseAllDownloadsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			break;
		case 4: // torrent downloads
			// This item is held only in a local, so updateActionBarMenuItems never touches it.
			MenuItem torrentItem = aMenu.add(Menu.NONE, R.id.ab_pause_all_torrent_downloads_item, 10, R.string.ab_pause_all_torrent_downloads_item);
			torrentItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			pauseAllDownloadsItem = aMenu.add(Menu.NONE, R.id.ab_pause_all_downloads_item, 11, R.string.ab_pause_all_downloads_item);
			pauseAllDownloadsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			break;
		}
	}

	/**
	 * With no current tab, add-to-favorites and home are both disabled.
	 */
	public void updateActionBarMenuItems(BrowserFragment currentBrowserFragment, boolean canAddNewTab) {
		if (addNewTabItem != null)
			addNewTabItem.setVisible(canAddNewTab);
		if (addNewTabSecondaryItem != null)
			addNewTabSecondaryItem.setEnabled(canAddNewTab);
		if (currentBrowserFragment != null) {
			if (addToFavoritesItem != null)
				addToFavoritesItem.setEnabled(currentBrowserFragment.canAddToFavorites());
			if (homeItem != null)
				homeItem.setEnabled(currentBrowserFragment.canGoHome());
		} else {
			if (addToFavoritesItem != null)
				addToFavoritesItem.setEnabled(false);
			if (homeItem != null)
				homeItem.setEnabled(false);
		}
	}

	/**
	 * The label is resolved once, and the listener registers itself for clicks and long clicks.
	 */
	abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
		private View anchorView;
		private String label;

		MyMenuItemStuffListener(View anchorView, int resId) {
			this.anchorView = anchorView;
			label = anchorView.getContext().getString(resId);
			anchorView.setOnClickListener(this);
			anchorView.setOnLongClickListener(this);
		}

		@Override
		public abstract void onClick(View v);

		@Override
		public boolean onLongClick(View v) {
			final int[] screenPos = new int[2]; // screen position of the menu item.
			final Rect displayFrame = new Rect(); // appRect of the window,
													// Usually equals to the
													// screen rect.

			anchorView.getLocationOnScreen(screenPos);
			anchorView.getWindowVisibleDisplayFrame(displayFrame);

			final Context context = anchorView.getContext();
			final int width = anchorView.getWidth();
			final int height = anchorView.getHeight();

			final int midy = screenPos[1] + height / 2;
			final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

			Toast cheatSheet = Toast.makeText(context, label, Toast.LENGTH_SHORT);
			// With top-right gravity the x offset counts from the right edge of the screen. With a
			// screen width of 1080, an anchor left of 900 and a width of 100, the offset is 1080 -
			// 900 - 50 = 130. That lines the toast's right side up with the anchor's centre.
			if (midy < displayFrame.height()) {
				// Show along the top; follow action buttons
				cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, screenWidth - screenPos[0] - width / 2, height);
			} else {
				// Show along the bottom center
				cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
			}
			cheatSheet.show();
			// Returning true consumes the long press, so no click follows.
			return true;
		}
	}
}
