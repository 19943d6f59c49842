/*
 * Shows one list row per string in the list given at construction, each with that string beside an
 * image that is kept hidden. Rows are inflated once, and their two child views are cached in a
 * holder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.app.ggma.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class NotificationAdapter extends BaseAdapter implements Constant {
	private ArrayList<String> finalData;
	private Context mContext;

	public NotificationAdapter() {
	}

	public NotificationAdapter(Context con, ArrayList<String> data) {
		mContext = con;
		finalData = data;
	}

	@Override
	public int getCount() {
		// The row count follows the list passed to the constructor, which is held by reference
		// rather than copied.
		return finalData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final holder mView;
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			mView = new holder();
			convertView = mInflater.inflate(R.layout.list_imp_number, null);
			mView.textViewName = (TextView) convertView
					.findViewById(R.id.textName);
			mView.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(mView);
		} else {
			mView = (holder) convertView.getTag();
		}

		mView.textViewName.setText(finalData.get(position));
		// INVISIBLE rather than GONE keeps the image's space in the row, so the text stays in the
		// same place on every row.
		mView.imageView1.setVisibility(View.INVISIBLE);
		convertView.setId(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		return convertView;
	}

	private class holder {
		TextView textViewName;
		ImageView imageView1;
	}
}
