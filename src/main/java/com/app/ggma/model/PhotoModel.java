/*
 * Carries one photo's ids, image and thumbnail paths, visibility flag and time stamp as plain
 * strings; each accessor is synchronized on the instance, so a value set on one thread is seen by
 * a getter on another, and being Serializable it can be put in a Bundle or Intent extra.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
	/**
	 * Every field starts null and stays null until its setter runs; isVisible and time_stamp are
	 * held as text, so any comparison or ordering is left to the caller.
	 */
	private String photo_id, event_id, user_id, image_path, image_thumb, isVisible, time_stamp;

	public synchronized String getPhoto_id() {
		return photo_id;
	}

	public synchronized void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	public synchronized String getEvent_id() {
		return event_id;
	}

	public synchronized void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public synchronized String getUser_id() {
		return user_id;
	}

	public synchronized void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public synchronized String getImage_path() {
		return image_path;
	}

	public synchronized void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public synchronized String getImage_thumb() {
		return image_thumb;
	}

	public synchronized void setImage_thumb(String image_thumb) {
		this.image_thumb = image_thumb;
	}

	public synchronized String getIsVisible() {
		return isVisible;
	}

	public synchronized void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	public synchronized String getTime_stamp() {
		return time_stamp;
	}

	public synchronized void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}
}
