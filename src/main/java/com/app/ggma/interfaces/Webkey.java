/*
 * Builds web service addresses: WEB_URL has no trailing slash and every endpoint value begins with
 * "/", so WEB_URL plus an endpoint gives the full address.
 */
package com.app.ggma.interfaces;

public interface Webkey {
String WEB_URL="http://203.0.113.8/ggma/webservices";

/**
 * The two search endpoints are separate scripts, one general and one per user.
 */
String SEARCHDATA="/searchData.php";
String SEARCHDATA_USER="/searchDataUser.php";

String UPLOAD_PRODUCT="/uploadProduct.php";
String DELETE_PRODUCT="/deleteProductImage.php";

String GET_GALLERY_PICS="/getGalleryPics.php";
/**
 * The product-details script name carries a "_new" suffix, so the constant must keep it exactly.
 */
String GETPRODUCTDETAILS="/getProductDetails_new.php";
String ADD_RATING="/addRating.php";
String GET_RATING="/getRating.php";
String GETCOMPANY="/getCompanyDetail.php";
String GETUSER_COMPANY="/getUserCompany.php";
String VERIFY_COMPANY_ROLE="/verifyCompanyRole.php";
String GETMYFOLLOWER="/getMyFollower.php";
String GETPROFILE="/getProfileDetail.php";
String GETEVENTS="/getEventData.php";
String GET_COMMITY="/getCommityData.php";
String GET_ADVERTISEMENT="/getAdvertisement.php";
String GET_IMP_DATA="/getImpData.php";

String GET_APP_PROFILE="/getAppProfileDetail.php";
String UPDATE_APP_PROFILE="/updateAppProfileDetail.php";

String INSERT_EVENTS="/InsertEventData.php";
String INSERT_DAILY_USER="/insert_daily_user.php";
String VERIFY_MOBILE="/verify_mobile.php";
String GET_BLOOD_GROUP="/getBloodGroup.php";
String GET_BLACK_LIST="/getBlackList.php";

String UPDATE_PROFILE="/updateUserProfile.php";
String GET_FAVOURITE="/get_favourite.php";
String MAKE_FAVOURITE="/make_favourite.php";
String GET_TODAY_BIRTHDAY="/getTodayBirthday.php";
String GET_NOTIFICATION="/getNotification.php";

String GET_ALL_MEMBER="/getAllMember.php";
}
