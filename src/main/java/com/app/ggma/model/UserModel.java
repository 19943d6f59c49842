/*
 * Holds one person's id, name, mobile number, photo, blood group, birth date and an extra text
 * field, all as strings behind synchronized accessors; ViewProfileActivity skips null entries in a
 * profile's list of these and builds a tappable row from each of the others.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class UserModel implements Serializable {
	/**
	 * No field is checked or parsed here; a null or blank photo makes
	 * ViewProfileActivity.loadImage fall back to its default icon.
	 */
	private String user_id, name, mobile_no, photo, blood_group, birth_date, other;

	public synchronized String getUser_id() {
		return user_id;
	}

	public synchronized void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getMobile_no() {
		return mobile_no;
	}

	public synchronized void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public synchronized String getPhoto() {
		return photo;
	}

	public synchronized void setPhoto(String photo) {
		this.photo = photo;
	}

	public synchronized String getBlood_group() {
		return blood_group;
	}

	public synchronized void setBlood_group(String blood_group) {
		this.blood_group = blood_group;
	}

	public synchronized String getBirth_date() {
		return birth_date;
	}

	public synchronized void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}

	public synchronized String getOther() {
		return other;
	}

	public synchronized void setOther(String other) {
		this.other = other;
	}
}
