/*
 * Mutable, Serializable holder for one committee member's name, occupation, phone numbers, photo
 * and grade, all as strings. Each getter and setter locks the instance, so a single access is
 * atomic but a series of them is not.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class CommityModel implements Serializable {
	/**
	 * Unset fields stay null.
	 */
	private String name, occupation, mobile_no, off_number, photo, grade;

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getOccupation() {
		return occupation;
	}

	public synchronized void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public synchronized String getMobile_no() {
		return mobile_no;
	}

	public synchronized void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public synchronized String getOff_number() {
		return off_number;
	}

	public synchronized void setOff_number(String off_number) {
		this.off_number = off_number;
	}

	public synchronized String getPhoto() {
		return photo;
	}

	public synchronized void setPhoto(String photo) {
		this.photo = photo;
	}

	public synchronized String getGrade() {
		return grade;
	}

	public synchronized void setGrade(String grade) {
		this.grade = grade;
	}
}
