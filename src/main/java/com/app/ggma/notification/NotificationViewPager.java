/*
 * Builds a two-page ViewPager whose pages are inflated once and reused, then fills the first from
 * the local database on every resume and the second from one web request made at creation. The tab
 * highlight follows both swipes and taps on the tab labels. When started with a pushed
 * notification in its extras it updates that company's stored notifications and goes straight to
 * the company screen, and a row tap on the first page takes the same path.
 */
package com.app.ggma.notification;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.ImageNotificationAdapter;
import com.app.ggma.adapter.NotificationAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.NotificationImageModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two pages: the product, rating and follow notifications stored by pushes, and the server's
 * notices. A tapped stored notification is marked read and opens its company.
 */
public class NotificationViewPager extends BaseActivity {

	private ViewPager pagerNotification;
	private TextView textUpdates, textNotices;
	/**
	 * Fixed at two pages: index 0 holds the stored notifications, index 1 the server notices.
	 */
	private View[] pages = new View[2];
	private ArrayList<NotificationImageModel> imageModels = new ArrayList<NotificationImageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		setTitleFont(getString(R.string.title_notifications));
		trackerScreen(getString(R.string.t_notification_screen));
		initControl();
		loadServer();
	}

	@SuppressWarnings("unchecked")
	private void initControl() {
		textUpdates = (TextView) findViewById(R.id.textUpdates);
		textNotices = (TextView) findViewById(R.id.textNotices);
		pagerNotification = (ViewPager) findViewById(R.id.pagerNotification);
		// Inflating with attachToRoot false gives each page the pager's layout params without
		// adding it; instantiateItem adds it when the pager asks.
		for (int i = 0; i < pages.length; i++) {
			pages[i] = getLayoutInflater().inflate(R.layout.page_notification_list, pagerNotification, false);
		}

		// Each page view is its own key: instantiateItem returns the view it adds, so
		// isViewFromObject is an identity check, and destroyItem removes that same view so it can
		// be added again later.
		pagerNotification.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pagerNotification.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected does not fire for the page shown at start, so the first tab is
		// highlighted by hand.
		selectTab(0);

		// Opened from a push: its notification is already stored, so go on to its company.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {
			ArrayList<NotificationImageModel> data = (ArrayList<NotificationImageModel>) bundle.getSerializable("data");
			// Only the first element's company id is used; the extras must carry a non-empty list
			// under "data", or get(0) throws.
			callNotificationView(data.get(0).getComp_id(), bundle.getString("notify_type"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored list is reread on every resume, so rows updated by callNotificationView show
		// their new state when the user comes back from the company screen.
		loadNotification();
	}

	public void callTab(View v) {
		// The tapped view's tag must read "0" or "1"; a non-numeric tag makes Integer.valueOf
		// throw.
		pagerNotification.setCurrentItem(Integer.valueOf(v.getTag().toString()));
	}

	/**
	 * One of the two labels gets the selected colour; a position other than 0 or 1 leaves both in
	 * the default colour.
	 */
	private void selectTab(int position) {
		textUpdates.setBackgroundColor(getResources().getColor(
				position == 0 ? R.color.profile_select_tab : R.color.proflie_default_tab));
		textNotices.setBackgroundColor(getResources().getColor(
				position == 1 ? R.color.profile_select_tab : R.color.proflie_default_tab));
	}

	private void showList(View page, BaseAdapter adapter) {
		((ListView) page.findViewById(R.id.listNotification)).setAdapter(adapter);
		// The empty-state text shows only when the adapter has no rows, for example when the
		// notices answer has an empty data array.
		page.findViewById(R.id.textNoData).setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
	}

	private void loadNotification() {
		// The database is opened just for this read and closed again before the list reaches the
		// adapter.
		openDB();
		dbAdapter.openDataBase();
		// imageModels is replaced here, and callClickView indexes it by row position, so it must
		// stay the same list the adapter shows.
		imageModels = dbAdapter.getNotificationDetails();
		dbAdapter.close();
		showList(pages[0], new ImageNotificationAdapter(this, imageModels));
	}

	private void loadServer() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			// A user with no stored user_main_id is sent as "0".
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + GET_NOTIFICATION, nameValuePairsBody,
					new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {
							manageResponse(response.toString());
						}

						@Override
						public Object getResonse() {
							return null;
						}
					});
			asyncTask.execute("");
		}
	}

	private void manageResponse(String response) {
		ArrayList<String> notices = new ArrayList<String>();
		// Notices are collected up to the first bad element: if element 2 of 4 lacks "message",
		// elements 0 and 1 are still shown; a reply that fails to parse at all shows the empty
		// state.
		try {
			JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				notices.add(jsonArray.getJSONObject(i).getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showList(pages[1], new NotificationAdapter(this, notices));
	}

	/**
	 * Called by ImageNotificationAdapter with the tapped row's position.
	 */
	public void callClickView(int position) {
		NotificationImageModel model = imageModels.get(position);
		callTrackerEvents(getString(R.string.t_notification_screen), getString(R.string.t_click_company), model.getComp_id());
		callNotificationView(model.getComp_id(), model.getNotify_type());
	}

	/**
	 * Updates the company's stored notifications before opening the company screen, so the list
	 * reread in onResume reflects the tap.
	 */
	private void callNotificationView(String comp_id, String notify_type) {
		openDB();
		dbAdapter.openDataBase();
		dbAdapter.updateNotificationDetails(comp_id);
		dbAdapter.close();
		callCompanyDetails(comp_id, notify_type, true, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
