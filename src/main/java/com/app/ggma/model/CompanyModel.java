/*
 * Mutable, Serializable holder for one company's profile, with every value a string set and read
 * through accessors that are synchronized on the instance. Each call locks separately, so reading
 * several fields as one consistent set needs locking outside this class.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class CompanyModel implements Serializable {
	/**
	 * Thirteen fields, all null until set. Values such as pincode, phone, fax and year stay
	 * strings, so leading zeros and formatting are kept exactly as given.
	 */
	private String comp_id, membership_no, company_name, off_address, off_number, pincode, fax, email_id, website, brand_name, product_detail, logo, year;

	public synchronized String getComp_id() {
		return comp_id;
	}

	/**
	 * Setters store the value as given; nothing is trimmed, checked or defaulted.
	 */
	public synchronized void setComp_id(String comp_id) {
		this.comp_id = comp_id;
	}

	public synchronized String getMembership_no() {
		return membership_no;
	}

	public synchronized void setMembership_no(String membership_no) {
		this.membership_no = membership_no;
	}

	public synchronized String getCompany_name() {
		return company_name;
	}

	public synchronized void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public synchronized String getOff_address() {
		return off_address;
	}

	public synchronized void setOff_address(String off_address) {
		this.off_address = off_address;
	}

	public synchronized String getOff_number() {
		return off_number;
	}

	public synchronized void setOff_number(String off_number) {
		this.off_number = off_number;
	}

	public synchronized String getPincode() {
		return pincode;
	}

	public synchronized void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public synchronized String getFax() {
		return fax;
	}

	public synchronized void setFax(String fax) {
		this.fax = fax;
	}

	public synchronized String getEmail_id() {
		return email_id;
	}

	public synchronized void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public synchronized String getWebsite() {
		return website;
	}

	public synchronized void setWebsite(String website) {
		this.website = website;
	}

	public synchronized String getBrand_name() {
		return brand_name;
	}

	public synchronized void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public synchronized String getProduct_detail() {
		return product_detail;
	}

	public synchronized void setProduct_detail(String product_detail) {
		this.product_detail = product_detail;
	}

	public synchronized String getLogo() {
		return logo;
	}

	public synchronized void setLogo(String logo) {
		this.logo = logo;
	}

	public synchronized String getYear() {
		return year;
	}

	public synchronized void setYear(String year) {
		this.year = year;
	}
}
