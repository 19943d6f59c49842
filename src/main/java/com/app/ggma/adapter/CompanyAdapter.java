/*
 * Lists companies for CompanyVerifyActivity. Each row shows the upper-cased company name, the
 * brand name and the logo. getView recycles rows through a Holder kept in the row's tag. On every
 * bind it resets the hidden views and the colours, so a reused row comes back to the same look. A
 * tap stores the company's comp_id through the activity's updatePre and then calls
 * startProfileView. The row's view id carries its position, so the listener can find the tapped
 * company.
 */
package com.app.ggma.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.profile.CompanyVerifyActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class CompanyAdapter extends BaseAdapter implements Constant {

	SharedPreferences preferences;
	ArrayList<CompanyModel> userContactData = new ArrayList<CompanyModel>();

	/**
	 * Typed as the concrete activity rather than a plain Context, because row taps call its
	 * updatePre and startProfileView methods.
	 */
	CompanyVerifyActivity mContext;

	public CompanyAdapter(final ArrayList<CompanyModel> temp,
			CompanyVerifyActivity context) {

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

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder mHolder;

		if (convertView == null) {

			final LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mHolder = new Holder();

			convertView = mInflater.inflate(R.layout.list_user, parent, false);

			mHolder.textCompName = (TextView) convertView
					.findViewById(R.id.textCompName);
			mHolder.textUser = (TextView) convertView
					.findViewById(R.id.textUserName);
			mHolder.textDec = (TextView) convertView.findViewById(R.id.textDec);
			mHolder.textBrand = (TextView) convertView
					.findViewById(R.id.textBrand);
			mHolder.layoutMain = (LinearLayout) convertView
					.findViewById(R.id.layoutMain);
			mHolder.layoutBB = (LinearLayout) convertView
					.findViewById(R.id.layoutBB);
			mHolder.imageComp = (ImageView) convertView
					.findViewById(R.id.imageComp);

			convertView.setTag(mHolder);

		} else {

			mHolder = (Holder) convertView.getTag();

		}

		final CompanyModel mProfileData = userContactData.get(position);

		// These visibility changes run on every bind, not only at inflation. That keeps the brand
		// block, description and brand label hidden even on recycled rows.
		mHolder.layoutBB.setVisibility(View.GONE);
		// Locale.US keeps upper-casing the same whatever the device language. For example, "green
		// leaf" shows as "GREEN LEAF".
		mHolder.textCompName.setText(mProfileData.getCompany_name()
				.toUpperCase(Locale.US));
		mHolder.textUser.setText(mProfileData.getBrand_name());

		mHolder.textDec.setVisibility(View.INVISIBLE);
		mHolder.textBrand.setVisibility(View.INVISIBLE);

		// The background and name colour are set on every bind, so no colour from a row's earlier
		// use carries over.
		mHolder.layoutMain.setBackgroundColor(mContext.getResources().getColor(
				R.color.grade_default));
		mHolder.textCompName.setTextColor(mContext.getResources().getColor(
				R.color.black));

		String stringPhoto = "";

		// A null logo throws here. A blank logo loads the default icon, which also replaces the
		// logo a recycled row still shows.
		if (mProfileData.getLogo().trim().length() != 0) {

			stringPhoto = mProfileData.getLogo();

			Picasso.with(mContext).load(stringPhoto)
					.into(mHolder.imageComp);
			mHolder.imageComp.setScaleType(ScaleType.FIT_XY);

		} else {

			Picasso.with(mContext)
					.load("http://cdn.example/ggma/images/default_icon.jpg")
					.into(mHolder.imageComp);

		}

		// The position is stored as the view id, so the listener can read back which row was
		// tapped. For position 3, v.getId() returns 3 and userContactData.get(3) supplies the
		// comp_id.
		convertView.setId(position);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stores the tapped company's comp_id under the key "comp_id" before the profile
				// view is started.
				mContext.updatePre("comp_id",
						userContactData.get(v.getId()).getComp_id());

				mContext.startProfileView();

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views, including the two layouts whose background and visibility are
	 * reset on each bind.
	 */
	private class Holder {
		TextView textCompName, textUser, textDec, textBrand;
		ImageView imageComp;
		LinearLayout layoutMain, layoutBB;
	}

}
