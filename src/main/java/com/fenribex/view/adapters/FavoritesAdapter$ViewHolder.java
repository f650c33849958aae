package com.fenribex.view.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.download.core.FavoriteSite;

/**
 * A row's cached views plus the bound site, which the click handlers read.
 */
class FavoritesAdapter$ViewHolder {
	FavoriteSite site;
	ImageView icon;
	TextView title;
	TextView description;
	ImageView deleteButton;
	
}
