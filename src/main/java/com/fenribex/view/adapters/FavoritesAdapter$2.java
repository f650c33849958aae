package com.fenribex.view.adapters;

import android.view.View;

/**
 * Row click listener. It routes through the static bridge to openSite.
 */
class FavoritesAdapter$2 implements View.OnClickListener {
	
	private FavoritesAdapter adapter;
	
	FavoritesAdapter$2(FavoritesAdapter adapter) {
		this.adapter = adapter;
		}

	@Override
	public void onClick(View v) {
		FavoritesAdapter.onSiteClicked(adapter, v);
	}
}
