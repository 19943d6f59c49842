/*
 * Shows committee members in a list and lets the user reach one by call, SMS or WhatsApp. On start
 * it draws the list from the JSON cached under "prf_commeety" if there is any, or shows a progress
 * dialog if there is none. It then always asks the web service for fresh data. A successful reply
 * replaces the cache and goes through manageData again, which rebuilds the list adapter. Tapping a
 * row opens a small dialog whose three icons share the activity as click listener, and the chosen
 * number and name are kept in fields between opening that dialog and handling the tap.
 */
package com.app.ggma.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.CommitteAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.CommityModel;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Committee screen to display all committee members
 */
public class CommittesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter. It is cleared and refilled on every parse, so the cached list
     * and the server list never mix.
     */
    private ArrayList<CommityModel> arrayList = new ArrayList<CommityModel>();
    /**
     * The last contact dialog opened. onClick dismisses it before acting on the tapped icon.
     */
    private Dialog dialog;
    /**
     * Number and name of the member whose contact dialog was opened last. callDialogView writes
     * them and onClick reads them after the dialog is gone.
     */
    private String numString, nameString;
    private ListView listCom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View with custom theme
        setContentView(R.layout.activity_committes);
        // Font set on title
        setTitleFont(getString(R.string.committes));

        // Google analytics tracker
        trackerScreen(getString(R.string.t_committee_screen));
        // Initialisation of control
        initControl();

        // Progressbar for first time only
        if (preferences.getString("prf_commeety", "").length() == 0) {
            // Nothing is cached yet, so the list would be empty. The progress dialog covers the
            // wait and is closed either in the server callback or when there is no network.
            startDialogBar();

        } else {
            // Manage data
            manageData(preferences.getString("prf_commeety", ""));
        }
        // Load server for update the data
        loadServer();

    }

    /**
     * Async-Task For Fetcing Data
     */
    private void loadServer() {
        // Without network the progress dialog is closed here, since no callback will arrive to
        // close it; any cached list stays on screen.
        if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
            closeDialogBar();
            alertBox(getString(R.string.no_internet_connection_found));
        } else {
            String appurl = "http://203.0.113.8/ggma/webservices/getCommityData.php";

            ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
            // The request body carries a single verification key pair.
            nameValuePairsBody.add(new BasicNameValuePair("app_verify_key", "APP_VERIFY_KEY_PLACEHOLDER"));
            GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appurl, nameValuePairsBody,
                    new Webservicecallback() {

                        @Override
                        public void setResponse(Object response, int sucess) {
                            // on sucess
                            closeDialogBar();
                            // only a JSON object (code 1) is kept and shown
                            if (sucess == 1) {
                                updatePre("prf_commeety", response.toString());
                                manageData(response.toString());
                            }



                        }

                        @Override
                        public Object getResonse() {
                            return null;
                        }
                    });
            // execute returns at once, and the list is rebuilt later in setResponse.
            asyncTask.execute("");
        }

    }

    /**
     * Manage Data
     *@param str JSON string  for fatching the data
     */
    protected void manageData(String str) {
        // Clearing first means that a reply with an empty "data" array leaves an empty list.
        arrayList.clear();
        try {

            JSONObject jObject = new JSONObject(str);
            // Expects an object with a "data" array. If "data" is missing, getJSONArray throws and
            // the catch shows the emptied list.
            JSONArray jArray = jObject.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {
                CommityModel object = new CommityModel();
                // Each of the six fields must be present. A missing one throws before the model is
                // added, so earlier rows are kept and that row and all later ones are dropped; for
                // example, if the third element lacks "photo", two rows are shown.
                object.setGrade(jArray.getJSONObject(i).getString("grade"));
                object.setMobile_no(jArray.getJSONObject(i).getString("mobile_no"));
                object.setOff_number(jArray.getJSONObject(i).getString("off_number"));
                object.setName(jArray.getJSONObject(i).getString("name"));
                object.setOccupation(jArray.getJSONObject(i).getString("occupation"));
                object.setPhoto(jArray.getJSONObject(i).getString("photo"));
                arrayList.add(object);

            }
            // Update list view
            updateListView();


        } catch (JSONException e) {
            e.printStackTrace();
            // the list was cleared above; the list view must show what is left
            updateListView();
        }
    }

    /**
     * Update list view
     */
    private void updateListView() {
        // A new adapter is built on every call, so the list always matches the current contents of
        // arrayList.
        CommitteAdapter adapter = new CommitteAdapter(arrayList, getApplicationContext());
        listCom.setAdapter(adapter);
    }

    /**
     * Initialize the control
     */
    private void initControl() {
        listCom = (ListView) findViewById(R.id.listCom);

        listCom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // The row is read back through the adapter, so the position counts rows of
                // CommitteAdapter.
                CommityModel userModel = (CommityModel) parent.getAdapter().getItem(postion);
                // The member's occupation goes into the analytics event as its label.
                callTrackerEvents(getString(R.string.t_committee_screen), getString(R.string.t_click_user), userModel.getOccupation());

                // A row tap offers only the mobile number; callOption is the path that also offers
                // the office number.
                callDialogView(userModel.getMobile_no(), userModel.getName());
            }
        });

    }

    /**
     * Opetion to call/SMS/whatsapp for perticular user
     *@param userModel use mobile number
     */
    protected void callOption(CommityModel userModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayList<String> arrayList = new ArrayList<String>();
        final ArrayList<String> arrayListNum = new ArrayList<String>();
        String nameUser, numUser, numOff;

        nameUser = userModel.getName();
        // Lowercases the whole name in the US locale and then uppercases only its first character,
        // so "ABC DEF" becomes "Abc def". The length check keeps an empty name from throwing.
        StringBuilder nameBuilder = new StringBuilder(nameUser.toLowerCase(Locale.US));
        if (nameBuilder.length() > 0) {
            nameBuilder.setCharAt(0, Character.toUpperCase(nameBuilder.charAt(0)));
        }
        nameUser = nameBuilder.toString();

        // The two lists run in parallel: index i in arrayListNum pairs with index i in arrayList,
        // mobile number first, then office number. An empty number is skipped, so the chooser has
        // zero, one or two items.
        numUser = userModel.getMobile_no();
        if (numUser.length() != 0) {
            arrayList.add(nameUser);
            arrayListNum.add(numUser);
        }
        numOff = userModel.getOff_number();
        if (numOff.length() != 0) {
            arrayList.add(nameUser);
            arrayListNum.add(numOff);
        }
        // With neither number set, a toast is shown instead of an empty chooser.
        if (arrayListNum.size() == 0) {
            preToast("No number found");
        } else {
            builder.setTitle(nameUser + "")
                    .setItems(arrayListNum.toArray(new String[arrayListNum.size()]), new DialogInterface.OnClickListener() {
                        // The tapped index picks the number and its matching name, then opens the
                        // same call/SMS/WhatsApp dialog as a row tap.
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            callDialogView(arrayListNum.get(which), arrayList.get(which));
                        }
                    });
            builder.create();
            builder.show();
        }


    }

    /**
     * Call dialog view
     * @param num        for   num string text
     *@param membername for   membername string text
     */
    protected void callDialogView(String num, String membername) {
        ImageView imgMsg, imgCall, imgWhts;
        // A fresh dialog is made on every call and replaces the field, so onClick always dismisses
        // the latest one.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_caller);
        // The number and name are saved before the dialog shows because the click handler receives
        // only the tapped view.
        setNumString(num);
        setNameString(membername);

        TextView text;
        text = (TextView) dialog.findViewById(R.id.textM);
        text.setText(R.string.contact_via_);
        imgWhts = (ImageView) dialog.findViewById(R.id.imgWhatsup);
        // All three icons use the activity's onClick, which tells them apart by view id.
        imgWhts.setOnClickListener(this);
        imgCall = (ImageView) dialog.findViewById(R.id.imgCall);
        imgCall.setOnClickListener(this);
        imgMsg = (ImageView) dialog.findViewById(R.id.imgMsg);
        imgMsg.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {


        // dialog is non-null here: the activity is registered as a click listener only in
        // callDialogView, after the dialog is created.
        if (dialog.isShowing()) dialog.dismiss();

        // An id other than the three icons does nothing beyond the dismiss.
        switch (v.getId()) {
            // Only the WhatsApp action gets the member's name; SMS and call use the number alone.
            case R.id.imgWhatsup: {
                callTrackerEvents(getString(R.string.t_committee_screen), getString(R.string.t_click_on_whatsapp), "");
                // Whatup msg send
                callWhatsApp(getNumString(), getNameString());
                break;
            }

            case R.id.imgMsg: {
                callTrackerEvents(getString(R.string.t_committee_screen), getString(R.string.t_click_on_message), "");
                callSMS(getNumString());
                break;

            }
            case R.id.imgCall: {
                callTrackerEvents(getString(R.string.t_committee_screen), getString(R.string.t_call_button_click), "");
                callHappan(getNumString());
                break;

            }
        }
    }

    public void setNumString(String numString) {
        this.numString = numString;
    }

    public String getNumString() {
        return numString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public String getNameString() {
        return nameString;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The action bar home button acts like the back key, and returning true marks the
            // event as handled.
            case android.R.id.home:

                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
