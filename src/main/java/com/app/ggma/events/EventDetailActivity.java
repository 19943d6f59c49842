/*
 * Shows a swipeable pager of event detail pages built from the event list passed in the launching
 * intent, opening at the passed position. initControl reads the list and the index and hands them
 * to EvensAdapter. EvensAdapter inflates one page per event and fills it with name, venue,
 * details, weekday, date and cover image. Each page's clickable views carry their event index as a
 * tag, so click handlers look the event up in mFinalArray to open the map screen, the gallery
 * screen or the system calendar with the event prefilled. Page views and map and calendar taps are
 * reported through callTrackerEvents.
 */
package com.app.ggma.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.gallery.GalleryImageActivity;
import com.app.ggma.map.MapActivity;
import com.app.ggma.model.Eventsdetail;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventDetailActivity extends BaseActivity {

	ViewPager viewPager;
	/**
	 * Events backing the pager; getCount reads its size, so it must be filled before the adapter
	 * is set. It stays empty when the intent has no "detail" extra, which leaves the pager with no
	 * pages.
	 */
	public ArrayList<Eventsdetail> mFinalArray = new ArrayList<Eventsdetail>();

	/**
	 * Index of the page to open first; afterwards the page-change listener keeps it equal to the
	 * page in view.
	 */
	int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_viewpager);

		setTitleFont(getString(R.string.event_details));

		initControl();
	}

	public void initControl() {

		Intent intentData = getIntent();
		Bundle bundle = getIntent().getExtras();

		// The list arrives as a Serializable extra under "detail" and the start index under
		// "mPosition". Of the two reads, the one from the extras bundle is the value that remains.
		if (intentData.hasExtra("detail")) {
			mFinalArray = (ArrayList<Eventsdetail>) intentData
					.getSerializableExtra("detail");
			mPosition = intentData.getIntExtra("mPosition", 0);
			mPosition = bundle.getInt("mPosition");
		}

		viewPager = (ViewPager) findViewById(R.id.clickedEvent);

		EvensAdapter mAdapter = new EvensAdapter();

		viewPager.setAdapter(mAdapter);
		// Set after the adapter so the pager has pages to select; ViewPager clamps an index past
		// the end to the last page.
		viewPager.setCurrentItem(mPosition);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = false;
		switch (item.getItemId()) {
		// The action bar's home button acts like the back key and closes this screen.
		case android.R.id.home:
			onBackPressed();
			returnval = true;
			break;

		default:
			returnval = super.onOptionsItemSelected(item);
			break;
		}
		return returnval;
	}

	public void setresult(ArrayList<Eventsdetail> result) {

		closeDialogBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Builds one detail page per event, and serves as the click listener for the buttons on every
	 * page.
	 */
	public class EvensAdapter extends PagerAdapter implements
			android.view.View.OnClickListener {

		/**
		 * These view fields are reassigned each time a page is built, so they point at the most
		 * recently built page. Click handling reads the event index from view tags rather than
		 * from these fields.
		 */
		TextView textEvent, textTime, textDateVal, textVenue, textDetail;
		RelativeLayout layoutCalender, layoutMap;
		Button buttonMap, buttonGallery, buttonTesti;

		public EvensAdapter() {

		}

		@Override
		public int getCount() {
			return mFinalArray.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page itself as its key, so an identity
			// comparison is enough.
			return view == ((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public Object instantiateItem(View container, int position) {

			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View convertView = mInflater.inflate(
					R.layout.activity_event_detail, null);

			// The pager only asks for indexes below getCount, so this lookup stays inside
			// mFinalArray.
			final Eventsdetail eventsdetail = mFinalArray.get(position);

			// Sent for every page built, which includes neighbouring pages the pager creates
			// before they are shown.
			callTrackerEvents(getString(R.string.t_events_screen), "View "
					+ eventsdetail.getEvent_name() + " " + "Events", "");

			textEvent = (TextView) convertView.findViewById(R.id.textEvent);
			textTime = (TextView) convertView.findViewById(R.id.textTime);
			textDateVal = (TextView) convertView.findViewById(R.id.textDate);

			textVenue = (TextView) convertView.findViewById(R.id.textVenue);
			textDetail = (TextView) convertView.findViewById(R.id.textDetails);

			buttonMap = (Button) convertView.findViewById(R.id.butReg);
			buttonMap.setOnClickListener(EvensAdapter.this);
			// The tag stores the event index; the click handlers turn it back into an int with
			// toString and Integer.valueOf.
			buttonMap.setTag(position);

			buttonGallery = (Button) convertView.findViewById(R.id.butGallery);
			buttonGallery.setOnClickListener(EvensAdapter.this);
			buttonGallery.setTag(position);

			buttonTesti = (Button) convertView.findViewById(R.id.butTesti);
			buttonTesti.setOnClickListener(EvensAdapter.this);
			buttonTesti.setTag(position);

			layoutCalender = (RelativeLayout) convertView
					.findViewById(R.id.layoutCal);
			layoutMap = (RelativeLayout) convertView
					.findViewById(R.id.layoutMap);

			layoutMap.setTag(position);

			layoutMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The index comes from the tag, while the tracker message uses the event
					// captured when this page was built; both refer to the same entry.
					int mPos = Integer.valueOf(v.getTag().toString());

					callTrackerEvents(getString(R.string.t_events_screen),
							"Click " + eventsdetail.getEvent_name() + " "
									+ "Map", "");

					Intent intent = new Intent(getApplicationContext(),
							MapActivity.class);

					String latitude = mFinalArray.get(mPos)
							.getEvent_latitude();
					String longitude = mFinalArray.get(mPos)
							.getEvent_longitude();
					String mholdername = mFinalArray.get(mPos).getEvent_name();

					intent.putExtra("name", mholdername);
					intent.putExtra("lat", latitude);
					intent.putExtra("long", longitude);

					// A blank or whitespace-only coordinate shows a toast, and MapActivity is not
					// started.
					if (latitude.trim().length() == 0
							|| longitude.trim().length() == 0) {
						preToast("Map address not found");
						return;
					} else {
						startActivity(intent);
					}
				}
			});

			layoutCalender.setTag(position);
			layoutCalender.setOnClickListener(new View.OnClickListener() {

				@SuppressLint({ "NewApi", "InlinedApi" })
				@Override
				public void onClick(View v) {

					// Any failure in this block is turned into the toast in the catch. Examples
					// are a date string shorter than sixteen characters, or no app able to handle
					// the intent.
					try {
						int mPos = Integer.valueOf(v.getTag().toString());

						callTrackerEvents(getString(R.string.t_events_screen),
								"Click " + eventsdetail.getEvent_name() + " "
										+ "Calender", "");

						String datetime = mFinalArray.get(mPos)
								.getEvent_date_time();

						Calendar cal = Calendar.getInstance();

						// Fixed positions assume the string starts with "yyyy-MM-dd HH:mm":
						// characters 0-3 are the year, 5-6 the month, 8-9 the day, 11-12 the hour
						// and 14-15 the minute.
						int year = Integer.valueOf(datetime.substring(0, 4));
						int month = Integer.valueOf(datetime.substring(5, 7));
						int date = Integer.valueOf(datetime.substring(8, 10));
						int hour = Integer.valueOf(datetime.substring(11, 13));
						int minute = Integer.valueOf(datetime.substring(14, 16));

						// Calendar months start at 0, so a month field of "03" becomes 2.
						cal.set(year, month - 1, date, hour, minute);

						long startMillis = cal.getTimeInMillis();

						// From API level 14 the CalendarContract insert screen gets the begin
						// time, title, description and busy status. Older versions get the generic
						// event edit intent with only begin time, title and a yearly repeat rule.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

							Intent calIntent = new Intent(Intent.ACTION_INSERT)

									.setData(CalendarContract.Events.CONTENT_URI)
									.putExtra(
											CalendarContract.EXTRA_EVENT_BEGIN_TIME,
											startMillis)
									.putExtra(
											CalendarContract.Events.TITLE,
											mFinalArray.get(mPos).getEvent_name())
									.putExtra(
											CalendarContract.Events.DESCRIPTION,
											mFinalArray.get(mPos)
													.getEvent_details())
									.putExtra(
											CalendarContract.Events.AVAILABILITY,
											CalendarContract.Events.AVAILABILITY_BUSY)
									.putExtra(Intent.EXTRA_EMAIL, "");
							startActivity(calIntent);

						} else {
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", startMillis);
							intent.putExtra("rrule", "FREQ=YEARLY");
							intent.putExtra("title", mFinalArray.get(mPos)
									.getEvent_name());

							startActivity(intent);
						}

					} catch (Exception e) {
						Toast.makeText(
								getApplicationContext(),
								"Calender feature is not available in this phone",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Splitting at the space gives the date part at index 0, which is parsed below, and
			// the time part at index 1, which is shown unchanged in the time text.
			String[] mArray = eventsdetail.getEvent_date_time().split(" ");

			textEvent.setText(eventsdetail.getEvent_name());

			textVenue.setText("Venue: " + eventsdetail.getEvent_place());
			textDetail.setText("Detail: " + eventsdetail.getEvent_details());

			Date date = new Date();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			// If the date does not parse, date keeps its initial value, the current moment, so
			// today's weekday and date are shown.
			try {
				date = simpleDateFormat.parse(mArray[0]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// 1-> Sun, 2-> Mon...7 Sat

			int month = cal.get(Calendar.MONTH);

			int dayOfMonth = cal.get(Calendar.DATE);

			String[] dayArray = getResources().getStringArray(R.array.array_day);

			String[] monthArray = getResources().getStringArray(
					R.array.array_months);

			// DAY_OF_WEEK runs from 1 to 7, hence the minus one. MONTH is already zero-based and
			// indexes array_months directly.
			textTime.setText(dayArray[dayOfWeek - 1] + " at " + mArray[1]);
			textDateVal.setText(monthArray[month] + " " + " "
					+ dayOfMonth);

			Display display = getWindowManager().getDefaultDisplay();

			RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.album);

			// The cover area is sized to 30 percent of the screen height, for example 384 pixels
			// on a 1280-pixel-tall display.
			rl.getLayoutParams().height = display.getHeight() * 30 / 100;

			ImageView img = (ImageView) convertView
					.findViewById(R.id.albumCover);

			String mImage = eventsdetail.getEvent_image();

			// An empty image string leaves the ImageView with its layout default; otherwise
			// Picasso loads the image asynchronously into it.
			if (mImage.length() != 0) {
				Picasso	.with(getApplicationContext())
						.load(mImage).into(
								img);
			}

			((ViewPager) container).addView(convertView, 0);
			// The page was added to the container just above. Returning the same view is what
			// isViewFromObject matches and what destroyItem later removes.
			return convertView;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves nothing of its own; pages are rebuilt from
			// mFinalArray.
			return null;
		}

		/**
		 * Opens GalleryImageActivity for the tapped event, passing its id and the event object.
		 * The local mPosition shadows the activity field, so the tracked page index is left
		 * unchanged.
		 */
		public void callEventGallery(View v) {

			int mPosition = Integer.valueOf(v.getTag().toString());

			callTrackerEvents(getString(R.string.t_events_screen), "Click "
					+ mFinalArray.get(mPosition).getEvent_name() + " "
					+ "Gallery", "");

			Intent intent = new Intent(getApplicationContext(),
					GalleryImageActivity.class);

			intent.putExtra("id", mFinalArray.get(mPosition).getEvent_id());
			intent.putExtra("mArrayList", mFinalArray.get(mPosition));

			startActivity(intent);
		}

		/**
		 * Performs the same coordinate check and MapActivity launch as the map layout handler, but
		 * without the "name" extra and without a tracker event.
		 */
		public void callEventReg(View v) {

			int mPos = Integer.valueOf(v.getTag().toString());

			Intent intent = new Intent(getApplicationContext(),
					MapActivity.class);

			String latitude = mFinalArray.get(mPos).getEvent_latitude();
			String longitude = mFinalArray.get(mPos).getEvent_longitude();

			intent.putExtra("lat", latitude);
			intent.putExtra("long", longitude);

			if (latitude.trim().length() == 0
					|| longitude.trim().length() == 0) {
				preToast("Map address not found");
				return;
			} else {
				startActivity(intent);
			}
		}

		@Override
		public void onClick(View v) {

			// Only the map and gallery button ids are routed; any other id falls to default and
			// does nothing.
			switch (v.getId()) {
			case R.id.butReg:

				callEventReg(v);

				break;

			case R.id.butGallery:

				callEventGallery(v);

				break;
			default:
				break;
			}
		}
	}
}
