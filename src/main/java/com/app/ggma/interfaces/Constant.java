/*
 * Holds the string constants the app shares: key names, names beginning TBL_, two web bases and
 * folder paths. Classes reach them unqualified by implementing the interface, as MapActivity does,
 * and every field is implicitly public, static and final. Many values match model field names
 * exactly, such as comp_id, time_stamp and isVisible in NotificationImageModel and
 * ProductImageModel. Values are case-sensitive strings, so each must be kept byte for byte where
 * it pairs with a field or key elsewhere.
 */
package com.app.ggma.interfaces;

/**
 * This is a interface Holding all Static Data and key used in App
 *
 */
public interface Constant {

	/**
	 * Same text as the time_stamp field in BrandCategoryModel, NotificationImageModel and
	 * ProductImageModel.
	 */
	String TIME_STAMP = "time_stamp";
	String BUSINESS_PRODUCT = "business_product";
	/**
	 * The TBL_ values are not uniform: TBL_NOTIFICATION_IMAGES starts with "tbl_" while the others
	 * start with "app_".
	 */
	String TBL_PRODUCT_IMAGE = "app_product_image";
	String TBL_NOTIFICATION_IMAGES = "tbl_notification_images";
	String TBL_BRAND_CATEGORY = "app_brand_category";
	String TBL_ADVERTISEMENT = "app_advertisement";
	String TBL_PHOTO = "app_photo";
	String TBL_EVENTS = "app_events";

	String COMP_ID = "comp_id";
	String STATUS = "status";
	String MESSAGE = "message";
	String NOTIFICATION_MSG = "notification_msg";
	String RATING = "rating";
	String COMMENTS = "comments";

	String BRD_ID = "brd_id";
	String BRD_ADS_ID = "brd_ads_id";
	String IOS_IMAGE = "ios_image";
	/**
	 * Camel-case value that matches the isAllow field of BrandCategoryModel, unlike the underscore
	 * style of most keys.
	 */
	String ISALLOW = "isAllow";

	String PHOTO_ID = "photo_id";
	String IMAGE_PATH = "image_path";
	String USER_ID = "user_id";

	String IMG_ID = "img_id";
	String THUMB_PATH = "thumb_path";
	String IMAGE_THUMB = "image_thumb";

	String EVENT_ID = "event_id";
	String EVENT_NAME = "event_name";

	String EVENT_IMAGE = "event_image";
	String START_DATE = "start_date";
	String TIME_START = "time_start";
	String TIME_END = "time_end";
	String EVENT_DETAIL = "event_detail";

	String EVENT_PLACE = "event_place";
	/**
	 * These two values equal the literal extra names MapActivity returns from a map tap, so either
	 * form reads the same extras.
	 */
	String EVENT_LATITUDE = "event_latitude";
	String EVENT_LONGITUDE = "event_longitude";
	String EVENT_DATE_TIME = "event_date_time";

	String CAPTION = "caption";
	String ADS_ID = "ads_id";
	String BUSINESS = "business";
	String COMPANY_NAME = "company_name";
	String LOGO = "logo";

	String PHOTO = "photo";

	String GRADE = "grade";
	String OFFICE_ADDRESS = "office_address";
	String OFFICE_NUMBER = "office_number";
	/**
	 * OFF_NUMBER and OFFICE_NUMBER, and OFF_ADDRESS and OFFICE_ADDRESS, hold different strings, so
	 * they are not interchangeable.
	 */
	String OFF_NUMBER = "off_number";
	String OFF_ADDRESS = "off_address";

	String FAX = "fax";
	String EMAIL_ID = "email_id";
	String PINCODE = "pincode";
	String WEBSITE = "website";

	String IMAGE_NAME = "image_name";
	String ANDROID_IMAGE = "android_image";
	String ANDROID_TIME_STAMP = "android_time_stamp";
	String ANDROID_VERSION = "android_version";
	String ANDROID_DAYS = "android_days";
	String REMINDER_NOTY_DATE = "reminder_noty_date";
	String REMINDER_NOTY = "reminder_noty";
	String VERSION_NOTY_DATE = "version_noty_date";
	String VERSION = "version";
	String DEVICE_ID = "device_id";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String ADS_DATE = "ads_date";

	String NAME = "name";
	String BRAND_NAME = "brand_name";
	String DEVICE_NAME = "device_name";
	String APP_VERIFY_KEY = "app_verify_key";
	String APP_VERIFY_KEY_VAL = "YOUR_APP_VERIFY_KEY";

	String BLOOD_GROUP = "blood_group";
	String BIRTH_DATE = "birth_date";
	String MOBILE_NO = "mobile_no";
	String EMAIL = "email";

	String EVENT_DETAILS = "event_details";

	String PRODUCT_COUNT = "product_count";

	String PRODUCT_DETAIL = "product_detail";
	/**
	 * Both web bases end in "/", so a file name can be appended directly.
	 */
	String ICON_WEB_URL = "http://203.0.113.8/ggma/images/app_icon/";
	String IMAGE_WEB = "http://images.example/";

	String YEAR = "year";
	String BUSINESS_NAME = "business_name";
	String MEMBERSHIP_NO = "membership_no";
	String NUMBER = "number";
	String BADGE_COUNT = "badge_count";

	String DEVICE_TYPE = "device_type";

	/**
	 * Each path starts with "/", so it is appended to a base directory. Every path except
	 * GGMA_ADS_PATH nests under GGMA_PATH, and folder names starting with "." are hidden by
	 * convention on Unix-like file systems.
	 */
	String GGMA_PATH = "/GGMA";
	String GGMA_ICON_PATH = "/GGMA/.icon/.GGMA";
	String GGMA_ADS_PATH = "/.ads/.GGMA";
	String GGMA_FILE_PATH = "/GGMA/.file";
	String GGMA_PATH_GALLERY = "/GGMA/.share";
	String GGMA_PRODUCT_PATH = "/GGMA/.productPath";

	String CATEGORY_DATE = "category_date";
	String PRE_MOBILENO = "pre_mobileno";
	String IS_PROFILE = "is_profile";
	String IS_REGISTRATION = "is_registration";
	/**
	 * Matches the isVisible field in the model classes.
	 */
	String IS_VISIBLE = "isVisible";

	String EVENT_PHOTO = "event_photo";
	String ID = "id";
	String NOTIFY_TYPE = "notify_type";
	String LATEST_TIME = "latest_time";
	
	String CURRENT_COUNT = "current_count";
	
	String PROFILE_DATA="profile_data";
	String VALID_LOGIN="valid_login";
    String VERIFIED_USER="verified_user";
    String APP_USER="app_user";
    
    /**
     * Mixed case "is_First" differs from "is_first", and a lookup with the other case would miss.
     */
    String IS_FIRST="is_First";
    
    /**
     * The PRF_ group and USER_MAIN_ID follow the same lower-case underscore form as the other
     * keys.
     */
    String PRF_NOTIFICATION_DETAILS="prf_notification_details";
    String PRF_IMP_NOM="prf_imp_nom";
    String PRF_COMMEETY="prf_commeety";
    String PRF_MY_RATING="prf_my_rating";
    String PRF_EVENTS_DETAILS="prf_events_details";
    String PRF_PROFILE_DETAILS="prf_profile_details";
    String USER_MAIN_ID="user_main_id";
    String PRF_APP_PROFILE_DETAILS="prf_app_profile_details";
    
}
