/*
 * Feeds a list view from a list of CropDetails, one row per entry showing its icon and title. The
 * list is held by reference, not copied, so entries the caller changes show up once the adapter is
 * told to redraw.
 */
package com.app.ggma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ggma.R;
import com.app.ggma.model.CropDetails;

import java.util.ArrayList;

/**
 * Rows of the apps that can crop an image: each app's icon and title.
 */
public class CropDetailsAdapter extends BaseAdapter {

	private ArrayList<CropDetails> cropOptions;
	private LayoutInflater mInflater;

	public CropDetailsAdapter(Context context, ArrayList<CropDetails> options) {
		super();
		this.cropOptions = options;
		// The inflater is taken once from the given context and reused for every new row.
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cropOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return cropOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holder mView = null;

		// Rows are recycled: only a fresh row is inflated and has its views looked up, while a
		// recycled row gets its holder back from its tag.
		if (convertView == null) {

			mView = new holder();
			// Inflated with a null parent, so layout params declared on the row's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.list_crop_app, null);

			mView.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			mView.textTitle = (TextView) convertView.findViewById(R.id.textTitle);

			convertView.setTag(mView);

		} else {

			mView = (holder) convertView.getTag();

		}

		// Binding runs for new and recycled rows alike, so each row always shows the entry at its
		// current position.
		CropDetails item = cropOptions.get(position);
		mView.imageIcon.setImageDrawable(item.icon);
		mView.textTitle.setText(item.title);

		return convertView;
	}

	/**
	 * Caches a row's two child views so findViewById runs once per inflated row.
	 */
	private class holder {
		ImageView imageIcon;
		TextView textTitle;
	}
}
