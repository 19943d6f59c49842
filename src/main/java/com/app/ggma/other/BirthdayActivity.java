package com.app.ggma.other;

import com.app.ggma.R;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Today's birthdays of the members: the list, filter and call/SMS/WhatsApp dialog of
 * BloodGroupActivity. Opened from the home menu, after verification and by a reminder push.
 */
public class BirthdayActivity extends BloodGroupActivity {

	@Override
	protected void initScreen() {
		setTitleFont(getString(R.string.today_birthday));
		trackerScreen(getString(R.string.t_birthday_screen));
		screenName = R.string.t_birthday_screen;
	}

	@Override
	protected void loadServer() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + GET_TODAY_BIRTHDAY,
					new ArrayList<NameValuePair>(), new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {
							closeDialogBar();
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
}
