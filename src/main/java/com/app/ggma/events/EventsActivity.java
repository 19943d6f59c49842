/*
 * Lists events in an upcoming section and a past section, showing a cached copy while fresh data
 * is fetched. On each resume the screen shows database events at once if a server response was
 * saved before; otherwise it opens a progress dialog. In both cases it starts a network request.
 * The request's callback saves a successful response in preferences, parses the saved text, stores
 * the events in the database and redisplays them. callActive splits events by comparing each event
 * time with now through printDifference, and updateView wraps the list adapter in a sectioned
 * adapter with headers at matching positions.
 */
package com.app.ggma.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.EventsAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.Eventsdetail;

import dev.dworks.libs.astickyheader.SimpleSectionedListAdapter;
import dev.dworks.libs.astickyheader.SimpleSectionedListAdapter.Section;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends BaseActivity {
	
	private ListView eventList;
	private ProgressBar eventDownload;
	
	/**
	 * Current events, replaced from the database or rebuilt from a parsed response; callActive
	 * reads it.
	 */
	private ArrayList<Eventsdetail> mArrayList = new ArrayList<Eventsdetail>();
	
	private EventsAdapter mEventsAdapter;
	private static final int ADD_EVENTS = 20;
	
	/**
	 * Filled only by callActive. The size of upcomingList also sets where the past header goes in
	 * updateView.
	 */
	ArrayList <Eventsdetail>pastList= new ArrayList<Eventsdetail>();
	ArrayList <Eventsdetail>upcomingList= new ArrayList<Eventsdetail>();
	
	/**
	 * Set by callActive: 0 means no events, 1 only upcoming, 2 only past, 3 both.
	 */
	private int mEventView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);
		
		setTitleFont(getString(R.string.events));
		
		trackerScreen(getString(R.string.t_events_screen));
		
		openDB();
		
		initControl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty saved response means nothing has been cached yet, so the progress dialog is
		// shown instead of database contents.
		if (preferences.getString("prf_events_details", "").equals("")) {
			startDialogBar();
		} else {
			getEventsFromDb();
		}
		loadEventsDetails();
	}

	/**
	 * Replaces mArrayList with the rows stored by an earlier manageEvents call and shows them
	 * right away.
	 */
	private void getEventsFromDb() {
		mArrayList = new ArrayList<Eventsdetail>();
		dbAdapter.openDataBase();
		mArrayList = dbAdapter.getEventsDetails();
		dbAdapter.close();
		
		callActive();
	}

	/**
	 * Expects a JSON object whose "data" array holds one object per event, with a string for each
	 * Eventsdetail property. The list is cleared first. A missing key or invalid text throws
	 * JSONException, which is only printed; this includes an empty string when nothing was ever
	 * saved. In that case nothing is stored or redisplayed.
	 */
	private void manageEvents(String response) {
		try {
			JSONObject object = new JSONObject(response);

			JSONArray jsonArray = object.getJSONArray("data");
			mArrayList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				Eventsdetail eventsdetail = new Eventsdetail();

				eventsdetail.setEvent_id(jsonArray.getJSONObject(i).getString(
						"event_id"));
				eventsdetail.setEvent_name(jsonArray.getJSONObject(i)
						.getString("event_name"));
				eventsdetail.setEvent_details(jsonArray.getJSONObject(i)
						.getString("event_details"));
				eventsdetail.setEvent_date_time(jsonArray.getJSONObject(i)
						.getString("event_date_time"));
				eventsdetail.setEvent_place(jsonArray.getJSONObject(i)
						.getString("event_place"));
				eventsdetail.setEvent_image(jsonArray.getJSONObject(i)
						.getString("event_image"));

				eventsdetail.setEvent_latitude(jsonArray.getJSONObject(i)
						.getString("event_latitude"));
				eventsdetail.setEvent_longitude(jsonArray.getJSONObject(i)
						.getString("event_longitude"));
				
				eventsdetail.setIsVisible(jsonArray.getJSONObject(i)
						.getString("isVisible"));
				
				eventsdetail.setTime_stamp(jsonArray.getJSONObject(i)
						.getString("time_stamp"));

				mArrayList.add(eventsdetail);
			}

			// An empty "data" array leaves the database and the current screen unchanged.
			if (mArrayList.size() != 0) {
				dbAdapter.openDataBase();
				dbAdapter.insertEventsDetails(mArrayList);
				dbAdapter.close();
				callActive();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The add-event menu appears only when verified_user is anything but "false", with a
		// missing value counting as "false". The stored mobile number must also equal one of two
		// fixed values.
		if (!preferences.getString("verified_user", "false").equals("false")) {
			
			if (preferences.getString("mobile_no", "").equals("5550100001") || preferences.getString("mobile_no", "").equals("5550100002")) {
				getSupportMenuInflater().inflate(R.menu.add_event_menu, menu);
			}
		}

		return true;
	}

	public void initControl() {
		eventDownload = (ProgressBar) findViewById(R.id.EventsDownload);
		eventList =	(ListView) findViewById(R.id.Eventlist);
	}
	
	
	public void loadEventsDetails() {
	
		// Without a network the dialog from onResume is closed and an alert is shown; any cached
		// list already on screen stays.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			closeDialogBar();
			alertBox(getString(R.string.no_internet_connection_found));
		} else {

			String url = "http://203.0.113.10/ggma/webservices/getEventData.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("app_verify_key",
					"YOUR_APP_VERIFY_KEY"));

			GetDetailsAsyncTask res = new GetDetailsAsyncTask(url,
					nameValuePairsBody, new Webservicecallback() {
						
						@Override
						public void setResponse(Object result, int responseCode) {
							closeDialogBar();
							// A response that is a JSON object (code 1) is saved first and then read
							// back for parsing; a failed request keeps the earlier one. Later resumes
							// can show it without waiting for the network.
							if (responseCode == 1) {
								updatePre("prf_events_details", result.toString());
							}
							manageEvents(preferences.getString("prf_events_details", ""));
						}
						
						@Override
						public Object getResonse() {
							return null;
						}
					});

			res.execute("");
		}
	}
	
	/**
	 * The parameter shadows the field and receives the ordered list built by callActive. An empty
	 * list only shows a toast, so whatever adapter the list already has stays in place.
	 */
	private void updateView(ArrayList<Eventsdetail> mArrayList) {
		if (mArrayList.size() == 0) {
			preToast("No event found");
		} else {

			mEventsAdapter = new EventsAdapter(EventsActivity.this, mArrayList);
			eventList.setVisibility(View.VISIBLE);
			
			SimpleSectionedListAdapter mSimpleSectionedListAdapter = new SimpleSectionedListAdapter(
					getApplicationContext(), mEventsAdapter,
					R.layout.list_item_header, R.id.header);

			ArrayList<Section> sections = new ArrayList<SimpleSectionedListAdapter.Section>();
			
			// Values come from callActive. 1 and 2 mean only one group is present, so a single
			// header is placed at index 0. Otherwise the second header starts right after the
			// upcomingList entries, which come first in the data.
			if (mEventView == 1) {
				sections.add(new Section(0, getString(R.string.up_coming)));
			} else if (mEventView == 2) {
				sections.add(new Section(0, getString(R.string.past)));
			} else {
				sections.add(new Section(0, getString(R.string.up_coming)));
				sections.add(new Section(upcomingList.size(), getString(R.string.past)));
			}
			
			mSimpleSectionedListAdapter.setSections(sections.toArray(new Section[0]));
			eventList.setAdapter(mSimpleSectionedListAdapter);
		}
	}
	
	/**
	 * Hides the download progress bar and shows the event list.
	 */
	public void finalStage(){
		eventDownload.setVisibility(View.INVISIBLE);
		eventList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Splits events by comparing their "yyyy-MM-dd kk:mm:ss" time with now. Events whose time is
	 * already before now go to pastList. Events at or after now, and any that fail to parse,
	 * go to upcomingList.
	 */
	public void callActive()
	{
		pastList.clear();
		upcomingList.clear();
		
		for (int i = 0; i < mArrayList.size(); i++) {
			
			Eventsdetail eventsdetail = mArrayList.get(i);
			
			String eventDateTime = mArrayList.get(i).getEvent_date_time();

			boolean isPast = false;

			// The pattern uses kk, which reads hours 1 to 24.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd kk:mm:ss", Locale.US);
			try {

				// Now is formatted and parsed again with the same pattern, which drops
				// milliseconds. Both times are therefore compared to the whole second, and an
				// event at the current second counts as upcoming.
				String currentDateandTime = simpleDateFormat
						.format(new Date());

				Date startDate = simpleDateFormat
						.parse(eventDateTime);
				Date endSate = simpleDateFormat
						.parse(currentDateandTime);

				// printDifference returns "0" when the event is at or after now and an empty
				// string otherwise. Any result other than "0" therefore marks a past event.
				String val = printDifference(startDate, endSate);

				if (!val.equals("0")) {
					isPast = true;
				} else {
					isPast = false;
				}

				deBug(val + " :==: " + i + " :-: " + isPast);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if (isPast) {
				pastList.add(eventsdetail);
			}

			if (!isPast) {
				upcomingList.add(eventsdetail);
			}
		}

		deBug("1-> " + pastList.size());
		deBug("2-> " + upcomingList.size());
		
		// Example: 2 past and 3 upcoming events give 3. No events at all leave 0, and updateView
		// then shows the no-event toast.
		mEventView = 0;
		
		if (pastList.size() == 0 && upcomingList.size() != 0) {
			mEventView = 1;
		}
		if (pastList.size() != 0 && upcomingList.size() == 0) {
			mEventView = 2;
		}
		if (pastList.size() != 0 && upcomingList.size() != 0) {
			mEventView = 3;
		}
		
		// upcomingList comes first, followed by pastList in reversed order. This order matches the
		// section positions set in updateView.
		ArrayList<Eventsdetail> finalData = new ArrayList<Eventsdetail>();
		finalData.addAll(upcomingList);
		// Reversing changes pastList in place. For example, past events in list order A, B, C
		// appear after the upcoming ones as C, B, A.
		Collections.reverse(pastList);
		finalData.addAll(pastList);
		
		updateView(finalData);
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			returnval = true;
			break;
			
		// Reachable only when onCreateOptionsMenu inflated add_event_menu.
		case R.id.action_events:
			callAddEvents();
			returnval = true;
			break;
		default:
			returnval = super.onOptionsItemSelected(item);
			break;
		}
		return returnval;
	}

	private void callAddEvents() {

		Intent intent = new Intent(getApplicationContext(), AddEventsActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Subtracts startDate from endDate; callActive passes the event time as startDate and now as
	 * endDate. Zero or a negative result returns "0". A positive gap returns an empty string after
	 * printing the gap as days, hours, minutes and seconds to standard output; for example,
	 * 90061000 ms prints 1 day, 1 hour, 1 minute and 1 second.
	 */
	public String printDifference(Date startDate, Date endDate) {

		String t = "";

		// milliseconds

		long different = endDate.getTime() - startDate.getTime();

		if (different <= 0) {
			t = "0";
		} else {

			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;

			// Each step takes the whole units and keeps the remainder for the next smaller unit.
			long elapsedDays = different / daysInMilli;
			different = different % daysInMilli;

			long elapsedHours = different / hoursInMilli;
			different = different % hoursInMilli;

			long elapsedMinutes = different / minutesInMilli;
			different = different % minutesInMilli;

			long elapsedSeconds = different / secondsInMilli;

			System.out.printf(
					"%d days, %d hours, %d minutes, %d seconds%n", elapsedDays,
					elapsedHours, elapsedMinutes, elapsedSeconds);
		}

		return t;

	}
}
