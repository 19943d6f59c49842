package com.app.ggma.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class UserProfileModel implements Serializable {
	private FollowModel followModel;
	private RatingResultModel resultModel;
	private String brand_detail;
	/**
	 * Orders by rating_average, highest first. A first brand of grade "A" is not ordered by rating,
	 * and an empty brandModels, a null resultModel or an unparseable average counts as 0, on either
	 * side alike, so swapping the arguments swaps the sign.
	 */
	public static Comparator<UserProfileModel> COMPARE_BY_RATING = new Comparator<UserProfileModel>() {
		public int compare(UserProfileModel one, UserProfileModel other) {
			return Float.compare(average(other), average(one));
		}
	};
	/**
	 * Compares the first brand's grade as a string, so "A" sorts before "B". A null grade or an
	 * empty list sorts after every grade.
	 */
	public static Comparator<UserProfileModel> COMPARE_BY_GRADE = new Comparator<UserProfileModel>() {
		public int compare(UserProfileModel one, UserProfileModel other) {
			String valueOne = grade(one);
			String valueTwo = grade(other);
			return valueOne == null ? (valueTwo == null ? 0 : 1) : valueTwo == null ? -1 : valueOne.compareTo(valueTwo);
		}
	};

	private static float average(UserProfileModel model) {
		try {
			if (!grade(model).equals("A")) {
				return Float.valueOf(model.resultModel.getRating_average());
			}
		} catch (Exception e) {

		}
		return 0;
	}

	private static String grade(UserProfileModel model) {
		try {
			return model.brandModels.get(0).getGrade();
		} catch (Exception e) {
			return null;
		}
	}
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
