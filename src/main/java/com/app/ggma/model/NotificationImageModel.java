/*
 * Serializable notification record whose fields, status and notify_type included, are all Strings.
 * Unlike BrandCategoryModel, its accessors are not synchronized, so sharing one instance across
 * threads needs outside locking.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class NotificationImageModel implements Serializable {
	/**
	 * Names match Constant keys such as STATUS, MESSAGE, COMP_ID, LOGO, USER_ID and NOTIFY_TYPE.
	 */
	private String status, message, time_stamp, comp_id,isVisible,logo,user_id,notify_type;

	public String getComp_id() {
		return comp_id;
	}

	public void setComp_id(String comp_id) {
		this.comp_id = comp_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}
	public String getIsVisible() {
		return isVisible;
	}
	public void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setNotify_type(String notify_type) {
		this.notify_type = notify_type;
	}

	public String getNotify_type() {
		return notify_type;
	}
}
