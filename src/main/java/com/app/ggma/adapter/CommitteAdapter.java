/*
 * Feeds a list view with one row per CommityModel, showing its name, occupation and photo. getView
 * reuses a recycled row through the Holder kept in the row's tag, so the three child views are
 * looked up only when a row is first inflated. The constructor keeps the caller's list by
 * reference, so getCount and getView always read its current contents.
 */
package com.app.ggma.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.CommityModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommitteAdapter extends BaseAdapter implements Constant {

	SharedPreferences preferences;
	ArrayList<CommityModel> userContactData = new ArrayList<CommityModel>();

	Context mContext;

	/**
	 * Keeps the caller's list and context. The context is used later both to inflate rows and to
	 * start Picasso loads.
	 */
	public CommitteAdapter(final ArrayList<CommityModel> temp, Context context) {

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		userContactData = temp;
		mContext = context;
	}

	@Override
	public int getCount() {

		return userContactData.size();
	}

	@Override
	public Object getItem(int position) {

		return userContactData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder mHolder;

		// Only a new row is inflated and given a new Holder. A recycled row gets its Holder back
		// through getTag, so the tag has to be set before the new row is returned.
		if (convertView == null) {

			final LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mHolder = new Holder();

			convertView = mInflater.inflate(R.layout.list_commity, parent,
					false);

			mHolder.textCompName = (TextView) convertView
					.findViewById(R.id.textCompName);
			mHolder.imageComp = (ImageView) convertView
					.findViewById(R.id.imageComp);
			mHolder.textUser = (TextView) convertView
					.findViewById(R.id.textUserName);

			convertView.setTag(mHolder);

		} else {

			mHolder = (Holder) convertView.getTag();

		}

		// Picks the model by position from the same list that getCount sizes, so the position
		// passed in is always within range.
		final CommityModel mProfileData = userContactData.get(position);

		mHolder.textCompName.setText(mProfileData.getName());
		mHolder.textUser.setText(mProfileData.getOccupation());
		String stringPhoto = "";

		// The photo must not be null. A photo that is blank after trimming falls back to the
		// shared default icon.
		if (mProfileData.getPhoto().trim().length() != 0) {

			stringPhoto = mProfileData.getPhoto();

			Picasso.with(mContext).load(stringPhoto)
					.into(mHolder.imageComp);
			// FIT_XY stretches the loaded photo to fill the view. The default-icon branch does not
			// set a scale type, so a recycled row keeps whatever scale type it last had.
			mHolder.imageComp.setScaleType(ScaleType.FIT_XY);

		} else {

			Picasso.with(mContext)
					.load("http://cdn.example/assets/images/default_icon.jpg")
					.into(mHolder.imageComp);

		}

		return convertView;
	}

	/**
	 * Holds the row's child views so that rebinding a recycled row needs no further findViewById
	 * calls.
	 */
	private class Holder {
		TextView textCompName, textUser;
		ImageView imageComp;
	}

}
