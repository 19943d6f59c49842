/*
 * Serializable pair of favourite detail and count strings with synchronized accessors.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class FollowModel implements Serializable {
	/**
	 * The count is a String, so arithmetic needs parsing first.
	 */
	private String fav_detail, fav_count;

	public synchronized String getFav_detail() {
		return fav_detail;
	}

	public synchronized void setFav_detail(String fav_detail) {
		this.fav_detail = fav_detail;
	}

	public synchronized String getFav_count() {
		return fav_count;
	}

	public synchronized void setFav_count(String fav_count) {
		this.fav_count = fav_count;
	}
}
