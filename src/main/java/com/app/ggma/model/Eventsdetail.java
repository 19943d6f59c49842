/*
 * Mutable, Serializable holder for one event: its name, details, date and time, place,
 * coordinates, image, a visibility flag and a time stamp. All values are strings behind
 * synchronized getters and setters.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class Eventsdetail implements Serializable {
	/**
	 * Every field is null until its setter runs.
	 */
	private String event_id, event_name, event_details, event_date_time, event_place, event_latitude, event_longitude, event_image, isVisible, time_stamp;

	public synchronized String getEvent_id() {
		return event_id;
	}

	public synchronized void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public synchronized String getEvent_name() {
		return event_name;
	}

	public synchronized void setEvent_name(String event_name) {
		this.event_name = event_name;
	}

	public synchronized String getEvent_details() {
		return event_details;
	}

	public synchronized void setEvent_details(String event_details) {
		this.event_details = event_details;
	}

	/**
	 * Date and time are one combined string, in whatever format it was set.
	 */
	public synchronized String getEvent_date_time() {
		return event_date_time;
	}

	public synchronized void setEvent_date_time(String event_date_time) {
		this.event_date_time = event_date_time;
	}

	public synchronized String getEvent_place() {
		return event_place;
	}

	public synchronized void setEvent_place(String event_place) {
		this.event_place = event_place;
	}

	/**
	 * Latitude and longitude are kept as text, so a caller must parse them, for example with
	 * Double.parseDouble, before using them as coordinates. A null or empty value throws there.
	 */
	public synchronized String getEvent_latitude() {
		return event_latitude;
	}

	public synchronized void setEvent_latitude(String event_latitude) {
		this.event_latitude = event_latitude;
	}

	public synchronized String getEvent_longitude() {
		return event_longitude;
	}

	public synchronized void setEvent_longitude(String event_longitude) {
		this.event_longitude = event_longitude;
	}

	public synchronized String getEvent_image() {
		return event_image;
	}

	public synchronized void setEvent_image(String event_image) {
		this.event_image = event_image;
	}

	/**
	 * Visibility is a string, so a check must compare text rather than test a boolean.
	 */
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
