/*
 * Lets the user create a new event or edit an existing one, then sends it to a web service and
 * stores the server's copy in the local database. onCreate clears the stored event coordinates
 * and, when the launching intent carries extras, loads the serialized event under "data" and fills
 * the form through updateView. Picker dialogs, the camera or gallery with a crop step, and a map
 * screen fill the activity's fields and the "event_latitude"/"event_longitude" preferences. The
 * done action runs callSubmit, which checks the form and posts it. Its callback passes the reply
 * to manageResponce, which saves the returned event, sets RESULT_OK and closes the screen.
 */
package com.app.ggma.events;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.CropDetailsAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.map.MapActivity;
import com.app.ggma.model.CropDetails;
import com.app.ggma.model.Eventsdetail;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEventsActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * camera, crop, gallery and map results apart.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	private static final int MAP = 4;

	private Button butEDate, butETime;
	private RelativeLayout layoutImage;
	/**
	 * Cropped bitmap from the crop activity; callSubmit reads it only when isUpdatePics is true.
	 */
	private Bitmap mPhoto;
	private ImageView eventImage;
	private EditText editETitle, editEVenue, editEDetails;
	/**
	 * Set once a cropped image arrives, so callSubmit sends an empty "event_image" unless the user
	 * picked a new picture.
	 */
	private boolean isUpdatePics = false;
	/**
	 * tt and dd become 1 once a time or a date has been set, and are handed to the picker
	 * fragments under the keys "tt" and "dd".
	 */
	private int mHour = 0, mMin, tt = 0, mDay = 0, mMonth = 0, mYear = 0,
			dd = 0;
	/**
	 * Sent as "event_id"; stays "0" for a new event and holds the loaded event's id in edit mode,
	 * which also picks the toast text in manageResponce.
	 */
	private String mId = "0";
	boolean isEditAllow = false;
	private Eventsdetail eventsdetail = new Eventsdetail();
	private Uri mImageCaptureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event);
		setTitleFont(getString(R.string.add_events));
		initControl();
		// Clears coordinates left in preferences by an earlier event; a new event with no map pick
		// therefore submits empty latitude and longitude strings.
		updatePre("event_latitude", "");
		updatePre("event_longitude", "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Any extras bundle at all switches on edit mode.
			isEditAllow = true;
			Intent intent = getIntent();
			if (intent != null) {
				eventsdetail = (Eventsdetail) intent
						.getSerializableExtra("data");
			}
		} else {
			isEditAllow = false;
		}
		if (isEditAllow) {
			updateView();
		}

	}

	private void updateView() {
		// Copies the loaded event into the form and fields so that a later submit updates that
		// event.
		mId = eventsdetail.getEvent_id();

		editETitle.setText(eventsdetail.getEvent_name());

		editEVenue.setText(eventsdetail.getEvent_place());

		editEDetails.setText(eventsdetail.getEvent_details());

		// Expects the stored value as a date part and a time part separated by a space; str[0] is
		// parsed as yyyy-MM-dd and str[1] is split on colons.
		String str[] = eventsdetail.getEvent_date_time().split(" ");

		Date date = new Date();
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		try {
			// If parsing fails, date keeps its initial value of the current moment, so the form
			// shows today's date.
			date = date_format.parse(str[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Calendar.MONTH is zero-based, which matches the index into the months array and the
		// convention onDateSet uses.
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mYear = calendar.get(Calendar.YEAR);
		String time[] = str[1].split(":");
		// A time part of "14:05:00" gives mHour 14 and mMin 5; the button text here is built
		// without zero padding, so it reads "14 : 5".
		mHour = Integer.valueOf(time[0]);
		mMin = Integer.valueOf(time[1]);
		tt = 1;
		dd = 1;

		String months[] = getResources().getStringArray(R.array.array_months);

		butETime.setText(mHour + " : " + mMin);
		butEDate.setText(months[mMonth] + " " + mDay + " , " + mYear);

		// Seeds the coordinate preferences with the event's own values so that submitting without
		// opening the map keeps them.
		updatePre("event_latitude", eventsdetail.getEvent_latitude());
		updatePre("event_longitude", eventsdetail.getEvent_longitude());

		String picsUrl = eventsdetail.getEvent_image();
		// The image is loaded only for a non-empty URL.
		if (picsUrl.length() != 0) {

			Picasso.with(getApplicationContext()).load(picsUrl)
					.into(eventImage);

		}

	}

	/**
	 * Initialize the Controls
	 */
	private void initControl() {

		eventImage = (ImageView) findViewById(R.id.eventImage);
		editETitle = (EditText) findViewById(R.id.editETitle);
		editEVenue = (EditText) findViewById(R.id.editEVenue);
		editEDetails = (EditText) findViewById(R.id.editEDetails);
		butETime = (Button) findViewById(R.id.butETime);
		butEDate = (Button) findViewById(R.id.butEDate);
		// The date button, the time button and the image area open the date picker, the time
		// picker and the image-source dialog.
		butEDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callDate();

			}
		});
		butETime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callTime();

			}
		});
		layoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
		layoutImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callUpdateImage();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.event_done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_done:

			// Validation and the network request both happen inside callSubmit; the screen stays
			// open until a successful reply.
			callSubmit();

			break;

		default:
			value = super.onOptionsItemSelected(item);
			break;
		}

		return value;

	}

	private void callSubmit() {

		// With no network, only an alert is shown and nothing is read or sent.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection));
		} else {

			eventImage = (ImageView) findViewById(R.id.eventImage);
			final String title = editETitle.getText().toString();

			final String venue = editEVenue.getText().toString();
			final String details = editEDetails.getText().toString();
			final String dateTime = getDateval();
			// Coordinates come from preferences written by onCreate, updateView or mapDetails, not
			// from any view.
			final String latitude = preferences
					.getString("event_latitude", "0");
			final String longitude = preferences
					.getString("event_longitude", "0");
			String image = "";
			if (isUpdatePics) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mPhoto.compress(Bitmap.CompressFormat.PNG, 75, baos);
				// The cropped bitmap is sent as a PNG byte array in Base64, with the default
				// flags.
				image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
			// Checks run in order and the first empty field produces its toast and stops the
			// submit; the date and time checks pass once onDateSet, onTimeSet or updateView has
			// written text into the buttons.
			if (title.trim().length() == 0) {

				preToast(getString(R.string.please_enter_event_title));

			} else if (venue.trim().length() == 0) {

				preToast(getString(R.string.please_enter_event_venue));

			} else if (details.trim().length() == 0) {

				preToast(getString(R.string.please_enter_event_details));

			} else if (butEDate.getText().toString().trim().length() == 0) {

				preToast(getString(R.string.please_select_date));

			} else if (butETime.getText().toString().trim().length() == 0) {

				preToast(getString(R.string.please_select_time));

			} else {
				// The progress dialog opened here is closed by the response callback.
				startDialogBar();
				String url = "http://203.0.113.8/ggma/webservices/InsertEventData.php";

				ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_name", title));
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_date_time", dateTime));
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_place", venue));
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_details", details));
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_latitude", latitude));
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_longitude", longitude));
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_image", image));
				nameValuePairsBody.add(new BasicNameValuePair(
						"isVisible", "1"));
				// "0" for a new event, the edited event's id otherwise
				nameValuePairsBody.add(new BasicNameValuePair(
						"event_id", mId));
				GetDetailsAsyncTask mGetDetailsAsyncTask = new GetDetailsAsyncTask(
						url, nameValuePairsBody, new Webservicecallback() {

							@Override
							public void setResponse(Object response, int value) {
								closeDialogBar();
								// The raw response is parsed as JSON by manageResponce.
								manageResponce(response.toString());
							}

							@Override
							public Object getResonse() {
								return null;
							}
						});
				mGetDetailsAsyncTask.execute("");
			}

		}

	}

	protected void manageResponce(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			// Anything but the string "true" in "status" counts as a failure and leaves the screen
			// open.
			if (!jsonObject.getString("status").equals("true")) {
				preToast("Something going wrong! Please try later");
				return;
			}
			JSONArray array = jsonObject.getJSONArray("result");
			ArrayList<Eventsdetail> finalData = new ArrayList<Eventsdetail>();
			// Only the first element of "result" is read. A missing key, or an empty array, throws
			// JSONException and falls into the catch below.
			JSONObject objectEvents = array.getJSONObject(0);
			Eventsdetail object = new Eventsdetail();
			object.setEvent_id(objectEvents
					.getString("event_id"));
			object.setEvent_name(objectEvents
					.getString("event_name"));
			object.setEvent_details(objectEvents
					.getString("event_details"));
			object.setEvent_date_time(objectEvents
					.getString("event_date_time"));
			object.setEvent_place(objectEvents
					.getString("event_place"));
			object.setEvent_image(objectEvents
					.getString("event_image"));
			object.setEvent_latitude(objectEvents
					.getString("event_latitude"));
			object.setEvent_longitude(objectEvents
					.getString("event_longitude"));
			object.setIsVisible(objectEvents
					.getString("isVisible"));
			object.setTime_stamp(objectEvents
					.getString("time_stamp"));
			finalData.add(object);
			// The event built from the server's reply, not from the form, is written to the
			// database.
			openDB();
			dbAdapter.openDataBase();
			dbAdapter.insertEventsDetails(finalData);
			dbAdapter.close();
			// RESULT_OK tells the calling activity that an event was added or changed.
			setResult(RESULT_OK);
			if (mId.equals("0")) {
				preToast(getString(R.string.event_successfully_added));
			} else {
				preToast(getString(R.string.update_successfully_added));
			}
			finish();

		} catch (JSONException e) {

			preToast("Something going wrong! Please try later");
			e.printStackTrace();

		}

	}

	public void callMapView(View view) {

		Intent intent = new Intent(getApplicationContext(), MapActivity.class);
		// The coordinates come back in onActivityResult under MAP and are stored by mapDetails.
		startActivityForResult(intent, MAP);

	}

	public void callUpdateImage() {
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

		final CharSequence data[] = {
				getResources().getString(R.string.camera),
				getResources().getString(R.string.gallery) };
		builderSingle.setTitle(R.string.choose_an_action).setItems(data,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Index 0 is the camera item and index 1 the gallery item; neither
						// callCamera nor callGallery reads the view argument here.
						if (which == 0) {
							callCamera(getCurrentFocus());
						} else {
							callGallery(getCurrentFocus());
						}

					}
				});
		builderSingle.create();
		builderSingle.show();
	}

	/**
	 * Choose from Camera
	 */
	@Override
	public void callCamera(View view) {

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// The photo is written to a file on external storage with a millisecond timestamp in its
		// name. mImageCaptureUri keeps its location because doCrop uses it after the camera
		// returns.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_"+String.valueOf(System.currentTimeMillis())+".jpg"));
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		try {
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case PICK_FROM_CAMERA:

				doCrop();

				break;
			case PICK_FROM_FILE:

				// The gallery's content URI replaces the camera file URI, so doCrop always crops
				// whichever image came last.
				mImageCaptureUri = returnedIntent.getData();

				doCrop();
				break;
			case CROP_FROM_CAMERA:
				try {
					Bundle extras = returnedIntent.getExtras();
					if (extras != null) {
						// The crop app returns the bitmap itself in the "data" extra because
						// doCrop asked for return-data.
						mPhoto = extras.getParcelable("data");
						eventImage.setImageBitmap(mPhoto);
						isUpdatePics = true;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.no_data_found,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MAP:

				mapDetails(returnedIntent.getExtras());
				break;

			default:
				break;
			}
		}

	}

	private void mapDetails(Bundle extras) {
		// Both keys must be present in the map result, because toString is called on each value.
		updatePre("event_latitude", extras.getString("event_latitude")
				.toString());
		updatePre("event_longitude", extras.getString("event_longitude")
				.toString());

	}

	/**
	 * Choose from gallery
	 */
	@Override
	public void callGallery(View view) {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);

	}

	public void doCrop() {

		final ArrayList<CropDetails> cropOptions = new ArrayList<CropDetails>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		// Looks for activities that handle the crop action before launching, so a missing crop app
		// gives a toast instead of an exception.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		int size = list.size();
		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app",
					Toast.LENGTH_SHORT).show();
		} else {
			intent.setData(mImageCaptureUri);
			// Asks for a 3:2 crop, scaled, returned as data in the result.
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			// With exactly one crop app, it is launched directly by an explicit component and no
			// chooser is shown.
			if (size == 1) {
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);
				i.setComponent(new ComponentName(
						res.activityInfo.packageName, res.activityInfo.name));
				startActivityForResult(i, CROP_FROM_CAMERA);

			} else {

				for (ResolveInfo res : list) {

					final CropDetails co = new CropDetails();
					co.title = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					co.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					// Each option gets its own copy of the crop intent, aimed at that app's
					// activity, so that picking a list item launches exactly that app.
					co.appIntent = new Intent(intent);
					co.appIntent
							.setComponent(new ComponentName(
									res.activityInfo.packageName,
									res.activityInfo.name));

					cropOptions.add(co);

				}
				CropDetailsAdapter adapter = new CropDetailsAdapter(getApplicationContext(),cropOptions);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose Crop App");
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								startActivityForResult(
										cropOptions.get(item).appIntent,
										CROP_FROM_CAMERA);
							}
						});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						// Cancelling the chooser deletes the image at mImageCaptureUri and clears
						// the field.
						if (mImageCaptureUri != null) {
							getContentResolver().delete(mImageCaptureUri, null,
									null);
							mImageCaptureUri = null;
						}
					}
				});

				builder.create().show();

			}

		}

	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based; getDateval adds one when it builds the string to send.
		mDay = dayOfMonth;
		mMonth = monthOfYear;
		mYear = year;
		dd = 1;
		String months[] = getResources().getStringArray(R.array.array_months);
		String text = months[mMonth] + " " + mDay + " , " + mYear;

		butEDate.setText(text);

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMin = minute;
		tt = 1;

		String hr = String.valueOf(mHour);
		String mn = String.valueOf(mMin);
		// Pads to two digits, so 9 and 5 display as "09 : 05".
		if (hr.length() == 1) {
			hr = "0" + hr;
		}
		if (mn.length() == 1) {
			mn = "0" + mn;
		}
		butETime.setText(hr + " : " + mn);

	}

	private void callDate() {
		DialogFragment newFragment = new BaseActivity.DatePickerFragment();
		Bundle args = new Bundle();

		// Passes the current date fields and the dd flag as arguments to BaseActivity's date
		// picker fragment.
		args.putInt("key", 1);
		args.putInt("yy", mYear);
		args.putInt("da", mDay);
		args.putInt("mm", mMonth);
		args.putInt("dd", dd);

		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	private void callTime() {
		DialogFragment newFragment = new BaseActivity.TimePickerFragment();
		Bundle args = new Bundle();
		// Passes the current hour, minute and tt flag as arguments to BaseActivity's time picker
		// fragment.
		args.putInt("hh", mHour);
		args.putInt("mm", mMin);
		args.putInt("tt", tt);
		args.putInt("key", 1);
		newFragment.setArguments(args);

		newFragment.show(getSupportFragmentManager(), "timePicker");

	}

	/**
	 * Builds the "event_date_time" value in the format updateView parses back, with seconds fixed
	 * at zero.
	 */
	private String getDateval() {

		String dateTime = "";

		// For example, mMonth 2, mDay 5, mHour 9 and mMin 7 give "-03-05 09:07:00" after the year,
		// because each part is padded to two digits.
		int mMon = mMonth + 1;
		String monthVal = String.valueOf(mMon);
		if (monthVal.length() == 1) {
			monthVal = "0" + mMon;
		}
		String dayVal = String.valueOf(mDay);
		if (dayVal.length() == 1) {
			dayVal = "0" + mDay;
		}
		String hVal = String.valueOf(mHour);
		if (hVal.length() == 1) {
			hVal = "0" + mHour;
		}
		String mVal = String.valueOf(mMin);
		if (mVal.length() == 1) {
			mVal = "0" + mMin;
		}

		dateTime = mYear + "-" + monthVal + "-" + dayVal + " " + hVal + ":"
				+ mVal + ":00";

		return dateTime;

	}

}
