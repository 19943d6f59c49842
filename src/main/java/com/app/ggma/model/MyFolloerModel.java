/*
 * Holds a company id, a company name, a name and a time stamp, all as strings with no parsing or
 * checks; every getter and setter locks the instance, and the class is Serializable so it can
 * travel in a Bundle or Intent extra.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class MyFolloerModel implements Serializable {
	private String comp_id, company_name, name, time_stamp;

	public synchronized String getComp_id() {
		return comp_id;
	}

	public synchronized void setComp_id(String comp_id) {
		this.comp_id = comp_id;
	}

	public synchronized String getCompany_name() {
		return company_name;
	}

	public synchronized void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public synchronized String getTime_stamp() {
		return time_stamp;
	}

	public synchronized void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}
}
