/*
 * Feeds a list view with one row per UserModel, showing the user's name, the model's "other" text
 * and a photo. It uses the same list_commity layout and child ids as the committee rows. getView
 * reuses recycled rows through the Holder stored in the row's tag. The constructor keeps the
 * caller's list by reference, so getCount and getView always read its current contents.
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
import com.app.ggma.model.UserModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter implements Constant {

	SharedPreferences preferences;
	ArrayList<UserModel> userContactData = new ArrayList<UserModel>();

	Context mContext;

	/**
	 * Keeps the caller's list and context. The context is used later both to inflate rows and to
	 * start Picasso loads.
	 */
	public DetailsAdapter(final ArrayList<UserModel> temp, Context context) {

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
		// through getTag, so the tag must be set before the new row is returned.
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

		final UserModel mProfileData = userContactData.get(position);

		mHolder.textCompName.setText(mProfileData.getName());
		// The subtitle view holds getOther rather than an occupation, even though the layout
		// matches the committee rows.
		mHolder.textUser.setText(mProfileData.getOther());
		String stringPhoto = "";

		// The photo must not be null. A photo that is blank after trimming falls back to the
		// shared default icon.
		if (mProfileData.getPhoto().trim().length() != 0) {

			stringPhoto = mProfileData.getPhoto();

			Picasso.with(mContext).load(stringPhoto)
					.into(mHolder.imageComp);
			// Only loaded photos are stretched with FIT_XY, so a recycled row that shows the
			// default icon keeps its earlier scale type.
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
