/*
 * Holds a title, a mobile number and a website as strings; every accessor is synchronized on the
 * instance, and being Serializable it can be put in a Bundle or Intent extra.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class ImpModel implements Serializable {
	private String title, mobile_no, website;

	public synchronized String getTitle() {
		return title;
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	public synchronized String getMobile_no() {
		return mobile_no;
	}

	public synchronized void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public synchronized String getWebsite() {
		return website;
	}

	public synchronized void setWebsite(String website) {
		this.website = website;
	}
}
