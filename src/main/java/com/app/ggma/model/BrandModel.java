/*
 * Mutable, Serializable holder for one brand advertisement entry, with each field a string filled
 * by setters and read by getters. Every accessor is synchronized on the instance, so a value
 * written on one thread is seen by a later read on another.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class BrandModel implements Serializable {
	/**
	 * Every field is null until its setter runs, and no value is checked or converted.
	 */
	private String user_id, comp_id, name, brd_ads_id, brd_id, time_start, time_end, grade;

	public synchronized String getUser_id() {
		return user_id;
	}

	public synchronized void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public synchronized String getComp_id() {
		return comp_id;
	}

	public synchronized void setComp_id(String comp_id) {
		this.comp_id = comp_id;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getBrd_ads_id() {
		return brd_ads_id;
	}

	public synchronized void setBrd_ads_id(String brd_ads_id) {
		this.brd_ads_id = brd_ads_id;
	}

	public synchronized String getBrd_id() {
		return brd_id;
	}

	public synchronized void setBrd_id(String brd_id) {
		this.brd_id = brd_id;
	}

	/**
	 * Start and end times are plain strings, so any comparison needs parsing by the caller.
	 */
	public synchronized String getTime_start() {
		return time_start;
	}

	public synchronized void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public synchronized String getTime_end() {
		return time_end;
	}

	public synchronized void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public synchronized String getGrade() {
		return grade;
	}

	public synchronized void setGrade(String grade) {
		this.grade = grade;
	}
}
