/*
 * Shows a two-page pager: page one lists the companies the user follows, page two the user's
 * followers. The first page's fragment hands its ListView back to this activity. The activity
 * sends the user id to the server, lets BaseActivity parse the reply, and fills the list through
 * manageResult. Follow toggles and profile changes come back through updateList, updateArray and
 * onActivityResult, which patch profileModels in place and refresh the adapter. Tapping a row
 * opens ViewProfileActivity for a result, so edits made there flow back into the right row.
 */
package com.app.ggma.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.BaseFragment;
import com.app.ggma.R;
import com.app.ggma.adapter.ResultAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.FollowModel;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Two pages: the companies the user follows (with unfollow and their profiles) and the user's
 * followers (MyFollowerActivity).
 */
public class FavouriteViewpager extends BaseActivity {

	/**
	 * Set only when the first page creates its view; the server reply is shown in it.
	 */
	private ListView listResult;
	private ResultAdapter resultAdapter;
	/**
	 * The followed companies in list order. The positions given to updateList and updateArray
	 * index into it, and it stays null until the first reply arrives.
	 */
	private ArrayList<UserProfileModel> profileModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		setTitleFont(getString(R.string.favourite));
		trackerScreen(getString(R.string.t_favourite_screen));
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FavouritePagerAdapter(getSupportFragmentManager()));
	}

	public class FavouritePagerAdapter extends FragmentPagerAdapter {

		public FavouritePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the following list and any other position is the followers page;
			// getCount limits positions to 0 and 1.
			return position == 0 ? new FavouriteFragment() : new MyFollowerActivity();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.following : R.string.my_followers);
		}
	}

	/**
	 * First page: only the list; the activity loads it, since ResultAdapter calls back on the
	 * activity.
	 */
	public static class FavouriteFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Each time this view is made, the activity takes the new list and reloads it from the
			// server, so coming back to the page fetches again.
			View view = inflater.inflate(R.layout.fragment_list, container, false);
			((FavouriteViewpager) getActivity()).initControl((ListView) view.findViewById(R.id.listResult));
			return view;
		}
	}

	private void initControl(ListView listView) {
		listResult = listView;
		loadServer();
	}

	private void loadServer() {
		// Without a network only an alert shows, and the list keeps whatever it had.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			// The stored user id is sent, or "0" when none has been saved.
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + GET_FAVOURITE, nameValuePairsBody,
					new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {
							closeDialogBar();
							// The progress dialog closes before the reply is handled, whatever the
							// reply holds.
							manageResponse(response.toString(), "favourite", true);
						}

						@Override
						public Object getResonse() {
							return null;
						}
					});
			asyncTask.execute("");
		}
	}

	/**
	 * The followed companies come as getCompanyDetail's profile entries, so BaseActivity parses
	 * them and hands them here with the type "favourite"; other types (a follower's company) open
	 * the profile as usual.
	 */
	@Override
	public void manageResult(ArrayList<UserProfileModel> models, String nType, boolean isBack) {
		if (!nType.equals("favourite")) {
			super.manageResult(models, nType, isBack);
			return;
		}
		profileModels = models;
		// A fresh adapter is built over the new list for each reply.
		resultAdapter = new ResultAdapter(profileModels, false, this, 4, true);
		listResult.setAdapter(resultAdapter);
	}

	@Override
	public void updateList(int pos, String value) {
		// Adjusts the followed company at pos after a follow toggle: value "true" adds one to its
		// count and anything else takes one away. For example, a count of "4" with "true" becomes
		// "5", and with "false" becomes "3".
		FollowModel followModel = profileModels.get(pos).getFollowModel();
		int mCount = Integer.valueOf(followModel.getFav_count());
		followModel.setFav_detail(value);
		followModel.setFav_count(String.valueOf(value.equals("true") ? mCount + 1 : mCount - 1));
		resultAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateArray(int pos, UserProfileModel profileModel) {
		// Replaces the whole entry, then passes the list to the adapter's refresh.
		profileModels.set(pos, profileModel);
		resultAdapter.refresh(profileModels);
	}

	@Override
	public void callResultView(UserProfileModel dataObject, int mPosition, int typeActivity) {
		// Tracks the click with the id of the profile's first company, so the profile must hold at
		// least one company.
		callTrackerEvents(getString(R.string.t_favourite_screen), getString(R.string.t_click_company),
				dataObject.getCompanyModels().get(0).getComp_id());
		Intent intent = new Intent(getApplicationContext(), ViewProfileActivity.class);
		intent.putExtra("dataObject", dataObject);
		intent.putExtra("pos", mPosition);
		// Request code 409 is matched in onActivityResult, and pos travels with the intent so the
		// result can name the row to replace.
		startActivityForResult(intent, 409);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 101 is taken to carry an updated profile under "data" and its row
		// under "pos"; any other result leaves the list untouched.
		if (requestCode == 409 && resultCode == 101) {
			updateArray(data.getExtras().getInt("pos"), (UserProfileModel) data.getExtras().getSerializable("data"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back the same way the back button does.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
