package com.fenribex.view.adapters;

import android.view.View;

/**
 * Delete button listener. It forwards to deleteFromFavorites.
 */
class FavoritesAdapter$1 implements View.OnClickListener {

	private FavoritesAdapter adapter;

	FavoritesAdapter$1(FavoritesAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.deleteFromFavorites(v);
	}
}
