package com.app.ggma.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class UserProfileModel implements Serializable {
	private FollowModel followModel;
	private RatingResultModel resultModel;
	private String brand_detail;
	/**
	 * Orders by rating_average, highest first. Any exception, such as an empty brandModels, a null
	 * resultModel or an unparseable average, is swallowed and the comparison returns 1.
	 */
	public static Comparator<UserProfileModel> COMPARE_BY_RATING = new Comparator<UserProfileModel>() {
		public int compare(UserProfileModel one, UserProfileModel other) {
			int a = 1;
			try {
				// Only the first argument's first brand grade is checked. If it is "A", the
				// ratings are not compared and the result is 1.
				if (!((BrandModel)one.brandModels.get(0)).getGrade().equals("A")) {
					float avgOne = Float.valueOf(one.resultModel.getRating_average());
					float avgTwo = Float.valueOf(other.resultModel.getRating_average());
					// If one averages 4.5 and other averages 3.0, the result is -1, so one sorts
					// first.
					a = avgTwo < avgOne ? -1 : avgTwo > avgOne ? 1 : 0;
				}
			} catch (Exception e) {

			}
			return a;
		}
	};
	/**
	 * Compares the first brand's grade as a string, so "A" sorts before "B". A null grade or an
	 * empty list makes the result 1.
	 */
	public static Comparator<UserProfileModel> COMPARE_BY_GRADE = new Comparator<UserProfileModel>() {
		public int compare(UserProfileModel one, UserProfileModel other) {
			int a = 1;
			try {
				String valueOne = ((BrandModel)one.brandModels.get(0)).getGrade();
				String valueTwo = ((BrandModel)other.brandModels.get(0)).getGrade();
				a = valueOne.compareTo(valueTwo);
			} catch (Exception e) {

			}
			return a;
		}
	};
	private int index;
	private ArrayList<BrandModel> brandModels = new ArrayList<BrandModel>();
	private ArrayList<CompanyModel> companyModels = new ArrayList<CompanyModel>();
	private ArrayList<UserModel> userModels = new ArrayList<UserModel>();

	/**
	 * The lists are stored by reference, not copied, and a null argument replaces the empty
	 * default. The getters return these same lists, so later changes on either side are shared.
	 */
	public UserProfileModel(ArrayList<BrandModel> mbrandModels, ArrayList<CompanyModel> mCompanyModels,
			ArrayList<UserModel> mUserModels, int index, String brandDetail, FollowModel fModel, RatingResultModel rModel) {
		this.brandModels = mbrandModels;
		this.companyModels = mCompanyModels;
		this.userModels = mUserModels;
		this.index = index;
		this.brand_detail = brandDetail;
		this.followModel = fModel;
		this.resultModel = rModel;
	}

	public ArrayList<BrandModel> getBrandModels() {
		return brandModels;
	}

	public ArrayList<CompanyModel> getCompanyModels() {
		return companyModels;
	}

	public ArrayList<UserModel> getUserModels() {
		return userModels;
	}

	public int getIndex() {
		return index;
	}

	public void setBrand_detail(String brand_detail) {
		this.brand_detail = brand_detail;
	}

	public String getBrand_detail() {
		return brand_detail;
	}

	public void setFollowModel(FollowModel followModel) {
		this.followModel = followModel;
	}

	public FollowModel getFollowModel() {
		return followModel;
	}

	public void setResultModel(RatingResultModel resultModel) {
		this.resultModel = resultModel;
	}

	public RatingResultModel getResultModel() {
		return resultModel;
	}
}
