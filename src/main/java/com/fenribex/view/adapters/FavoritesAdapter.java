/*
 * A base adapter for favorite sites whose subclasses decide what opening and deleting a site do.
 * Each row's holder records its FavoriteSite. Clicks on the row, or on the optional delete button,
 * climb from the clicked view to the row root to find that holder, then call the abstract openSite
 * or deleteSite. The showDeleteButton flag and setValues only change state; the new values appear
 * when rows are next bound.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenribex.download.core.FavoriteSite;
import com.mdm.R;

import java.util.List;

public abstract class FavoritesAdapter extends BaseAdapter {

	static class ViewHolder {
		FavoriteSite site;
		ImageView icon;
		TextView title;
		TextView description;
		ImageView deleteButton;
		
	}
	
	private final Context context;

	private boolean showDeleteButton;
	
	private List sites;

	public FavoritesAdapter(Context context, List sites) {
		this.context = context;
		this.sites = sites;
	}

	/**
	 * Row clicks go through this static helper to reach the private openSite(View), which the
	 * anonymous listener cannot call by name because the abstract openSite(FavoriteSite) overloads
	 * it.
	 */
	static void onSiteClicked(FavoritesAdapter adapter, View view) {
		adapter.openSite(view);
	}
	
	protected abstract void deleteSite(FavoriteSite site);
	
	final void deleteFromFavorites(View view) {
		ViewHolder holder = null;
		// The delete button must sit directly inside the row's LinearLayout root, whose tag holds
		// the ViewHolder.
		if (view.getId() == R.id.f_delete) {
			holder = (ViewHolder) ((LinearLayout) view.getParent()).getTag();
		}
		if (holder != null && holder.site != null) {
			deleteSite(holder.site);
		}
	}
	
	private CharSequence getDescription(FavoriteSite site) {
		return site.getDescription() != null ? site.getDescription() : "";
	}
	
	private CharSequence getTitle(FavoriteSite site) {
		return site.getTitle() != null ? site.getTitle() : "";
	}
	
	protected abstract void openSite(FavoriteSite site);
	
	private void openSite(View view) {
		ViewHolder holder = null;
		// Clicks from the icon, title or description climb two levels (RelativeLayout, then the
		// LinearLayout row root) to reach the holder; any other view is treated as the row root.
		if (view.getId() == R.id.f_icon || view.getId() == R.id.f_title || view.getId() == R.id.f_description) {
			holder = (ViewHolder) ((LinearLayout) ((RelativeLayout) view.getParent()).getParent()).getTag();
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (holder != null && holder.site != null) {
			openSite(holder.site);
		}
	}

	private void updateValues(ViewHolder holder, FavoriteSite site) {
		holder.site = site;
		// The favicon is preferred over the thumbnail, and either file is decoded on every bind.
		// If decoding fails, decodeFile returns null and the image is simply cleared.
		if (site.getFavIcon() != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(site.getFavIcon());
			holder.icon.setImageBitmap(bitmap);
		} else if (site.getThumb() != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(site.getThumb());
			holder.icon.setImageBitmap(bitmap);
		} else {
			// Delete last set bitmap
			holder.icon.setImageDrawable(null);
		}
		holder.title.setText(getTitle(site));
		holder.description.setText(getDescription(site));
		// The visibility is set on every bind so that recycled rows follow the current flag.
		if (showDeleteButton) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public FavoriteSite getItem(int position) {
		return (FavoriteSite) sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.favorite_sites_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.icon = convertView.findViewById(R.id.f_icon);
			holder.title = convertView.findViewById(R.id.f_title);
			holder.description = convertView.findViewById(R.id.f_description);
			holder.deleteButton = convertView.findViewById(R.id.f_delete);
			// The favorites layout may have no delete button, so the listener is attached only
			// when one exists; updateValues still calls setVisibility on it.
			if (holder.deleteButton != null) {
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteFromFavorites(v);
					}
				});
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FavoritesAdapter.onSiteClicked(FavoritesAdapter.this, v);
				}
			});
			convertView.setBackgroundResource(R.drawable.list_bg_color);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateValues(holder, getItem(position));
		return convertView;
	}

	/**
	 * Has no visible effect until the rows are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setShowDeleteButton(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
	}

	/**
	 * Replaces the list by reference without notifying observers, so the caller must trigger a
	 * refresh.
	 */
	public void setValues(List sites) {
		this.sites = sites;
	}

}
