/*
 * Serializable holder of four rating strings with accessors synchronized on the instance.
 * UserProfileModel keeps one as resultModel, and its rating comparator reads only the average,
 * treating a null holder as 0.
 */
package com.app.ggma.model;

import java.io.Serializable;

/**
 * All values are strings. COMPARE_BY_RATING parses rating_average with Float.valueOf, so a
 * non-numeric value there counts as 0.
 */
public class RatingResultModel implements Serializable {
	/**
	 * rating_count is a String as well, so a count is parsed before any arithmetic.
	 */
	private String rating_my_rating, rating_my_comment, rating_average, rating_count;

	public synchronized String getRating_count() {
		return rating_count;
	}

	public synchronized void setRating_count(String rating_count) {
		this.rating_count = rating_count;
	}

	public synchronized String getRating_average() {
		return rating_average;
	}

	public synchronized void setRating_average(String rating_average) {
		this.rating_average = rating_average;
	}

	public synchronized String getRating_my_comment() {
		return rating_my_comment;
	}

	public synchronized void setRating_my_comment(String rating_my_comment) {
		this.rating_my_comment = rating_my_comment;
	}

	public synchronized String getRating_my_rating() {
		return rating_my_rating;
	}

	public synchronized void setRating_my_rating(String rating_my_rating) {
		this.rating_my_rating = rating_my_rating;
	}
}
