/*
 * Shows each event as a row. The row holds the event name, a weekday, a month-and-day label and
 * the year, all taken from the event's date. A button shows the name's first letter on a random
 * background colour. getView splits the date-time string at spaces, parses the first part as
 * yyyy-MM-dd and reads calendar fields from the result. A tap opens EventDetailActivity, passing
 * the whole event list and the tapped position.
 */
package com.app.ggma.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.ggma.R;
import com.app.ggma.events.EventDetailActivity;
import com.app.ggma.events.EventsActivity;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.Eventsdetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class EventsAdapter extends BaseAdapter implements Constant {

	private EventsActivity activity;
	private ArrayList<Eventsdetail> finalData;

	/**
	 * Leaves both fields null. Only the two-argument constructor gives getCount and getView the
	 * activity and data they read.
	 */
	public EventsAdapter() {
	}

	public EventsAdapter(final EventsActivity eventsActivity,
			ArrayList<Eventsdetail> data) {
		super();
		this.activity = eventsActivity;
		this.finalData = data;

	}

	@Override
	public int getCount() {

		return finalData.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		holder mView = null;

		// The event is read by position before the inflate-or-recycle step, because every bind
		// below needs it.
		final Eventsdetail eventsdetail = finalData.get(position);

		if (convertView == null) {

			mView = new holder();
			convertView = mInflater.inflate(R.layout.list_event, null);

			mView.textViewName = (TextView) convertView
					.findViewById(R.id.textTitle);
			mView.textViewDate = (TextView) convertView
					.findViewById(R.id.textDate);
			mView.textViewYear = (TextView) convertView
					.findViewById(R.id.textYear);
			mView.textViewDay = (TextView) convertView
					.findViewById(R.id.textDay);
			mView.button = (Button) convertView.findViewById(R.id.button1);
			// Padding is applied only when a row is first inflated. Recycled rows already carry
			// it.
			convertView.setPadding(10, 5, 10, 5);
			convertView.setTag(mView);

		} else {

			mView = (holder) convertView.getTag();

		}

		mView.textViewName.setText(eventsdetail.getEvent_name());

		// Only the part before the first space is parsed. A value shaped like yyyy-MM-dd HH:mm:ss
		// therefore keeps just its date part.
		final String[] mArray = eventsdetail.getEvent_date_time().split(" ");

		// If parsing fails, the stack trace is printed and date keeps the current moment, so the
		// row shows today's weekday and date.
		Date date = new Date();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		try {
			date = dateFormat.parse(mArray[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayNumber - 1 indexes a seven-entry
		// day array that starts at Sunday. MONTH is zero-based, so it indexes the months array
		// directly, with January at 0.
		final int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);
		final int month = calendar.get(Calendar.MONTH);
		final int year = calendar.get(Calendar.YEAR);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		final String[] dayArray = activity.getResources().getStringArray(
				R.array.array_day);
		final String[] monthsArray = activity.getResources().getStringArray(
				R.array.array_months);

		mView.textViewDay.setText(dayArray[dayNumber - 1]);
		mView.textViewDate.setText(monthsArray[month] + " " + day);
		mView.textViewYear.setText(String.valueOf(year));

		// The event name must not be empty. A name such as "meeting" shows "M" on the button.
		mView.button.setText(eventsdetail.getEvent_name().substring(0, 1)
				.toUpperCase(Locale.getDefault()));

		// A new colour is drawn on every bind, so the same event can change colour when its row
		// scrolls back into view.
		final Random random = new Random();
		final int mColor = Color.argb(255, random.nextInt(256),
				random.nextInt(256), random.nextInt(256));
		mView.button.setBackgroundColor(mColor);

		// The position is stored as the view id, so the tap handler can send it as mPosition.
		convertView.setId(position);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intentEvent = new Intent(activity,
						EventDetailActivity.class);
				// This resolves to the Serializable overload of putExtra, so every Eventsdetail in
				// the list must be serializable when the intent is delivered.
				intentEvent.putExtra("detail", finalData);
				intentEvent.putExtra("mPosition", v.getId());
				activity.startActivity(intentEvent);
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's text views and the letter button.
	 */
	private class holder {
		TextView textViewName, textViewDate, textViewYear, textViewDay;
		Button button;
	}

}
