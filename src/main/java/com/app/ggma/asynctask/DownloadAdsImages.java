package com.app.ggma.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.app.ggma.interfaces.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an advertisement image (params[0]) and keeps it under external storage +
 * GGMA_ADS_PATH, named by the URL's last segment, where the advertisement screens look for it.
 */
public class DownloadAdsImages extends AsyncTask<String, String, String> implements Constant {

	@Override
	protected String doInBackground(String... params) {

		String imageUrl = params[0];

		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());

			// Nothing is saved when the response is not an image.
			if (bitmap != null) {
				File folder = new File(Environment.getExternalStorageDirectory() + GGMA_ADS_PATH);
				folder.mkdirs();
				File file = new File(folder, imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "done";
	}
}
