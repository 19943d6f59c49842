/*
 * Shows a sectioned list of important numbers built from JSON that is cached under "prf_imp_nom"
 * and refreshed from a web service on every start. manageData flattens the reply into one list of
 * entries plus a list of sections whose start positions point into it. updateListView wraps the
 * entry adapter in a SimpleSectionedListAdapter, given a header layout and those sections. The
 * progress dialog appears only when nothing is cached, and a successful reply is stored and then
 * parsed again.
 */
package com.app.ggma.other;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.ImpNumberAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.ImpModel;

import dev.dworks.libs.astickyheader.SimpleSectionedListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show the important numbers
 */
public class ImpNumberActivity extends BaseActivity {
    private ListView listCom;
    private ImpNumberAdapter mNumberAdapter;
    /**
     * Flat list of every entry across all sections, in reply order.
     */
    private ArrayList<ImpModel> arrayList = new ArrayList<ImpModel>();
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Section start positions as indexes into arrayList, each paired with its title.
     */
    ArrayList<SimpleSectionedListAdapter.Section> sections =
            new ArrayList<SimpleSectionedListAdapter.Section>();
    /**
     * Running count of entries added so far, which is the start index of the next section.
     */
    int mCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.activity_imp_number);
        // Font set on title
        setTitleFont(getString(R.string.importance_number));

        // Google analytics tracker
        trackerScreen(getString(R.string.t_imp_number_screen));
        // Initialisation of control
        initControl();

        // Dailogbox progressbar for first time only
        if (preferences.getString("prf_imp_nom", "").length() == 0) {

            // The progress dialog appears only when there is no cache. It is closed in the
            // callback or when there is no network.
            startDialogBar();
        } else {
            manageData(preferences.getString("prf_imp_nom", ""));

        }
        // Load server for update the data
        loadServer();
    }

    /**
     * Async-Task For Fetcing Data
     */
    private void loadServer() {

        // Without network the dialog is closed here because no callback will come; any cached list
        // stays.
        if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
            closeDialogBar();
            alertBox(getString(R.string.no_internet_connection_found));
        } else {
            String appurl = "http://203.0.113.8/ggma/webservices/getImpData.php";
            ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
            nameValuePairsBody.add(new BasicNameValuePair("app_verify_key", "APP_VERIFY_KEY_PLACEHOLDER"));
            GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appurl, nameValuePairsBody,
                    new Webservicecallback() {

                        @Override
                        public void setResponse(Object response, int sucess) {
                            // on sucess
                            closeDialogBar();
                            // only a JSON object (code 1) is kept and shown
                            if (sucess == 1) {
                                updatePre("prf_imp_nom", response.toString());
                                manageData(response.toString());
                            }


                        }

                        @Override
                        public Object getResonse() {
                            return null;
                        }
                    });
            // Returns at once; parsing happens later in setResponse.
            asyncTask.execute("");
        }

    }


    /**
     * Manage Data
     * @param str     JSON string  for fatching the data
     */
    protected void manageData(String str) {
        arrayList.clear();
        // All four are reset together because manageData runs up to twice per start. If mCount
        // were not reset, sections from the second parse would point past their entries.
        mCount = 0;
        titleList.clear();
        sections.clear();
        try {
            JSONObject jObject = new JSONObject(str);
            JSONArray jArray = jObject.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {


                JSONObject objectTitle = jArray.getJSONObject(i);
                Iterator<String> keys = objectTitle.keys();
                // Each element of "data" is an object whose first key, in iterator order, names
                // the section and holds that section's entries. Any other keys in the same object
                // are not read.
                String currentDynamicKey = keys.next();
                titleList.add(currentDynamicKey);
                // The section is placed at the current count, before its own entries are counted.
                // For example, [{"A":[x,y]},{"B":[z]}] gives sections (0,"A") and (2,"B") and the
                // entries x, y, z.
                sections.add(new SimpleSectionedListAdapter.Section(mCount, currentDynamicKey));
                JSONArray arrayKey = objectTitle.getJSONArray(currentDynamicKey);
                for (int j = 0; j < arrayKey.length(); j++) {
                    mCount++;
                    ImpModel object = new ImpModel();
                    // Each entry needs title, mobile_no and website. A missing one throws and ends
                    // the parse, keeping the sections and entries built so far.
                    object.setTitle(arrayKey.getJSONObject(j).getString("title"));
                    object.setMobile_no(arrayKey.getJSONObject(j).getString("mobile_no"));
                    object.setWebsite(arrayKey.getJSONObject(j).getString("website"));
                    arrayList.add(object);
                }


            }
            // Update list-view
            updateListView();

        } catch (JSONException e) {
            e.printStackTrace();
            // the lists were cleared above; the list view must show what is left
            updateListView();
        }
    }

    /**
     * UPDATE LIST VIEW
     **/
    private void updateListView() {

        // Both adapters are rebuilt on every call from the current lists.
        mNumberAdapter = new ImpNumberAdapter(this, arrayList);
        SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getApplicationContext(),
                mNumberAdapter, R.layout.list_item_header, R.id.header);
        // The section list is copied into an array; the zero-length argument only sets the array
        // type.
        simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
        listCom.setAdapter(simpleSectionedGridAdapter);
    }

    /**
     * Initialise the constant-view
     */
    private void initControl() {
        listCom = (ListView) findViewById(R.id.listCom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:

                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
