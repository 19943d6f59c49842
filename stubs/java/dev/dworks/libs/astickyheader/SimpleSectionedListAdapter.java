/*
 * Stand-in for dev.dworks.libs.astickyheader.SimpleSectionedListAdapter (the "astickyheader" list
 * library), which no registry serves. Wraps a list adapter and puts a header row, inflated from the
 * given layout with the section title in the given TextView, before the first item of each section.
 */
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SimpleSectionedListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final BaseAdapter mBaseAdapter;
	private final int mSectionResourceId;
	private final int mTextResourceId;
	private Section[] mSections = new Section[0];

	public static class Section {
		int firstPosition;
		int sectionedPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
			int textResourceId) {
		mInflater = LayoutInflater.from(context);
		mBaseAdapter = baseAdapter;
		mSectionResourceId = sectionResourceId;
		mTextResourceId = textResourceId;
		mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setSections(Section[] sections) {
		mSections = sections.clone();
		Arrays.sort(mSections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});
		for (int i = 0; i < mSections.length; i++) {
			mSections[i].sectionedPosition = mSections[i].firstPosition + i;
		}
		notifyDataSetChanged();
	}

	/**
	 * The section whose header sits at this position, or null for an item row.
	 */
	private Section sectionAt(int position) {
		for (Section section : mSections) {
			if (section.sectionedPosition == position) {
				return section;
			}
		}
		return null;
	}

	/**
	 * The wrapped adapter's position of an item row.
	 */
	private int sectionedPositionToPosition(int sectionedPosition) {
		int offset = 0;
		for (Section section : mSections) {
			if (section.sectionedPosition > sectionedPosition) {
				break;
			}
			offset++;
		}
		return sectionedPosition - offset;
	}

	@Override
	public int getCount() {
		return mBaseAdapter.getCount() + mSections.length;
	}

	@Override
	public Object getItem(int position) {
		Section section = sectionAt(position);
		return section != null ? section : mBaseAdapter.getItem(sectionedPositionToPosition(position));
	}

	@Override
	public long getItemId(int position) {
		Section section = sectionAt(position);
		return section != null ? Integer.MAX_VALUE - position
				: mBaseAdapter.getItemId(sectionedPositionToPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return mBaseAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionAt(position) != null ? getViewTypeCount() - 1
				: mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
	}

	@Override
	public boolean isEnabled(int position) {
		return sectionAt(position) == null && mBaseAdapter.isEnabled(sectionedPositionToPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return mBaseAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Section section = sectionAt(position);
		if (section == null) {
			return mBaseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
		}
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mSectionResourceId, parent, false);
		}
		((TextView) view.findViewById(mTextResourceId)).setText(section.title);
		return view;
	}
}
