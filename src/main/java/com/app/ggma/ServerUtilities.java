/*
 * Tells the push app-server about this device's GCM registration id and records the outcome with
 * GCMRegistrar. register and unregister build ordered form fields and hand them to post, which
 * sends one URL-encoded POST on the calling thread. Only a 200 reply changes the
 * registered-on-server flag; any other status or an I/O error leaves it as it was.
 */
package com.app.ggma;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the push app-server about this device's GCM registration id.
 */
public final class ServerUtilities {

	// the app-server's unregister script sits beside its register script
	private static final String SERVER_UNREGISTER_URL = CommonUtilities.SERVER_URL.replace("register.php",
			"unregister.php");

	/**
	 * Register this account/device pair within the server.
	 */
	static void register(final Context context, String name, String email, final String regId) {
		// LinkedHashMap keeps the fields in the order regId, name, email in the request body.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		params.put("name", name);
		params.put("email", email);
		if (post(CommonUtilities.SERVER_URL, params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	static void unregister(final Context context, final String regId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		if (post(SERVER_UNREGISTER_URL, params)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * Posts the parameters as form fields; true when the server answers 200.
	 */
	private static boolean post(String endpoint, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// "&" goes only between pairs, so the body has no leading or trailing separator.
				if (body.length() > 0) {
					body.append('&');
				}
				// Only the values are URL-encoded, and the keys are appended as they are: a name
				// of "A B" gives "name=A+B".
				body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// The length is taken from the UTF-8 bytes, not the characters, so the fixed length
			// matches what is written.
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// getResponseCode blocks until the server answers.
			int status = conn.getResponseCode();
			Log.i(CommonUtilities.TAG, "Posted to " + endpoint + ": " + status);
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Post to " + endpoint + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				// Runs on success, failure and error alike, so the connection is always released.
				conn.disconnect();
			}
		}
	}
}
