/*
 * Holds one advertisement record as strings, set once through the constructor and read through
 * getters, with no setters. Being Serializable, it can travel in an Intent or Bundle.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class Adsdetail implements Serializable {
	private String ads_id, comp_id, user_id, image_path, time_start, time_end, grade, brd_id, name, mobile_no, website, isVisible, time_stamp;

	/**
	 * The arguments are positional and all strings, so their order must match this parameter list;
	 * a swapped pair still compiles and is stored in the wrong field.
	 */
	public Adsdetail(String ads_id, String comp_id, String user_id, String image_path, String time_start, String time_end,
			String grade, String brd_id, String name, String mobile_no, String website, String isVisible, String time_stamp) {
		this.ads_id = ads_id;
		this.comp_id = comp_id;
		this.user_id = user_id;
		this.image_path = image_path;
		this.time_start = time_start;
		this.time_end = time_end;
		this.grade = grade;
		this.brd_id = brd_id;
		this.name = name;
		this.mobile_no = mobile_no;
		this.website = website;
		this.isVisible = isVisible;
		this.time_stamp = time_stamp;
	}

	public String getAds_id() {
		return ads_id;
	}

	public String getComp_id() {
		return comp_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getImage_path() {
		return image_path;
	}

	public String getTime_start() {
		return time_start;
	}

	public String getTime_end() {
		return time_end;
	}

	public String getGrade() {
		return grade;
	}

	public String getBrd_id() {
		return brd_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public String getWebsite() {
		return website;
	}

	/**
	 * Visibility is kept as the raw string rather than a boolean, so callers compare its text.
	 */
	public String getIsVisible() {
		return isVisible;
	}

	public String getTime_stamp() {
		return time_stamp;
	}
}
