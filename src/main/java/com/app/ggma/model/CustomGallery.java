/*
 * Serializable gallery entry with an int photo id, a selection flag and a path.
 */
package com.app.ggma.model;

import java.io.Serializable;

public class CustomGallery implements Serializable {

	
	private int photo_id;

	public  void setPhoto_id(int photo_id) {
		this.photo_id = photo_id;
	}

	public  int getPhoto_id() {
		return photo_id;
	}
	/**
	 * Public and false until set, so new entries start unselected.
	 */
	public boolean isSeleted=false;
	
	public String sdcardPath;
}
