/*
 * Plain holder for one favorite_site row. DbHelper copies url, title, description, fav_icon and
 * thumb to columns of the same meaning, and uses the id to pick the row.
 */
package com.fenribex.dao;

/**
 * A favorite site as stored: URL, title, description, and the favicon and thumbnail files.
 */
public class FavoriteSiteEntity {

	/**
	 * Null until set, and DbHelper's update and delete match the row on it, so an unsaved entity
	 * changes no row.
	 */
	private Long id;
	private String url;
	private String title;
	private String description;
	/**
	 * Both are stored as text.
	 */
	private String favIcon;
	private String thumb;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFavIcon() {
		return favIcon;
	}

	public void setFavIcon(String favIcon) {
		this.favIcon = favIcon;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
