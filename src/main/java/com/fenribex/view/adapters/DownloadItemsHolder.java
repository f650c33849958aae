/*
 * Maps list positions onto a LongSparseArray of downloads keyed by item id. Position 0 is the last
 * entry, so with 3 items position 0 reads valueAt(2).
 */
package com.fenribex.view.adapters;

import android.support.v4.util.LongSparseArray;

import com.fenribex.download.DownloadItem;

public class DownloadItemsHolder {

	private LongSparseArray items;
	
	public DownloadItemsHolder(LongSparseArray items) {
		this.items = items;
	}

	public DownloadItem get(Long id) {
		return (DownloadItem) items.get(id.longValue());
	}
	
	public DownloadItem getItem(int position) {
		// newest items are stored last, so the list is shown in reverse order
		return (DownloadItem) items.valueAt(items.size() -1 - position);
	}

	public int getItemIndex(DownloadItem item) {
		// The inverse of getItem; an id that is not in the map makes indexOfKey negative, so the
		// result is size or more.
		return items.size() - 1 - items.indexOfKey(item.getItemId());
	}

	public int size() {
		return items.size();
	}
	
}
