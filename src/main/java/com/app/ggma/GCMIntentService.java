/*
 * Receives push-messaging callbacks and turns each incoming message's "action" extra, a JSON
 * string, into a single system notification. onMessage and onDeletedMessages both reload the
 * static preferences and pass a JSON string to generateNotification. That method handles the first
 * matching top-level key, may save data to preferences or to the local database through
 * manageEvents and managePhotoNotification, and builds the Intent opened when the notification is
 * tapped. Static fields carry the context, preferences and database adapter between these steps,
 * so preferences must be loaded before generateNotification or updatePref runs. Nothing is shown
 * unless the stored "is_registration" value is exactly "true".
 */
package com.app.ggma;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.app.ggma.asynctask.DownloadAdsImages;
import com.app.ggma.database.DBAdapter;
import com.app.ggma.events.EventDetailActivity;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.interfaces.Webkey;
import com.app.ggma.model.Eventsdetail;
import com.app.ggma.model.NotificationImageModel;
import com.app.ggma.notification.NotificationViewPager;
import com.app.ggma.other.BirthdayActivity;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService implements Constant, Webkey {

	/**
	 * Count shown as the notification number. Being static, it keeps growing across messages for
	 * as long as the process lives, and nothing here resets it.
	 */
	public static int numMessages = 0;
	private static DBAdapter dbAdapter;
	private static boolean LOG_VAL = false;
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	/**
	 * Set in onMessage and read by openDB; the database writes happen only on the onMessage path,
	 * so the context is set before they need it.
	 */
	private static Context mContect;
	private static NotificationManager mNotificationManager;

	public GCMIntentService() {
		// Hands the sender ID to the base service, which uses it when registering the device.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Must come before updatePref, which writes through the static preferences field and would
		// fail if it were still unset.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		updatePref(registrationId);
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		ServerUtilities.register(context, "User", "myEMAIL", registrationId);
	}

	/**
	 * Stores the registration ID under "device_id", the key LoginActivity reads and sends as
	 * device_id in its request.
	 */
	public void updatePref(String registrationId) {
		editor = preferences.edit();
		editor.putString("device_id", registrationId);
		// commit writes synchronously, so the ID is stored before the server registration call
		// that follows.
		editor.commit();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// Unregister device on server
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = "";
		if (LOG_VAL) {
			Log.i("GCMBaseIntentService", "Received message");
		}
		// generateNotification reads the static preferences and openDB reads mContect, so both are
		// refreshed from this context on every message.
		mContect = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// The whole payload comes as one JSON string in the "action" extra.
			message = intent.getStringExtra("action");
			Log.i("GCMBaseIntentService", "Received message------------" + message);
			CommonUtilities.displayMessage(context, message);

			Log.e("TAG", "" + message);
			generateNotification(context, message);

		} catch (Exception e) {
			if (LOG_VAL)
				Log.e("GCMBaseIntentService", "" + e);
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// generateNotification reads the static field, so preferences are loaded here too.
		// JSONObject.quote escapes the resource strings below, so quotes in them cannot break the
		// JSON.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// notifies user, in the shape of a server's "other" message
		generateNotification(context, "{\"other\":[{\"ticker\":" + JSONObject.quote(message) + ",\"title\":"
				+ JSONObject.quote(getString(R.string.app_name)) + ",\"message\":" + JSONObject.quote(message) + "}]}");
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Returning the base class result leaves it to the library whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String mEventData) {
		int icon = R.drawable.ic_launcher_notification;
		boolean isPlaySound = true;
		Uri uriFile;
		// A device that has not stored "true" falls back to "f", and no notification is built.
		String regString = preferences.getString("is_registration", "f");
		if (regString.equals("true")) {

			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// Gives yyyy-MM-dd HH:mm:ss in local time; its first 10 characters are the day, used
			// by the reminder check and stored as the timestamp of photo notifications.
			String strDate = sdf.format(c.getTime());
			String contentTitle = "";
			String contentText = "";
			String contentTicker = "";
			Intent intent = null;
			try {
				JSONObject jsonResponse = new JSONObject(mEventData);

				// Keys are tested in this order and only the first match is handled: a payload
				// with both "AddEvents" and "other" takes the event branch. The testimonial and
				// uploadPhoto branches leave intent null, so they show nothing.
				if (jsonResponse.has("testimonial")) {
					// not handled
				} else if (jsonResponse.has("uploadPhoto")) {
					// not handled
				} else if (jsonResponse.has("AddEvents")) {
					JSONArray jsonArray = jsonResponse.getJSONArray("AddEvents");
					// Only the first array element is read. An empty array throws JSONException,
					// which ends the message without a notification.
					JSONObject objectEvents = jsonArray.getJSONObject(0);
					contentTicker = context.getString(R.string.new_event_added);
					contentTitle = context.getString(R.string.app_name);
					contentText = objectEvents.getString("event_name");
					
					ArrayList<Eventsdetail> mFinalArray = new ArrayList<Eventsdetail>();
				
					mFinalArray.clear();
					Eventsdetail object = new Eventsdetail();
					// getString throws if any of these keys is missing. That aborts the message at
					// the catch below, before anything is saved.
					object.setEvent_id(objectEvents.getString("event_id"));
					object.setEvent_name(objectEvents.getString("event_name"));
					object.setEvent_details(objectEvents.getString("event_details"));
					object.setEvent_date_time(objectEvents.getString("event_date_time"));
					object.setEvent_place(objectEvents.getString("event_place"));
					object.setEvent_image(objectEvents.getString("event_image"));
					object.setEvent_latitude(objectEvents.getString("event_latitude"));
					object.setEvent_longitude(objectEvents.getString("event_longitude"));
					object.setIsVisible(objectEvents.getString("isVisible"));
					object.setTime_stamp(objectEvents.getString("time_stamp"));

					mFinalArray.add(object);
					
					// The event is saved locally before the notification is built. The detail
					// screen gets the one-element list with "mPosition" 0, which points at this
					// event.
					manageEvents(mFinalArray);
					intent = new Intent(context, EventDetailActivity.class);
					intent.putExtra("detail", mFinalArray);
					intent.putExtra("mPosition", 0);

				} else if (jsonResponse.has("other")) {
					JSONArray jsonArray = jsonResponse.getJSONArray("other");
					JSONObject objectMessage = jsonArray.getJSONObject(0);
					contentTicker = objectMessage.getString("ticker");
					contentTitle = objectMessage.getString("title");
					contentText = objectMessage.getString("message");
					
					// save notification message
					editor = preferences.edit();
					// The message text is kept under "notification_msg", and tapping opens the
					// splash screen rather than a detail view.
					editor.putString("notification_msg", contentText);
					editor.commit();
					
					intent = new Intent(context, SplashActivity.class);

				} else if (jsonResponse.has("download")) {
					/*
					 * Open the app's store page
					 */
					JSONArray jsonArray = jsonResponse.getJSONArray("download");
					JSONObject objectMessage = jsonArray.getJSONObject(0);
					contentTicker = objectMessage.getString("ticker");
					contentTitle = objectMessage.getString("title");
					contentText = objectMessage.getString("message");
					// Builds a market: URI for this app's own package name.
					final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					
				} else if (jsonResponse.has("reminder")) {
					JSONObject jsonReminder = jsonResponse.getJSONObject("reminder");
					String messageData = jsonReminder.getString("message");
					contentTicker = context.getString(R.string.reminder_ticker);
					contentTitle = context.getString(R.string.app_name);
					contentText = messageData + " Today";
					// Example: a reminder already stored earlier today begins with the same 10
					// characters as strDate, so the method returns without notifying. The empty
					// default never matches a 10-character prefix, so the first reminder is shown.
					String getOldDate = preferences.getString("reminder_noty_date", "");

					// same day: the stored date starts with today's yyyy-MM-dd
					if (getOldDate.startsWith(strDate.substring(0, 10))) {
						return;
					} else {
						// save reminder notification
						editor = preferences.edit();
						// The full payload and the time it was shown are saved; that date is what
						// the same-day check reads next time.
						editor.putString("reminder_noty", jsonResponse.toString());
						editor.putString("reminder_noty_date", strDate);
						editor.commit();
						intent = new Intent(context, BirthdayActivity.class);
					}

				} else if(jsonResponse.has("photoNotification")){
	
					deBug("Got Notification Photo");
					
					ArrayList<NotificationImageModel> arrayList = new ArrayList<NotificationImageModel>();
					NotificationImageModel imageModel = new NotificationImageModel();
					 
					// This branch and the next two differ only in the JSON key and the notify_type
					// "1", "2" or "3". That type is both stored in the database and passed to
					// NotificationViewPager.
					JSONArray jsonArray = jsonResponse.getJSONArray("photoNotification");
					 JSONObject objectNoti = jsonArray.getJSONObject(0);
					 contentTicker = objectNoti.getString("ticker");
					 contentTitle = objectNoti.getString("title");
					 contentText = objectNoti.getString("message");
					 
					 imageModel.setComp_id(objectNoti.getString("comp_id"));
					 imageModel.setUser_id(objectNoti.getString("user_id"));
					 imageModel.setMessage(objectNoti.getString("message"));
					 imageModel.setIsVisible("1");
					 imageModel.setLogo(objectNoti.getString("logo"));
					 imageModel.setStatus("true");
					 // The timestamp is the local receive time from strDate, not a value from the
					 // payload.
					 imageModel.setTime_stamp(strDate);
					 arrayList.add(imageModel);
					 managePhotoNotification(arrayList,"1");
					 
					 intent = new Intent(context, NotificationViewPager.class);
					 intent.putExtra("data", arrayList);
					 intent.putExtra("notify_type", "1");
					 // Notifications from the three image branches skip sound and vibration.
					 isPlaySound = false;
				} else if(jsonResponse.has("ratingNotification")){
					deBug("Got Notification Photo");
					ArrayList<NotificationImageModel> arrayList = new ArrayList<NotificationImageModel>();
					NotificationImageModel imageModel = new NotificationImageModel();
					 
					JSONArray jsonArray = jsonResponse.getJSONArray("ratingNotification");
					 JSONObject objectNoti = jsonArray.getJSONObject(0);
					 contentTicker = objectNoti.getString("ticker");
					 contentTitle = objectNoti.getString("title");
					 contentText = objectNoti.getString("message");
					 
					 imageModel.setComp_id(objectNoti.getString("comp_id"));
					 imageModel.setUser_id(objectNoti.getString("user_id"));
					 imageModel.setMessage(objectNoti.getString("message"));
					 imageModel.setIsVisible("1");
					 imageModel.setLogo(objectNoti.getString("logo"));
					 imageModel.setStatus("true");
					 imageModel.setTime_stamp(strDate);
					 arrayList.add(imageModel);
					 managePhotoNotification(arrayList,"2");
					 
					 intent = new Intent(context, NotificationViewPager.class);
					 intent.putExtra("data", arrayList);
					 intent.putExtra("notify_type", "2");
					 isPlaySound = false;
				}else if(jsonResponse.has("followNotification")){
				deBug("Got Notification Photo");
				
				ArrayList<NotificationImageModel> arrayList = new ArrayList<NotificationImageModel>();
				NotificationImageModel imageModel = new NotificationImageModel();
				 
				JSONArray jsonArray = jsonResponse.getJSONArray("followNotification");
				 JSONObject objectNoti = jsonArray.getJSONObject(0);
				 contentTicker = objectNoti.getString("ticker");
				 contentTitle = objectNoti.getString("title");
				 contentText = objectNoti.getString("message");
				 
				 imageModel.setComp_id(objectNoti.getString("comp_id"));
				 imageModel.setUser_id(objectNoti.getString("user_id"));
				 imageModel.setMessage(objectNoti.getString("message"));
				 imageModel.setIsVisible("1");
				 imageModel.setLogo(objectNoti.getString("logo"));
				 imageModel.setStatus("true");
				 imageModel.setTime_stamp(strDate);
				 arrayList.add(imageModel);
				 managePhotoNotification(arrayList,"3");
				 
				 intent = new Intent(context, NotificationViewPager.class);
				 intent.putExtra("data", arrayList);
				 intent.putExtra("notify_type", "3");
				 isPlaySound = false;
				}else if (jsonResponse.has("advertisement")) {
					JSONObject jsonAdvertisement = jsonResponse.getJSONObject("advertisement");
					String imagePath = jsonAdvertisement.getString("imagePath");
					
					DownloadAdsImages adsImages = new DownloadAdsImages();
					// The image path is downloaded in the background and the method returns, so an
					// advertisement never produces a notification.
					adsImages.execute(imagePath);
					return;
				}

			} catch (JSONException e1) {
				// Malformed JSON or a missing key ends here with no notification.
				e1.printStackTrace();
				return;
			}
			// testimonial, uploadPhoto and unknown keys open nothing: no notification
			if (intent == null) {
				return;
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(contentTitle);
			mBuilder.setContentText(contentText);
			mBuilder.setTicker(contentTicker);
			mBuilder.setSmallIcon(icon);
			// The LED blinks 3000 ms on and 3000 ms off.
			mBuilder.setLights(Color.YELLOW, 3000, 3000);

			// Points at the app's raw notification sound by package name and resource ID.
			uriFile = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.shubharambh_notification);
			
			// Example: the third notification shown since the process started shows 3.
			numMessages++;
			mBuilder.setNumber(numMessages);
			mBuilder.setAutoCancel(true);

			if (isPlaySound) {
				mBuilder.setSound(uriFile);
				// Waits 1000 ms, vibrates 1000 ms, then pauses 1000 ms.
				long[] pattern = { 1000, 1000, 1000 };
				mBuilder.setVibrate(pattern);
			} 
			// Creates an Intent for the Activity
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addParentStack(HomeActivity.class);
			// The target Intent goes on top of the parent activities added for HomeActivity, so
			// Back leads through that stack instead of leaving the app.
			stackBuilder.addNextIntent(intent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the newest message's.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
			mBuilder.setContentIntent(resultPendingIntent);
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The fixed ID 100 makes each new notification replace the one before, so only the
			// latest is visible.
			int id = 100;
			mNotificationManager.notify(id, mBuilder.build());
		}
	}

	/**
	 * Opens, inserts and closes within each call, so no connection stays open between messages.
	 */
	private static void manageEvents(ArrayList<Eventsdetail> arrayList) {
		openDB();
		dbAdapter.openDataBase();
		dbAdapter.insertEventsDetails(arrayList);
		dbAdapter.close();
	}

	private static void managePhotoNotification(ArrayList<NotificationImageModel> arrayList, String notify_type) {
		openDB();
		dbAdapter.openDataBase();
		dbAdapter.insertNotificationDetails(arrayList,notify_type);
		dbAdapter.close();
	}

	/**
	 * Gets the shared adapter for the stored context and makes sure the database exists. An
	 * IOException from createDataBase is dropped, and the callers go on to openDataBase.
	 */
	public static void openDB() {
		dbAdapter = DBAdapter.getDBAdapterInstance(mContect);
		try {
			dbAdapter.createDataBase();
		} catch (IOException ioe) {

		}
	}

	/**
	 * Always logs at error level under "TAG GCM", whatever LOG_VAL is set to.
	 */
	public static void deBug(String string) {
		Log.e("TAG GCM", string);
	}

}
