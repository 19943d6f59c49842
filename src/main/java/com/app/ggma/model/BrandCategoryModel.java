/*
 * Serializable brand category record in which every value, including the isAllow and isVisible
 * flags, is a String. Each accessor is synchronized on the instance, so a get from one thread sees
 * a set finished on another.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class BrandCategoryModel implements Serializable {
	/**
	 * Field names match the Constant keys BRD_ID, NAME, ANDROID_IMAGE, IOS_IMAGE, ISALLOW,
	 * IS_VISIBLE and TIME_STAMP.
	 */
	private String brd_id, name, android_image, ios_image, isAllow,isVisible,time_stamp;

	public synchronized String getBrd_id() {
		return brd_id;
	}

	public synchronized void setBrd_id(String brd_id) {
		this.brd_id = brd_id;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getAndroid_image() {
		return android_image;
	}

	public synchronized void setAndroid_image(String android_image) {
		this.android_image = android_image;
	}

	public synchronized String getIos_image() {
		return ios_image;
	}

	public synchronized void setIos_image(String ios_image) {
		this.ios_image = ios_image;
	}

	public synchronized String getIsAllow() {
		return isAllow;
	}

	public synchronized void setIsAllow(String isAllow) {
		this.isAllow = isAllow;
	}

	public synchronized String getTime_stamp() {
		return time_stamp;
	}

	public synchronized void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}

	public synchronized String getIsVisible() {
		return isVisible;
	}

	public synchronized void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}
}
