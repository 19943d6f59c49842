/*
 * Contact screen whose buttons each dial a number, open mail, or launch another app, using string
 * resources or fixed package names. Every button goes through callAction, which reads the view's
 * tag and records an analytics event before acting.
 */
package com.app.ggma.other;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;

/**
 * Contact us activity for call, sms, mailer, office number
 *
 */
public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View with custom theme
        setContentView(R.layout.activity_contact);

        // Font set on title
        setTitleFont(getString(R.string.contact_us));

        // Google analytics tracker
        trackerScreen(getString(R.string.t_contact_us_screen));
        // Initialisation of control
        initControl();
    }

    private void initControl() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home in the action bar goes back like the back key, and the event is marked handled.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void callAction(View view) {

        // The tag is compared as a string, so it must hold "1" to "5"; any other value does
        // nothing.
        String tagVal = view.getTag().toString();

        if (tagVal.equals("1")) {

            // Tags "1" and "3" both dial. They differ only in the number resource and the
            // analytics label.
            callTrackerEvents(getString(R.string.t_contact_us_screen), getString(R.string.t_call_button_click), "");
            callHappan(getString(R.string.default_number));

        } else if (tagVal.equals("2")) {
            callTrackerEvents(getString(R.string.t_contact_us_screen), getString(R.string.t_click_on_mail_button), "");
            callMail(getString(R.string.primary_email));

        } else if (tagVal.equals("3")) {
            callTrackerEvents(getString(R.string.t_contact_us_screen), getString(R.string.t_click_on_office_number), "");
            callHappan(getString(R.string.office_numner));

        } else if (tagVal.equals("4")) {
            callTrackerEvents(getString(R.string.t_contact_us_screen), getString(R.string.t_click_shubh_vivaah), "");
            // Tags "4" and "5" pass a package name to callTeamApp instead of a contact value.
            callTeamApp("com.shubhvivaah");

        } else if (tagVal.equals("5")) {
            callTrackerEvents(getString(R.string.t_contact_us_screen), getString(R.string.t_click_konnect_me), "");

            callTeamApp("com.app.konnect");

        }

    }
}
