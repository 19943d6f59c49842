/*
 * Shows each follower as a line naming the user, and their company when one is set, with the
 * follow date below. When a row's comp_id is blank, the view button is hidden. Otherwise the
 * button carries the comp_id in its tag, and a tap passes it to the hosting activity's
 * callCompanyDetails. Rows are recycled through a holder kept in the row's tag.
 */
package com.app.ggma.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.favourite.MyFollowerActivity;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.MyFolloerModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyFollowerAdapter extends BaseAdapter implements Constant {

	/**
	 * Used through getActivity(). That call supplies both the context for inflation and the
	 * BaseActivity that handles button taps.
	 */
	private MyFollowerActivity activity;
	private ArrayList<MyFolloerModel> finalData;

	public MyFollowerAdapter() {
	}

	public MyFollowerAdapter(final MyFollowerActivity myFollowerActivity,
			ArrayList<MyFolloerModel> arrayList) {
		super();
		this.activity = myFollowerActivity;
		this.finalData = arrayList;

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
				.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		holder mView = null;

		if (convertView == null) {

			mView = new holder();
			convertView = mInflater.inflate(R.layout.list_my_follower, parent,
					false);

			mView.textViewName = (TextView) convertView
					.findViewById(R.id.textUserName);
			mView.textDate = (TextView) convertView.findViewById(R.id.textDate);
			mView.butView = (Button) convertView.findViewById(R.id.butView);

			convertView.setTag(mView);

		} else {

			mView = (holder) convertView.getTag();

		}

		try {
			
			final String dateTime = finalData.get(position).getTime_stamp();
			final String compName = finalData.get(position).getCompany_name();
			final String comp_id = finalData.get(position).getComp_id();

			final String userName = finalData.get(position).getName();

			// The tag is set before the blank check, so it always holds the current row's comp_id,
			// even when the button ends up hidden.
			mView.butView.setTag(comp_id);

			String finalString = "";

			// For userName A and compName B, the text reads "A (B) is following you". With a blank
			// comp_id it reads "A is following you".
			if (comp_id.trim().length() == 0) {

				finalString = userName + " is following you";

				mView.butView.setVisibility(View.GONE);

			} else {

				finalString = userName + " (" + compName + ") "
						+ "is following you";

				mView.butView.setVisibility(View.VISIBLE);

			}

			mView.textViewName.setText(finalString);
			// The parsed moment is reformatted in the device's default date style. Only the date
			// is shown, and its layout follows the device locale.
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss", Locale.US);
			Date date = new Date();
			// An unparsable date clears the date text, which a recycled row would otherwise keep.
			try {
				date = dateFormat.parse(dateTime);
				final String stringDate = DateFormat.getDateInstance().format(
						date);
				mView.textDate.setText(stringDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
				mView.textDate.setText("");
			}

		} catch (Exception e) {
			// Incomplete follower data leaves the row partly filled
		}

		// Set outside the try, so the button gets a listener even when binding fails part way. The
		// comp_id is read from the tag at tap time, not captured from this bind.
		mView.butView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String tagVal = v.getTag().toString();

				((BaseActivity) activity.getActivity()).callCompanyDetails(tagVal, "0", true, 2);

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's name and date views and the button that opens company details.
	 */
	private class holder {
		TextView textViewName;
		TextView textDate;
		Button butView;
	}

}
