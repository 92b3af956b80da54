/*
 * Checks internet access by sending a GET to a fixed public site with 10-second connect and read
 * timeouts, and counts only a 200 answer as connected. Any exception means not connected.
 * Subclasses receive the result on the UI thread through internetConnectionCompleted. The execute
 * arguments are ignored.
 */
package ru.elrivo.tv.five.online.utils;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

abstract public class InternetConnectionChecker extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        try {
            URL url = new URL("https://www.google.by");
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setRequestMethod("GET");
            huc.setConnectTimeout(10000);
            huc.setReadTimeout(10000);
            huc.connect();
            if (huc.getResponseCode() == 200) {
                result = true;
            }
            huc.disconnect();
        }catch (Exception ignore){
            result = false;
        }

        return result;
    }


    @Override
    protected void onPostExecute(Boolean bool) {

        internetConnectionCompleted(bool);

    }

    abstract public void internetConnectionCompleted(boolean isConnected);
}
