/*
 * Lists important phone numbers by title and opens the dialer for the tapped entry. Each tap first
 * reports a tracking event to the hosting ImpNumberActivity, giving the screen name, the action
 * and the entry's title. It then passes the entry's number to callHappan. callHappan shows a
 * not-found toast for an empty number. It opens the dial screen only when the SIM state is ready,
 * and otherwise shows a short toast.
 */
package com.app.ggma.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.ImpModel;
import com.app.ggma.other.ImpNumberActivity;

import java.util.ArrayList;

public class ImpNumberAdapter extends BaseAdapter implements Constant {

	private ImpNumberActivity activity;
	private ArrayList<ImpModel> finalData;

	public ImpNumberAdapter() {
	}

	public ImpNumberAdapter(final ImpNumberActivity impNumberActivity,
			ArrayList<ImpModel> data) {
		super();
		this.activity = impNumberActivity;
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

		final ImpModel impModel = finalData.get(position);

		if (convertView == null) {

			mView = new holder();
			convertView = mInflater.inflate(R.layout.list_imp_number, null);

			mView.textViewName = (TextView) convertView
					.findViewById(R.id.textName);

			convertView.setTag(mView);

		} else {

			mView = (holder) convertView.getTag();

		}

		mView.textViewName.setText(impModel.getTitle());

		// The position is stored as the view id, so the listener can read back the tapped entry's
		// title and number from finalData.
		convertView.setId(position);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tracking call runs before the dial attempt, so a tap is recorded even when
				// no number is found or calling is unavailable.
				activity.callTrackerEvents(
						activity.getString(R.string.t_imp_number_screen),
						activity.getString(R.string.t_click_on_call_),
						finalData.get(v.getId()).getTitle());

				callHappan(finalData.get(v.getId()).getMobile_no());

			}
		});

		return convertView;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed without
	 * the user. For the number 1234, the intent data is tel:1234.
	 */
	public void callHappan(final String numberVal) {

		// numberVal must not be null. An empty number shows the number_not_found message through
		// the activity.
		if (numberVal.length() == 0) {

			activity.preToast(activity.getString(R.string.number_not_found));

		} else {

			final TelephonyManager telMgr = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Any SIM state other than READY, such as absent or locked, shows the not-supported
			// toast instead of opening the dialer.
			if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				final String phone = "tel:" + numberVal;
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(phone));
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity.getApplicationContext(),
						"Voice Calling Not supported", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	/**
	 * Holds the single title view each row needs.
	 */
	private class holder {
		TextView textViewName;
	}

}
