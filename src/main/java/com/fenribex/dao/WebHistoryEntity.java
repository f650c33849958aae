package com.fenribex.dao;

import java.util.Date;

/**
 * A visited site as stored: its URL, when it was added, how often it was visited and the two
 * screenshot thumbnails (file paths, or asset paths for the predefined start-page sites). The id
 * is the row id as text.
 */
public class WebHistoryEntity {

	private String id;
	private String url;
	private Boolean predefined;
	private Date added;
	private Integer visitCounter;
	private String thumbWide;
	private String thumbNarrow;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Boolean getPredefined() {
		return predefined;
	}

	public void setPredefined(Boolean predefined) {
		this.predefined = predefined;
	}

	public Date getAdded() {
		return added;
	}

	public void setAdded(Date added) {
		this.added = added;
	}

	public Integer getVisitCounter() {
		return visitCounter;
	}

	public void setVisitCounter(Integer visitCounter) {
		this.visitCounter = visitCounter;
	}

	public String getThumbWide() {
		return thumbWide;
	}

	public void setThumbWide(String thumbWide) {
		this.thumbWide = thumbWide;
	}

	public String getThumbNarrow() {
		return thumbNarrow;
	}

	public void setThumbNarrow(String thumbNarrow) {
		this.thumbNarrow = thumbNarrow;
	}
}
