/*
 * Checks connectivity on a background thread by sending a GET to a fixed HTTPS address with a
 * 10-second connect timeout; only a 200 reply counts as online, and the result reaches the
 * subclass through internetConnectionCompleted on the UI thread.
 */
package io.vov.vitamio.utils;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class InternetConnectionChecker extends AsyncTask<String, Void, Boolean>
{
	protected Boolean doInBackground(String... params)
	{
		boolean mIsOk = false;
		try {
			URL url = new URL("https://www.google.by");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.connect();
			mIsOk = connection.getResponseCode() == 200;
			connection.disconnect();
			return Boolean.valueOf(mIsOk);
		}
		catch (Exception e) {
			// Any failure, such as a timeout, DNS error or I/O error, reports false instead of
			// propagating.
			return Boolean.valueOf(false);
		}
	}

	protected void onPostExecute(Boolean result)
	{
		internetConnectionCompleted(result.booleanValue());
	}

	public abstract void internetConnectionCompleted(boolean isConnected);
}
