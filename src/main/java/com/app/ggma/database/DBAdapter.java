/*
 * Wraps a prebuilt SQLite database shipped in the app's assets: createDataBase copies it into the
 * app's databases directory on first run, openDataBase opens that copy into myDataBase, and every
 * query, upsert and soft-delete method then works through that one handle. The table-specific
 * insert methods update a row when its key already exists and insert it otherwise. The get methods
 * return only rows with isVisible = 1, mapped to model objects by column position. One shared
 * instance comes from getDBAdapterInstance, and close releases both the opened handle and the
 * helper's own connection.
 */
package com.app.ggma.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.Adsdetail;
import com.app.ggma.model.BrandCategoryModel;
import com.app.ggma.model.Eventsdetail;
import com.app.ggma.model.NotificationImageModel;
import com.app.ggma.model.PhotoModel;
import com.app.ggma.model.ProductImageModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBAdapter extends SQLiteOpenHelper implements Constant {
	/**
	 * Used both as the asset name and as the copied file's name, so the copy, the existence check
	 * and the open all resolve to the same file.
	 */
	private static final String DB_NAME = "db_ggma.s3db";
	/**
	 * Null until openDataBase runs; every query, insert, update and delete method dereferences it,
	 * so openDataBase must be called first.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * Directory ending in a slash; DB_NAME is appended to it for the copy, the existence check and
	 * the open.
	 */
	public String DB_PATH = "";
	private final Context myContext;
	private static DBAdapter mDBConnection;

	@SuppressLint("SdCardPath")
	public DBAdapter(Context context) {
		// Version 1 with empty onCreate and onUpgrade, so the helper never builds or migrates the
		// schema; the tables come from the copied asset.
		super(context, DB_NAME, null, 1);
		// SDK_INT is an int compared with the double 4.2, so any level of 5 or higher takes the
		// dataDir branch; the else branch builds the path from the package name instead.
		if (Build.VERSION.SDK_INT >= 4.2) {

			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}
		this.myContext = context;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance; the context from the first
	 * call is the one kept, and contexts passed later are ignored.
	 */
	public static synchronized DBAdapter getDBAdapterInstance(Context context) {

		if (mDBConnection == null) {
			mDBConnection = new DBAdapter(context);
		}
		return mDBConnection;
	}

	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (!dbExist) {
			
			// Opening through the helper makes SQLite create an empty database under the databases
			// directory, so that directory exists before copyDataBase writes its file there.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				
				// The checked IOException becomes an Error, which is not an Exception, so callers
				// catching Exception will not catch a failed copy.
				throw new Error("Error copying database");

			}
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Reports whether the copied file exists and opens as SQLite: an open failure is swallowed and
	 * leaves checkDB null, giving false, while a successful probe is closed at once.
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {

		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;

	}

	/**
	 * Streams the asset over the file the helper just created, in 1024-byte chunks; read returns
	 * -1 at end of stream, which ends the loop.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Opens the file by path rather than through the helper, read-write because OPEN_READONLY is
	 * not among the flags; NO_LOCALIZED_COLLATORS skips setting up the locale collator.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	@Override
	public synchronized void close() {

		// myDataBase is a separate connection from the helper's, so it is closed here before
		// super.close releases the helper's own.
		if (myDataBase != null) {
			myDataBase.close();
		}

		super.close();

	}

	/**
	 * Pass-through to SQLiteDatabase.query; null arguments mean no filter, grouping, having clause
	 * or ordering.
	 */
	public Cursor selectRecordsFromDB(String tableName, String[] tableColumns,
			String whereClase, String whereArgs[], String groupBy,
			String having, String orderBy) {
		return myDataBase.query(tableName, tableColumns, whereClase, whereArgs,
				groupBy, having, orderBy);
	}

	public int updateRecordsInDB(String tableName, ContentValues cv,
			String whereClase, String whereArgs[]) {
		return myDataBase.update(tableName, cv, whereClase, whereArgs);
	}

	public int deleteRecordInDB(String tableName, String whereClase,
			String whereArgs[]) {
		return myDataBase.delete(tableName, whereClase, whereArgs);
	}

	/**
	 * Runs raw SQL; each ? in the query is bound to the next whereArgs entry, and null is passed
	 * when the query has no placeholders.
	 */
	public Cursor selectRecordsFromDB(String query, String whereArgs[]) {
		return myDataBase.rawQuery(query, whereArgs);
	}

	/**
	 * Executes any single non-query statement, not only CREATE; AddColumn sends its ALTER TABLE
	 * through here.
	 */
	public void createTable(String createQuery) {
		myDataBase.execSQL(createQuery);
	}

	public void AddColumn(String Table, String Column, String type) {
		Cursor cursor = selectRecordsFromDB("PRAGMA table_info(" + Table + ")",
				null);

		String add_column = "ALTER TABLE " + Table + "  ADD COLUMN " + Column
				+ " " + type;
		boolean flag_add_colunmn = true;
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(1).equalsIgnoreCase(Column)) {
					flag_add_colunmn = false;
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (flag_add_colunmn) {
			createTable(add_column);
		}

	}

	public ArrayList<Eventsdetail> getContactData() {
		return null;

	}

	/**
	 * Upserts each ad by ads_id: a lookup on that id chooses between insert and an update of the
	 * matching row, so an id repeated in the list leaves the later entry's values.
	 */
	public void insertAds(ArrayList<Adsdetail> mAdsList) {
		for (int m = 0; m < mAdsList.size(); m++) {
			String[] idArgs = new String[] { String.valueOf(mAdsList.get(m).getAds_id()) };
			String query = "select * from app_advertisement where ads_id = ?";
			Cursor cursor = selectRecordsFromDB(query, idArgs);
			// Moving does not affect getCount below; the cursor serves only to count existing rows
			// with this id.
			cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			cv.put("ads_id", mAdsList.get(m).getAds_id());
			cv.put("comp_id", mAdsList.get(m).getComp_id());
			cv.put("user_id", mAdsList.get(m).getUser_id());
			cv.put("image_path", mAdsList.get(m).getImage_path());
			cv.put("time_start", mAdsList.get(m).getTime_start());
			cv.put("time_end", mAdsList.get(m).getTime_end());
			cv.put("grade", mAdsList.get(m).getGrade());
			cv.put("name", mAdsList.get(m).getName());
			cv.put("mobile_no", mAdsList.get(m).getMobile_no());
			cv.put("website", mAdsList.get(m).getWebsite());
			cv.put("brd_id", mAdsList.get(m).getBrd_id());
			cv.put("isVisible", mAdsList.get(m).getIsVisible());

			cv.put("time_stamp", mAdsList.get(m).getTime_stamp());

			if (cursor.getCount() == 0) {
				myDataBase.insert("app_advertisement", null, cv);
			} else {
				myDataBase.update("app_advertisement", cv, "ads_id = ?", idArgs);
			}
			cursor.close();

		}
	}

	/**
	 * Same upsert pattern as insertAds, keyed by brd_id in app_brand_category.
	 */
	public void insertCategory(ArrayList<BrandCategoryModel> mCatList) {
		for (int m = 0; m < mCatList.size(); m++) {
			String[] idArgs = new String[] { String.valueOf(mCatList.get(m).getBrd_id()) };
			String query = "select * from app_brand_category where  brd_id = ?";
			Cursor cursor = selectRecordsFromDB(query, idArgs);
			cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			cv.put("brd_id", mCatList.get(m).getBrd_id());
			cv.put("name", mCatList.get(m).getName());
			cv.put("android_image", mCatList.get(m).getAndroid_image());
			cv.put("ios_image", mCatList.get(m).getIos_image());
			cv.put("isAllow", mCatList.get(m).getIsAllow());
			cv.put("isVisible", mCatList.get(m).getIsVisible());
			cv.put("time_stamp", mCatList.get(m).getTime_stamp());

			if (cursor.getCount() == 0) {
				myDataBase.insert("app_brand_category", null, cv);
			} else {
				myDataBase.update("app_brand_category", cv, "brd_id = ?", idArgs);
			}
			cursor.close();

		}
	}

	/**
	 * Same upsert pattern, keyed by event_id in app_events.
	 */
	public void insertEventsDetails(ArrayList<Eventsdetail> arrayList) {
		for (int m = 0; m < arrayList.size(); m++) {
			String[] idArgs = new String[] { String.valueOf(arrayList.get(m).getEvent_id()) };
			String query = "select * from app_events where event_id = ?";
			Cursor cursor = selectRecordsFromDB(query, idArgs);
			cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			cv.put("event_id", arrayList.get(m).getEvent_id());
			cv.put("event_name", arrayList.get(m).getEvent_name());
			cv.put("event_date_time", arrayList.get(m).getEvent_date_time());
			cv.put("event_place", arrayList.get(m).getEvent_place());
			cv.put("event_details", arrayList.get(m).getEvent_details());
			cv.put("event_image", arrayList.get(m).getEvent_image());
			cv.put("event_latitude", arrayList.get(m).getEvent_latitude());
			cv.put("event_longitude", arrayList.get(m).getEvent_longitude());
			cv.put("time_stamp", arrayList.get(m).getTime_stamp());
			cv.put("isVisible", arrayList.get(m).getIsVisible());
			if (cursor.getCount() == 0) {
				myDataBase.insert("app_events", null, cv);
			} else {
				myDataBase.update("app_events", cv, "event_id = ?", idArgs);
			}
			cursor.close();

		}
	}

	/**
	 * Upsert keyed by the pair user_id and notify_type rather than a row id: two entries with the
	 * same user_id in one call collapse into one row, with the later entry's values. The same
	 * notify_type is written on every entry.
	 */
	public void insertNotificationDetails(ArrayList<NotificationImageModel> arrayList,
			String notify_type) {
		for (int m = 0; m < arrayList.size(); m++) {
			String[] keyArgs = new String[] { String.valueOf(arrayList.get(m).getUser_id()),
					String.valueOf(notify_type) };
			String query = "select * from tbl_notification_images where user_id = ? and notify_type = ?";
			Cursor cursor = selectRecordsFromDB(query, keyArgs);
			cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			cv.put("comp_id", arrayList.get(m).getComp_id());
			cv.put("notify_type", notify_type);
			cv.put("message", arrayList.get(m).getMessage());
			cv.put("user_id", arrayList.get(m).getUser_id());
			cv.put("status", arrayList.get(m).getStatus());
			cv.put("logo", arrayList.get(m).getLogo());
			cv.put("time_stamp", arrayList.get(m).getTime_stamp());
			cv.put("isVisible", arrayList.get(m).getIsVisible());
			if (cursor.getCount() == 0) {
				myDataBase.insert("tbl_notification_images", null, cv);
			} else {
				myDataBase.update("tbl_notification_images", cv,
						"user_id = ? and notify_type = ?", keyArgs);
			}
			cursor.close();

		}
	}
	
	/**
	 * Sets status to the text "false" on every notification row whose comp_id matches; no rows are
	 * removed.
	 */
	public void updateNotificationDetails(String comp_id) {
		ContentValues cv = new ContentValues();
			cv.put("status", "false");
			myDataBase.update("tbl_notification_images", cv, "comp_id = ?",
					new String[] { String.valueOf(comp_id) });
	}

	/**
	 * Returns visible events as a new list, empty rather than null when nothing matches. Fields
	 * are read by column position, so the table's column order must match these indexes; position
	 * 8 is not read.
	 */
	public ArrayList<Eventsdetail> getEventsDetails() {
		ArrayList<Eventsdetail> arrayListEvents = new ArrayList<Eventsdetail>();
		String query = "select * from app_events where isVisible = 1 ";
		Cursor cursorEvents = selectRecordsFromDB(query, null);
		// Both the count check and moveToFirst guard the empty case, which leaves the list empty.
		if (cursorEvents.getCount() != 0) {
			if (cursorEvents.moveToFirst()) {
				do {
					Eventsdetail eventData = new Eventsdetail();
					eventData.setEvent_id(cursorEvents.getString(0));
					eventData.setEvent_name(cursorEvents.getString(1));
					eventData.setEvent_date_time(cursorEvents.getString(2));
					eventData.setEvent_place(cursorEvents.getString(3));
					eventData.setEvent_details(cursorEvents.getString(4));
					eventData.setEvent_image(cursorEvents.getString(5));
					eventData.setEvent_latitude(cursorEvents.getString(6));
					eventData.setEvent_longitude(cursorEvents.getString(7));
					eventData.setIsVisible(cursorEvents.getString(9));

					arrayListEvents.add(eventData);
				} while (cursorEvents.moveToNext());
			}
		}
		cursorEvents.close();
		return arrayListEvents;
	}

	/**
	 * Visible categories sorted by name, mapped from positions 0 to 6; the setters expect
	 * time_stamp at position 5 and isVisible at 6 in the table.
	 */
	public ArrayList<BrandCategoryModel> getCategoryDetails() {
		ArrayList<BrandCategoryModel> arrayList = new ArrayList<BrandCategoryModel>();
		String query = "select * from app_brand_category where isVisible = 1 order by name ASC";
		Cursor cursor = selectRecordsFromDB(query, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					BrandCategoryModel category = new BrandCategoryModel();
					category.setBrd_id(cursor.getString(0));
					category.setName(cursor.getString(1));
					category.setAndroid_image(cursor.getString(2));
					category.setIos_image(cursor.getString(3));
					category.setIsAllow(cursor.getString(4));
					category.setTime_stamp(cursor.getString(5));
					category.setIsVisible(cursor.getString(6));

					arrayList.add(category);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Visible photos of one event; String.valueOf turns a null id into the text "null", which is
	 * bound in place of SQL NULL.
	 */
	public ArrayList<PhotoModel> getEventsPhoto(String id) {
		ArrayList<PhotoModel> arrayList = new ArrayList<PhotoModel>();
		String query = "select * from app_photo where isVisible = 1 and  event_id = ?";
		Cursor cursor = selectRecordsFromDB(query, new String[] { String.valueOf(id) });
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					PhotoModel photo = new PhotoModel();
					photo.setPhoto_id(cursor.getString(0));
					photo.setEvent_id(cursor.getString(1));
					photo.setUser_id(cursor.getString(2));
					photo.setImage_path(cursor.getString(3));
					photo.setImage_thumb(cursor.getString(4));
					photo.setTime_stamp(cursor.getString(5));
					photo.setIsVisible(cursor.getString(6));

					arrayList.add(photo);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return arrayList;
	}

	/**
	 * Upsert by photo_id, the same pattern as insertAds.
	 */
	public void insertPhoto(ArrayList<PhotoModel> arrayList) {
		for (int m = 0; m < arrayList.size(); m++) {
			String[] idArgs = new String[] { String.valueOf(arrayList.get(m).getPhoto_id()) };
			String query = "select * from app_photo where photo_id = ?";
			Cursor cursor = selectRecordsFromDB(query, idArgs);
			cursor.moveToFirst();
			ContentValues cv = new ContentValues();

			cv.put("event_id", arrayList.get(m).getEvent_id());
			cv.put("photo_id", arrayList.get(m).getPhoto_id());
			cv.put("user_id", arrayList.get(m).getUser_id());

			cv.put("image_path", arrayList.get(m).getImage_path());
			cv.put("image_thumb", arrayList.get(m).getImage_thumb());

			 cv.put("time_stamp",arrayList.get(m).getTime_stamp());
			 cv.put("isVisible",arrayList.get(m).getIsVisible());

			if (cursor.getCount() == 0) {
				myDataBase.insert("app_photo", null, cv);
			} else {
				myDataBase.update("app_photo", cv, "photo_id = ?", idArgs);
			}
			cursor.close();

		}
	}

	
	/**
	 * Visible notifications, newest time_stamp first; position 0 is not read, so the mapping
	 * starts with notify_type at position 1.
	 */
	public ArrayList<NotificationImageModel> getNotificationDetails() {
		ArrayList<NotificationImageModel> arrayList = new ArrayList<NotificationImageModel>();
		String query = "select * from tbl_notification_images where isVisible = 1 order by time_stamp DESC ";
		Cursor cursor = selectRecordsFromDB(query, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					NotificationImageModel mNotifyData = new NotificationImageModel();
					mNotifyData.setNotify_type(cursor.getString(1));
					mNotifyData.setComp_id(cursor.getString(2));
					mNotifyData.setUser_id(cursor.getString(3));
					mNotifyData.setMessage(cursor.getString(4));
					mNotifyData.setStatus(cursor.getString(5));
					mNotifyData.setLogo(cursor.getString(6));
					mNotifyData.setTime_stamp(cursor.getString(7));
					mNotifyData.setIsVisible(cursor.getString(8));

					arrayList.add(mNotifyData);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return arrayList;
	}
	
	/**
	 * Upsert of product images by img_id; isVisible is written from the model, so re-sending an
	 * image hidden by deleteImage sets visibility from the model again.
	 */
	public void insertPhotos(ArrayList<ProductImageModel> imageModels) {
		for (int m = 0; m < imageModels.size(); m++) {
			String[] idArgs = new String[] { String.valueOf(imageModels.get(m).getImg_id()) };
			String query = "select * from app_product_image where img_id = ?";
			Cursor cursor = selectRecordsFromDB(query, idArgs);
			cursor.moveToFirst();
			ContentValues cv = new ContentValues();
			cv.put("img_id", imageModels.get(m).getImg_id());
			cv.put("comp_id", imageModels.get(m).getComp_id());
			cv.put("user_id", imageModels.get(m).getUser_id());
			cv.put("image_path", imageModels.get(m).getImage_path());
			cv.put("thumb_path", imageModels.get(m).getThumb_path());
			cv.put("caption", imageModels.get(m).getCaption());
			cv.put("time_stamp", imageModels.get(m)
						.getTime_stamp());
			cv.put("isVisible", imageModels.get(m)
					.getIsVisible());
			if (cursor.getCount() == 0) {
				myDataBase.insert("app_product_image", null, cv);
			} else {
				myDataBase.update("app_product_image", cv, "img_id = ?", idArgs);
			}
			cursor.close();

		}
	}

	/**
	 * Visible images of one company, newest time_stamp first, mapped from positions 0 to 7.
	 */
	public ArrayList<ProductImageModel> getProductImage(String comp_id) {
		ArrayList<ProductImageModel> arrayList = new ArrayList<ProductImageModel>();
		String query = "select * from app_product_image where isVisible = 1 and comp_id = ?"
				+ " order by time_stamp DESC ";
		Cursor cursor = selectRecordsFromDB(query, new String[] { String.valueOf(comp_id) });
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					ProductImageModel mImages = new ProductImageModel();
					mImages.setImg_id(cursor.getString(0));
					mImages.setComp_id(cursor.getString(1));
					mImages.setUser_id(cursor.getString(2));
					mImages.setImage_path(cursor.getString(3));
					mImages.setThumb_path(cursor.getString(4));
					mImages.setCaption(cursor.getString(5));
					mImages.setTime_stamp(cursor.getString(6));
					mImages.setIsVisible(cursor.getString(7));

					arrayList.add(mImages);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return arrayList;
	}
	
	/**
	 * Soft delete: sets isVisible to "0" so getProductImage no longer returns the row, while the
	 * row itself stays in app_product_image.
	 */
	public void deleteImage(String img_id) {
		ContentValues cv = new ContentValues();
			cv.put("isVisible", "0");
			myDataBase.update("app_product_image", cv, "img_id = ?",
					new String[] { String.valueOf(img_id) });
	}
}
