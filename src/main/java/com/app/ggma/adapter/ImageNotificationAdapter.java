/*
 * Binds notification entries to rows. Each row shows the message, a type label, a logo and a
 * background chosen from the entry's status. Type codes "1", "2" and "3" map to the product,
 * rating and favourite labels, and any other code hides the label. Taps are forwarded by position
 * to the hosting NotificationViewPager, so the context passed in must be that activity. Long
 * presses only write a log line.
 */
package com.app.ggma.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.model.NotificationImageModel;
import com.app.ggma.notification.NotificationViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageNotificationAdapter extends BaseAdapter implements Constant {

	private Context mContext;
	private ArrayList<NotificationImageModel> finalData;

	public ImageNotificationAdapter() {
	}

	/**
	 * The context is used for inflation, for string and colour lookups and for Picasso. On tap it
	 * is also cast to NotificationViewPager.
	 */
	public ImageNotificationAdapter(Context context,
			ArrayList<NotificationImageModel> data) {
		super();
		this.mContext = context;
		this.finalData = data;

	}

	@Override
	public int getCount() {

		return finalData.size();
	}

	@Override
	public Object getItem(int position) {

		return finalData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		holder mView = null;

		if (convertView == null) {

			mView = new holder();
			convertView = mInflater
					.inflate(R.layout.list_image_notification, null);

			mView.textViewName = (TextView) convertView
					.findViewById(R.id.textName);
			mView.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			mView.layoutMain = (LinearLayout) convertView
					.findViewById(R.id.layoutMain);
			mView.textType = (Button) convertView.findViewById(R.id.textType);

			convertView.setTag(mView);

		} else {

			mView = (holder) convertView.getTag();

		}

		mView.textViewName.setText(finalData.get(position).getMessage());
		// Made visible on every bind, so every row always shows the logo slot whether it holds a
		// loaded logo or the default icon.
		mView.imageView1.setVisibility(View.VISIBLE);
		
		// Any exception during the type lookup, such as a null notify_type, hides the label
		// instead of breaking the row.
		try {
			String type = "";

			// Recycled rows may have hidden the label before
			mView.textType.setVisibility(View.VISIBLE);
			if (finalData.get(position).getNotify_type().equals("1")) {
				type = mContext.getString(R.string.product);
			} else if (finalData.get(position).getNotify_type().equals("2")) {
				type = mContext.getString(R.string.rating);
			} else if (finalData.get(position).getNotify_type().equals("3")) {
				type = mContext.getString(R.string.favourite);
			} else {
				mView.textType.setVisibility(View.INVISIBLE);
			}
			// For an unknown code, type stays empty, so the hidden label also drops any text left
			// from a recycled row.
			mView.textType.setText(type);
		} catch (Exception e) {
			mView.textType.setVisibility(View.INVISIBLE);
		}

		// The logo must not be null. A logo that is blank after trimming loads the default icon
		// instead.
		if (finalData.get(position).getLogo().trim().length() != 0) {
			String stringPhoto = finalData.get(position).getLogo();

			Picasso.with(mContext).load(stringPhoto).into(mView.imageView1);
			mView.imageView1.setScaleType(ScaleType.FIT_XY);
		} else {
			Picasso.with(mContext)
					.load("http://cdn.example/assets/images/default_icon.jpg")
					.into(mView.imageView1);
		}

		// Only the exact string "true" selects white. Values such as "false", "TRUE" or an empty
		// string all give the grade_select background.
		if (!finalData.get(position).getStatus().equals("true")) {
			mView.layoutMain.setBackgroundColor(mContext.getResources()
					.getColor(R.color.grade_select));
		} else {
			mView.layoutMain.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
		}

		// The position is stored as the view id, so callClickView receives the index of the tapped
		// entry in finalData.
		convertView.setId(position);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();

				final NotificationViewPager pager = (NotificationViewPager) mContext;
				pager.callClickView(id);

			}
		});
		
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.e("-> ", "Click");
				// Returning false leaves the long press unconsumed, so Android's normal handling
				// of the event still proceeds.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views. textType is a Button used here as the type label.
	 */
	private class holder {
		TextView textViewName;
		ImageView imageView1;
		LinearLayout layoutMain;
		Button textType;
	}

}
