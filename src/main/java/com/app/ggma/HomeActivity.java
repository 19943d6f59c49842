/*
 * Builds the app's home screen: a grid of clothing-trade categories, a row of tagged shortcut
 * buttons, and an action-bar menu that opens notifications, members, blacklist, birthdays,
 * blood-group search, favourites and keyword search. Categories come from the inherited
 * categoryList; if it is empty, a built-in set of 27 is written to the database and reloaded
 * before the grid adapter is attached. Several features are gated by checkVerifyUser, which reads
 * two preference flags and either opens the verification prompt (startVerifyView with a feature
 * code), shows a "not registered" alert, or opens the feature. The profile button instead posts
 * the stored mobile number to a web service and routes to a company or normal-user profile screen
 * based on the JSON reply.
 */
package com.app.ggma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.events.EventsActivity;
import com.app.ggma.favourite.FavouriteViewpager;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.BrandCategoryModel;
import com.app.ggma.notification.NotificationViewPager;
import com.app.ggma.other.AboutUsActivity;
import com.app.ggma.other.BirthdayActivity;
import com.app.ggma.other.BlackListActivity;
import com.app.ggma.other.BloodGroupActivity;
import com.app.ggma.other.CommittesActivity;
import com.app.ggma.other.ContactUsActivity;
import com.app.ggma.other.ImpNumberActivity;
import com.app.ggma.profile.CompanyVerifyActivity;
import com.app.ggma.profile.MemberActivity;
import com.app.ggma.profile.NormalUserActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	/**
	 * Category grid; its adapter and click listener are set once in initControl.
	 */
	private GridView gridIcon;

	/**
	 * Filled only by loadDefaultCategory through addCat, then handed to the database as one batch.
	 */
	private ArrayList<BrandCategoryModel> categoryModelsList;
	/**
	 * Index chosen in the blood-group dialog, shared between its list listener and its search
	 * button; -1 means nothing chosen.
	 */
	private int selectedVal;

	/**
	 * Search field inside the action bar; only assigned on API levels above Gingerbread, so the
	 * search helpers that touch it run only from that menu.
	 */
	private TextView editsearch;

	private MenuItem menuSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadCategory runs before initControl so that categoryList is already filled when the
		// grid checks whether it is empty.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitleFont(getString(R.string.ggma));
		loadCategory();
		
		trackerScreen(getString(R.string.t_home_screen));
		
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		initControl();

		AppRater.onStart(this);
		// Resets the pending push-message counter held on the messaging service, since the user
		// has now opened the app.
		GCMIntentService.numMessages = 0;
		AppRater.showRateDialogIfNeeded(this);
		
		// Pan mode keeps the window size fixed when the keyboard opens, so the grid is shifted
		// rather than resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	
		
	    // create class object
	    WhatsNewScreen whatsNewScreen = new WhatsNewScreen(this);
	    whatsNewScreen.show();


	}

	/**
	 * Maps the two preference flags to a level: "2" when verified_user is anything but "false",
	 * otherwise "1" when app_user is anything but "false", otherwise "0". For example
	 * verified_user "false" and app_user "true" gives "1", which the callers answer with the
	 * not-registered alert.
	 */
	public String checkVerifyUser() {
		String isValue;
		if (preferences.getString("verified_user", "false").equals("false")) {
			if (preferences.getString("app_user", "false").equals("false")) {
				isValue = "0";
			} else {
				isValue = "1";
			}
		} else {
			isValue = "2";
		}
		return isValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Gated items share one pattern: level "0" opens the verification prompt with a code for
		// the feature, "1" shows the not-registered alert, "2" opens the screen.
		switch (item.getItemId()) {
		case R.id.action_notification:
			callTrakerInfor(getString(R.string.t_notification_button_click));
			startActivity(new Intent(getApplicationContext(), NotificationViewPager.class));
			return true;
		case R.id.action_members:
		    
		       	 callTrakerInfor(getString(R.string.t_member_button_click));
		    		if (checkVerifyUser().equals("0")) {
		    			// Code 2 tells the verification screen the request came from the members
		    			// item.
		    			startVerifyView(2);
		    		} else if (checkVerifyUser().equals("1")) {
		    			alertBox(getString(R.string.not_registed));
		    		} else {
		    			startActivity(new Intent(getApplicationContext(), MemberActivity.class));
		    		}
		       	return true;
		case R.id.action_agents:
		    // Agents has no screen yet and records no tracking event.
		    preToast("Coming soon");
			
			return true;
		case R.id.action_black_list:
       	 callTrakerInfor(getString(R.string.t_blacklist_button_click));
    		if (checkVerifyUser().equals("0")) {
    			// Code 3 marks the blacklist item for the verification screen.
    			startVerifyView(3);
    		} else if (checkVerifyUser().equals("1")) {
    			alertBox(getString(R.string.not_registed));
    		} else {
    			startActivity(new Intent(getApplicationContext(), BlackListActivity.class));
    		}
			
			return true;
		
		case R.id.action_birthdate:
	       	 callTrakerInfor(getString(R.string.t_birthdate_button_click));
	    		if (checkVerifyUser().equals("0")) {
	    			// Code 4 marks the birthday item for the verification screen.
	    			startVerifyView(4);
	    		} else if (checkVerifyUser().equals("1")) {
	    			alertBox(getString(R.string.not_registed));
	    		} else {
	    			startActivity(new Intent(getApplicationContext(), BirthdayActivity.class));
	    		}
			return true;
		
		case R.id.action_blood_group:
	       	 callTrakerInfor(getString(R.string.blood_group_button_click));
			// The blood-group search is gated only after a group is picked, inside the dialog's
			// search button via makeSearch.
			callBloogDialog();
			return true;
		case R.id.action_contact_us:
	       	 callTrakerInfor(getString(R.string.t_contact_us_button_click));
			startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
			return true;
		
		case R.id.action_favourite:
	       	 callTrakerInfor(getString(R.string.t_follower_button_click));
	    		if (checkVerifyUser().equals("0")) {
	    			// Code 7 marks the favourites item for the verification screen.
	    			startVerifyView(7);
	    		} else if (checkVerifyUser().equals("1")) {
	    			alertBox(getString(R.string.not_registed));
	    		} else {
	    			startActivity(new Intent(getApplicationContext(), FavouriteViewpager.class));
	    		}
			return true;
			
		case R.id.action_rate_update:
			callUpdateApp();
			return true;
		case R.id.action_search_old:
			// Only the pre-Honeycomb menu has this item; it replaces the action-bar search field
			// with a dialog.
			callCustomSearchDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Dialog-based search for old devices; blank input (after trimming) shows a toast and the
	 * dialog closes without searching.
	 */
	private void callCustomSearchDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final EditText edittext = new EditText(getApplicationContext());
		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.company_name_brand_category);

		alert.setView(edittext);

		alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String valString = edittext.getText().toString();
				if (valString.trim().length() == 0) {
					preToast(getString(R.string.please_enter_search_text));
				} else {
					searchArrayListOlder(valString);
				}

			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Every tracking event from this screen uses the home-screen name as its category and an empty
	 * label.
	 */
	private void callTrakerInfor(String trackerName) {
		callTrackerEvents(getString(R.string.t_home_screen),trackerName, "");

	}

	/**
	 * Single-choice dialog of blood groups from resources; on search the chosen group is stored
	 * under "blood_group" before makeSearch opens the result screen.
	 */
	private void callBloogDialog() {
		final String[] bloodGroups = getResources().getStringArray(R.array.blood_group);
		// Reset so a choice left from an earlier opening of the dialog cannot be reused.
		selectedVal = -1;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.select_group_type);
		alert.setSingleChoiceItems(bloodGroups, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedVal = which;
			}
		});

		alert.setPositiveButton("dd", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alert.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog starts with no item checked, so pressing search without tapping a
				// group lands here.
				if (selectedVal == -1) {
					preToast(getString(R.string.please_select_any_blood_group));
				} else {
					updatePre("blood_group", bloodGroups[selectedVal]);
					selectedVal = -1;
					
					// Counts blood-group searches in preferences, stored as text: "0" becomes "1",
					// "1" becomes "2", and so on.
					int isToolTip = Integer.valueOf(preferences.getString("isToolTipView", "0"));
					   			    isToolTip=isToolTip+1;
					   			    updatePre("isToolTipView", isToolTip+"");
					makeSearch();
				}

			}
		});


		

		alert.show();
	}

	/**
	 * Same gate as the menu items, with code 5 marking the blood-group search.
	 */
	protected void makeSearch() {
		if (checkVerifyUser().equals("0")) {
			startVerifyView(5);
		} else if (checkVerifyUser().equals("1")) {
			alertBox(getString(R.string.not_registed));
		} else {
			startActivity(new Intent(getApplicationContext(), BloodGroupActivity.class));
		}
	}

	/**
	 * Binds the grid to categoryList; the adapter holds the same list object, so the click
	 * listener and the adapter read identical positions.
	 */
	private void initControl() {

		gridIcon = (GridView) findViewById(R.id.gridIcon);
		// An empty list means nothing was loaded, so the default categories are saved to the
		// database and loadCategory is run again to read them back.
		if (categoryList.size() == 0) {
			loadDefaultCategory();
			loadCategory();
		}
		gridIcon.setAdapter(new ImageAdapter(categoryList));
		gridIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callTrakerInfor(getString(R.string.t_category_grid_click));
				Intent intent = new Intent(getApplicationContext(), AdvertisementActivity.class);
				intent.putExtra("grade_type", "C");
				// The category id is stored as text and parsed here, e.g. "7" becomes 7; a
				// non-numeric id would throw NumberFormatException.
				intent.putExtra("is_cat", Integer.valueOf(categoryList.get(position).getBrd_id()));
				intent.putExtra("cat_name", categoryList.get(position).getName());
				intent.putExtra("is_search", "");
				startActivity(intent);
			}
		});

	}

	/**
	 * Adapter for the category grid; getItem and getItemId return placeholders, so callers index
	 * categoryList directly by position.
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Drawable ids in the same order as the default categories.
		 */
		public Integer[] mThumbIds = { R.drawable.ic_icon_accessories, R.drawable.icon_agents,
				R.drawable.ic_icon_fabricmanufactures, R.drawable.ic_girls_etninc_wear, R.drawable.ic_icon_girlstop, R.drawable.ic_icon_girlswear,
				R.drawable.ic_icon_jeans, R.drawable.icon_kids_suit, R.drawable.icon_kids_shirt, R.drawable.icon_kidstrousers,
				R.drawable.icon_kids_tshirt, R.drawable.ic_kids_wear, R.drawable.icon_ladies_tops, R.drawable.icon_lounge_wear,
				R.drawable.icon_night_wear, R.drawable.icon_mens_ethnicwears, R.drawable.icon_mens_shirt, R.drawable.icon_mens_trousers,
				R.drawable.icon_mens_tshirt, R.drawable.icon_menswear, R.drawable.icon_others, R.drawable.icon_punjabi_suits,
				R.drawable.icon_tshirt, R.drawable.icon_uniform, R.drawable.icon_western, R.drawable.ic_icon_wholesaler, R.drawable.icon_work };

		/**
		 * Same list the adapter was built with; its size is the grid's cell count.
		 */
		private ArrayList<BrandCategoryModel> stringsArray;

		public ImageAdapter(ArrayList<BrandCategoryModel> categoryList) {
			stringsArray = categoryList;
		}

		public int getCount() {
			return stringsArray.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// inflate or reuse a grid cell for each category
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.grid_home_icon, parent, false);
				holder = new ViewHolder();
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageViewLogo);
				holder.textName = (TextView) convertView.findViewById(R.id.textViewTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Icons are sized from screen width: on a 720-pixel-wide display sizeVal is 144 and
			// each icon becomes 154 by 154 pixels.
			Display display = getWindowManager().getDefaultDisplay();
			int sizeVal = (display.getWidth() / 5);
			holder.imageIcon.getLayoutParams().height = sizeVal + 10;
			holder.imageIcon.getLayoutParams().width = sizeVal + 10;
			holder.imageIcon.setPadding(8, 0, 8, 0);

			
			String imageName = stringsArray.get(position).getAndroid_image();
			
try{
	    // getIdentifier returns 0 when no drawable has this name, and getDrawable(0) throws, which
	    // sends control to the catch block.
	    Drawable drawable = getResources().getDrawable(getResources().getIdentifier(imageName, "drawable", getPackageName() ));
	    holder.imageIcon.setImageDrawable(drawable);
	
	} catch (Exception e) {
	    // no bundled drawable: show placeholder, then try the cached server icon
	    Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_non);
	    // The placeholder stays if no image comes back for the remote path.
	    holder.imageIcon.setImageBitmap(icon);	
	    
	    
	    String imagePath= "http://203.0.113.8/ggma/images/app_icon/"+imageName+".png";
		// The second argument is a folder path under which the image for this URL is looked up; a
		// null result leaves the placeholder in place.
		Bitmap mBitmap=getImageFromPhone(imagePath, "/GGMA/.icon/.GGMA");
	    
		  if (mBitmap != null) {
			  holder.imageIcon.setImageBitmap(mBitmap);
		    }
	    
	  
	}
			
		
			holder.textName.setText(stringsArray.get(position).getName());

			return convertView;
		}

		/**
		 * Caches the cell's two views in the tag so findViewById runs only when a cell is first
		 * inflated.
		 */
		public class ViewHolder {
			ImageView imageIcon;
			TextView textName;

		}
	}

	/**
	 * Writes 27 built-in categories with ids "1" to "27" to the database in one insert; each is
	 * visible, and every one but "Job Works" has isAllow "1".
	 */
	private void loadDefaultCategory() {

		categoryModelsList = new ArrayList<BrandCategoryModel>();
		addCat("1", "Accessories", "ic_icon_accessories", "", "1", "1", "2015-08-01 11:38:14");
		addCat("2", "Agents", "icon_agents", "", "1", "1", "2015-08-01 11:38:14");
		addCat("3", "Fabric Manf", "ic_icon_fabricmanufactures", "", "1", "1", "2015-08-01 11:38:14");
		addCat("4", "Girls Ethnic Wears", "ic_girls_etninc_wear", "", "1", "1", "2015-08-01 11:38:14");
		addCat("5", "Girls Tops", "ic_icon_girlstop", "", "1", "1", "2015-08-01 11:38:14");
		addCat("6", "Girls Wears", "ic_icon_girlswear", "", "1", "1", "2015-08-01 11:38:14");
		addCat("7", "Jeans", "ic_icon_jeans", "", "1", "1", "2015-08-01 11:38:14");
		addCat("8", "Kids Suits", "icon_kids_suit", "", "1", "1", "2015-08-01 11:38:14");
		addCat("9", "Kids Shirts", "icon_kids_shirt", "", "1", "1", "2015-08-01 11:38:14");
		addCat("10", "Kids Trousers", "icon_kidstrousers", "", "1", "1", "2015-08-01 11:38:14");
		addCat("11", "Kids T-shirts", "icon_kids_tshirt", "", "1", "1", "2015-08-01 11:38:14");
		addCat("12", "Kids Wears", "ic_kids_wear", "", "1", "1", "2015-08-01 11:38:14");
		addCat("13", "Ladies Tops", "icon_ladies_tops", "", "1", "1", "2015-08-01 11:38:14");
		addCat("14", "Lounge Wears", "icon_lounge_wear", "", "1", "1", "2015-08-01 11:38:14");
		addCat("15", "Night Wears", "icon_night_wear", "", "1", "1", "2015-08-01 11:38:14");
		addCat("16", "Mens Ethnic Wears", "icon_mens_ethnicwears", "", "1", "1", "2015-08-01 11:38:14");
		addCat("17", "Mens Shirts", "icon_mens_shirt", "", "1", "1", "2015-08-01 11:38:14");
		addCat("18", "Mens Trousers", "icon_mens_trousers", "", "1", "1", "2015-08-01 11:38:14");
		addCat("19", "Mens T-Shirts", "icon_mens_tshirt", "", "1", "1", "2015-08-01 11:38:14");
		addCat("20", "Mens Wears", "icon_menswear", "", "1", "1", "2015-08-01 11:38:14");
		addCat("21", "Others", "icon_others", "", "1", "1", "2015-08-01 11:38:14");
		addCat("22", "Punjabi Suits", "icon_punjabi_suits", "", "1", "1", "2015-08-01 11:38:14");
		addCat("23", "T-Shirts", "icon_tshirt", "", "1", "1", "2015-08-01 11:38:14");
		addCat("24", "Uniforms", "icon_uniform", "", "1", "1", "2015-08-01 11:38:14");
		addCat("25", "Western Outfits", "icon_western", "", "1", "1", "2015-08-01 11:38:14");
		addCat("26", "Wholesalers", "ic_icon_wholesaler", "", "1", "1", "2015-08-01 11:38:14");
		addCat("27", "Job Works", "icon_work", "", "0", "1", "2015-08-01 11:38:14");

		// The database is opened, written and closed here; the categories are not kept in memory
		// for the grid, which reads them back through loadCategory.
		openDB();
		dbAdapter.openDataBase();
		dbAdapter.insertCategory(categoryModelsList);
		dbAdapter.close();

	}

	/**
	 * Argument order differs from setter order: the sixth argument is visibility and the seventh
	 * the timestamp.
	 */
	private void addCat(String brd_id, String name, String androidImagePath, String iosPath, String isAllow, String isVis, String timeDate) {
		BrandCategoryModel categoryModel = new BrandCategoryModel();
		categoryModel.setBrd_id(brd_id);
		categoryModel.setName(name);
		categoryModel.setAndroid_image(androidImagePath);
		categoryModel.setIos_image(iosPath);
		categoryModel.setIsAllow(isAllow);
		categoryModel.setTime_stamp(timeDate);
		categoryModel.setIsVisible(isVis);
		categoryModelsList.add(categoryModel);
	}

	/**
	 * Asks the server what role the stored mobile number has; without a network only an alert is
	 * shown and no request is made.
	 */
	public void verifyUserNumber() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			String appUrl = "http://203.0.113.8/ggma/webservices/verifyCompanyRole.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			// A missing mobile number is sent as "0".
			nameValuePairsBody.add(new BasicNameValuePair("mobile_no", preferences.getString("mobile_no", "0")));
			nameValuePairsBody.add(new BasicNameValuePair("app_verify_key", "APP_VERIFY_KEY_PLACEHOLDER"));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody, new Webservicecallback() {

				@Override
				public void setResponse(Object response, int responseCode) {
					// The progress dialog opened above is closed before the reply is parsed,
					// whatever the reply holds.
					closeDialogBar();
					manageProfile(response.toString());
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
	 * Routes on the reply's "message": "MEMBER" and "NON_MEMBER" (compared in upper case, so
	 * "member" also matches) both store user_main_id under two keys and then open different
	 * profile screens; any other message is shown as is.
	 */
	protected void manageProfile(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String message = jsonObject.getString("message");
			if (message.toUpperCase(Locale.US).equals("MEMBER")) {
				String user_main_id = jsonObject.getString("user_main_id");
				updatePre("user_main_id", user_main_id);
				updatePre("user_id", user_main_id);
				Intent intent = new Intent(getApplicationContext(), CompanyVerifyActivity.class);
				startActivity(intent);
			} else if (message.toUpperCase(Locale.US).equals("NON_MEMBER")) {
				String user_main_id = jsonObject.getString("user_main_id");
				updatePre("user_main_id", user_main_id);
				updatePre("user_id", user_main_id);
				Intent intent = new Intent(getApplicationContext(), NormalUserActivity.class);
				startActivity(intent);
			} else {
				alertBox(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alertBox(getString(R.string.no_data_found));
		}
	}

	/**
	 * Click handler for the shortcut buttons; the view tag must be a number, tags 1 to 5 open
	 * fixed screens and any other value is passed on as a category id.
	 */
	public void callCategory(View v) {
		int tagVal = Integer.valueOf(v.getTag().toString());
		if (tagVal == 1) {
			callTrakerInfor(getString(R.string.t_profile_button_click));
			// Unlike the other gated features, both registered levels go to the server check; only
			// level "0" gets the verification prompt, with code 1.
			if (preferences.getString("verified_user", "false").equals("false")) {
				if (preferences.getString("app_user", "false").equals("false")) {
					startVerifyView(1);
				} else {
					verifyUserNumber();
				}
			} else {
				verifyUserNumber();
			}

		} else if (tagVal == 2) {
			callTrakerInfor(getString(R.string.t_events_button_click));
			Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
			startActivity(intent);
		} else if (tagVal == 3) {
			callTrakerInfor(getString(R.string.t_committee_button_click));
			Intent intent = new Intent(getApplicationContext(), CommittesActivity.class);
			startActivity(intent);
		} else if (tagVal == 4) {
			callTrakerInfor(getString(R.string.t_about_us_button_click));
			Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
			startActivity(intent);
		} else if (tagVal == 5) {
			callTrakerInfor(getString(R.string.imp_num_button_click));
			Intent intent = new Intent(getApplicationContext(), ImpNumberActivity.class);
			startActivity(intent);
		} else {
			// Any other tag, e.g. 12, opens category 12 with no name.
			Intent intent = new Intent(getApplicationContext(), AdvertisementActivity.class);
			intent.putExtra("grade_type", "C");
			intent.putExtra("is_cat", tagVal);
			intent.putExtra("is_search", "");
			intent.putExtra("cat_name", "");
			startActivity(intent);
		}
	}

	/**
	 * Asks the user to verify; only "continue" starts the verification screen, and pos tells it
	 * which feature started the request.
	 */
	protected void startVerifyView(final int pos) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.alert_verify_memeber);

		alert.setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				callVerifyView(pos);
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	protected void callVerifyView(int pos) {
		Intent intent = new Intent(getApplicationContext(), VerifyActivity.class);
		intent.putExtra("pos", pos);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Up to API 10 the classic menu with a dialog search is used; newer versions get a
		// collapsible search field in the action bar.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			getSupportMenuInflater().inflate(R.menu.home_menu_old, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.home_menu, menu);
			editsearch = (EditText) menu.findItem(R.id.action_search).getActionView();
			editsearch.setTextSize(14);
			editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Both the search and done keys submit the text, so the result does not depend
					// on which action key the keyboard shows.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						searchArrayList(editsearch.getText().toString());
						handled = true;
					} else if (actionId == EditorInfo.IME_ACTION_DONE) {
						// Perform action on key press
						searchArrayList(editsearch.getText().toString());
						handled = true;
					}
					return handled;
				}
			});

			menuSearch = menu.findItem(R.id.action_search);
			menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Collapsing clears the field and hides the keyboard so reopening starts
					// empty.
					editsearch.setText("");
					editsearch.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
					return true; // Return true to collapse action view
				}

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					editsearch.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Forces the keyboard open, since focus alone may not show it.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					return true; // Return true to expand action view
				}
			});

		}

		return true;
	}

	/**
	 * Keyword search from the action bar; blank text only shows a toast, otherwise the field is
	 * cleared and the keyboard hidden before the result screen opens.
	 */
	protected void searchArrayList(String string) {
		if (string.trim().length() == 0) {
			preToast(getString(R.string.please_enter_search_text));
		} else {
			editsearch.setText("");
			editsearch.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
			callTrakerInfor(getString(R.string.t_category_grid_click));
			Intent intent = new Intent(getApplicationContext(), AdvertisementActivity.class);
			// Grade "B" with category 0 marks a keyword search; category clicks send "C" with a
			// category id and an empty search string.
			intent.putExtra("grade_type", "B");
			intent.putExtra("is_cat", 0);
			intent.putExtra("cat_name", "");
			intent.putExtra("is_search", string);
			startActivity(intent);
		}
	}

	/**
	 * Same search launch as searchArrayList but without touching editsearch, which is never
	 * assigned when the old menu is used.
	 */
	protected void searchArrayListOlder(String string) {
		if (string.trim().length() == 0) {
			preToast(getString(R.string.please_enter_search_text));
		} else {

			callTrakerInfor(getString(R.string.t_category_grid_click));
			Intent intent = new Intent(getApplicationContext(), AdvertisementActivity.class);
			intent.putExtra("grade_type", "B");
			intent.putExtra("is_cat", 0);
			intent.putExtra("cat_name", "");
			intent.putExtra("is_search", string);
			startActivity(intent);
		}

	}
}
