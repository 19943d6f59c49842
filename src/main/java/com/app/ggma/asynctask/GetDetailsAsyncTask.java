/*
 * Runs the BaseAsyncTask request with a copy of the given form fields, checks the reply, and hands
 * the body and a final code to the callback on the main thread. After the request, jsonParsing
 * keeps 1 only when the body parses as a JSON object, turns a parse failure into 2, and turns any
 * other code into 3.
 */
package com.app.ggma.asynctask;

import android.util.Log;

import com.app.ggma.interfaces.Constant;
import com.app.ggma.interfaces.Webkey;
import com.app.ggma.interfaces.Webservicecallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDetailsAsyncTask extends BaseAsyncTask implements Constant,
		Webkey {
	private Webservicecallback callBack;

	public GetDetailsAsyncTask(String appUrl, List<NameValuePair> getParameter,
			Webservicecallback callBack) {
		this.callBack = callBack;
		this.url = appUrl;
		nameValuePairsBody = new ArrayList<NameValuePair>();
		// The fields are copied, so later changes to the caller's list do not alter this request.
		nameValuePairsBody.addAll(getParameter);
	}

	@Override
	protected String doInBackground(String... params) {
		super.doInBackground(params);
		jsonParsing();
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("Response", result);
		callBack.setResponse(result, responseCode);
		super.onPostExecute(result);
	}

	// checks that the response is a JSON object; 2 marks an error, 3 no data
	private void jsonParsing() {

		if (responseCode == 1) {
			try {
				// A top-level JSON array fails this parse and becomes code 2.
				new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				responseCode = 2;
			}
		} else {
			responseCode = 3;
		}
	}
}
