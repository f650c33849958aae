/*
 * Extends the stored web history record with a button image for predefined sites, a null-safe
 * predefined check and a readable field dump.
 */
package com.fenribex.download.core;

import com.fenribex.dao.WebHistoryEntity;

public class WebHistory extends WebHistoryEntity {

	/**
	 * Only predefined entries whose wide thumbnail equals one of three known paths get a button;
	 * all others return null.
	 */
	public String getThumbnailButtonUrl() {
		if (isPredefinedSite()) {
			if ("thumbnails/search.jpg".equals(getThumbWide())) {
				return "thumbnails/search_here_button.png";
			} else if ("thumbnails/top_torrents.jpg".equals(getThumbWide())) {
				return "thumbnails/top_torrents_button.png";
			} else if ("thumbnails/best_videos.jpg".equals(getThumbWide())) {
				return "thumbnails/best_videos_button.png";
			}
		}
		return null;
	}

	public boolean isPredefinedSite() {
		// A null flag counts as not predefined, so unboxing never throws.
		return getPredefined() != null && getPredefined();
	}

	@Override
	public String toString() {
		return "WebHistory [getId()=" + getId() + ", getUrl()=" + getUrl()
				+ ", getPredefined()=" + getPredefined() + ", getAdded()="
				+ getAdded() + ", getVisitCounter()=" + getVisitCounter()
				+ ", getThumbWide()=" + getThumbWide() + ", getThumbNarrow()="
				+ getThumbNarrow() + "]";
	}
}
