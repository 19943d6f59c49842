/*
 * Serializable product image record with String fields and unsynchronized accessors. Six fields
 * have package access and two are private, so code in com.app.ggma.model can write the six
 * directly without the setters.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class ProductImageModel implements Serializable {

	/**
	 * Package-private, so same-package classes can read and write these fields without the
	 * accessors.
	 */
	String img_id, image_path, thumb_path, caption, comp_id,user_id;

	/**
	 * Private, so only the accessors reach these two fields.
	 */
	private String time_stamp,isVisible;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getThumb_path() {
		return thumb_path;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getComp_id() {
		return comp_id;
	}

	public void setComp_id(String comp_id) {
		this.comp_id = comp_id;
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

	
}
