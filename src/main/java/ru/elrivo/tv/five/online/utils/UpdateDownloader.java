/*
 * Downloads a newer APK in the background when the device reports an update, saving it under
 * external storage and resuming any partial file. onPreExecute marks the run as successful.
 * doInBackground compares versions and calls downloadMainLogic, which retries once a second until
 * the file is complete or the server answers with an error status. The listener hears of progress
 * and of the finished file on the background thread. onPostExecute runs on the UI thread and shows
 * a toast if the download failed, reading the isSuccessDownloaded flag that the background work
 * sets.
 */
package ru.elrivo.tv.five.online.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.item.UpdateProduct;

public class UpdateDownloader extends AsyncTask<String, Integer, String> {

    UpdateProduct updateProduct;
    private int id;
    private Activity activity;
    private Device mDevice;
    private String folderName;
    private File file = null;
    private int currentProgress;
    private String pathToApk;
    private boolean isSuccessDownloaded;
    private UpdateListener updateListener;

    public UpdateDownloader(UpdateProduct updateProduct, Activity activity, UpdateListener updateListener) {
        // folderName names both the per-app directory and the APK file, so it must be set before
        // doInBackground builds the path.
        folderName = Device.getInstance(activity).getApplicationNameFromPackage(activity.getApplicationContext().getPackageName());
        this.updateProduct = updateProduct;
        id = 0;
        this.activity = activity;
        mDevice = Device.getInstance(activity);
        this.updateListener = updateListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Reset at the start of each run; only an exception in doInBackground or an error status
        // in downloadMainLogic clears it.
        isSuccessDownloaded = true;
        LoggerUtils.i("Downloading start");
    }

    @Override
    protected String doInBackground(String... aurl) {
        LoggerUtils.i("has new version? " + mDevice.hasUpdate(mDevice.getApplicationVersion(), updateProduct.getApplicationVersion()));
        LoggerUtils.i("Version application on device: " + mDevice.getApplicationVersion());
        LoggerUtils.i("Version application on resource: " + updateProduct.getApplicationVersion());
        LoggerUtils.i("Url application:" + updateProduct.getApplicationUrl());
        // Without an update nothing is downloaded and the task returns null at once.
        if (mDevice.hasUpdate(mDevice.getApplicationVersion(), updateProduct.getApplicationVersion())) {
            try {
                URL url = new URL(updateProduct.getApplicationUrl());
                // The version is a path segment, so each version gets its own directory: external
                // storage, then vendorapps, folderName, the version, and finally folderName.apk.
                pathToApk = Environment.getExternalStorageDirectory() + "/vendorapps/" + folderName + "/" + updateProduct.getApplicationVersion() + "/";
                file = new File(pathToApk);
                if (!file.exists())
                    file.mkdirs();
                File outputFile = new File(file, folderName + ".apk");
                downloadMainLogic(url, outputFile.getAbsolutePath());
            } catch (Exception e) {
                LoggerUtils.i("Exception: " + e.getMessage());
                e.printStackTrace();
                isSuccessDownloaded = false;
            }
        }
        return null;
    }

    /**
     * Loops until the file at pathToFile holds the whole body. Each pass asks for the length with
     * HEAD, then fetches the rest with a ranged GET and appends it. Exceptions inside a pass are
     * logged and the pass is retried after a one-second pause, so only completion or an error
     * status ends the loop.
     */
    private void downloadMainLogic(URL url, String pathToFile) {
        HttpURLConnection connection;
        InputStream inputStream;
        int lenghtOfFile, lengthBeforeDownload, statusConnection, x;
        int downloaded = 0;
        boolean isDownloadingInProgress = false;
        LoggerUtils.i("PathtoFile:" + pathToFile + "; Url:" + url.getPath());
        while (true) {
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("HEAD");
                downloaded = 0;
                lenghtOfFile = connection.getContentLength();
                File file = new File(pathToFile);
                if (file.exists()) {
                    // An existing partial file sets the resume offset; if it already matches the
                    // reported length, the listener is told at once and nothing is fetched.
                    downloaded = (int) file.length();
                    if (downloaded == lenghtOfFile) {
                        updateListener.updateReadyToInstall(pathToFile);
                        return;
                    }
                }
                connection.disconnect();
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Asks only for the bytes after those already on disk, e.g. with 2048 of 8192
                // saved the header is bytes=2048-8192.
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-" + lenghtOfFile);
                LoggerUtils.i("Length downloaded:" + downloaded + "; Length file:" + lenghtOfFile);
                statusConnection = connection.getResponseCode();
                LoggerUtils.i("StatusConnection: " + statusConnection);
                if (statusConnection >= 400) {
                    // An error answer is no part of the file, and asking again gets it again
                    connection.disconnect();
                    isSuccessDownloaded = false;
                    return;
                }
                inputStream = connection.getInputStream();
                lengthBeforeDownload = downloaded;
                LoggerUtils.i("connection length: " + lenghtOfFile + " " + connection.getResponseMessage());
                BufferedInputStream in = new BufferedInputStream(inputStream);
                FileOutputStream fos;
                // A fresh start truncates any file at the path; a resume appends to what is there.
                if (downloaded == 0)
                    fos = new FileOutputStream(pathToFile);
                else
                    fos = new FileOutputStream(pathToFile, true);
                byte data[] = new byte[4096];
                while ((x = in.read(data)) > -1) {
                    // The flag is declared outside the retry loop, so updateInProgress fires once
                    // per task even across several retries.
                    if (!isDownloadingInProgress) {
                        updateListener.updateInProgress();
                        isDownloadingInProgress = true;
                    }
                    fos.write(data, 0, x);
                    downloaded += x;
                    // Percent done from the running total, e.g. 2048 of 8192 bytes gives 2048 *
                    // 100 / 8192 = 25.
                    publishProgress(downloaded * 100 / lenghtOfFile);
                }
                connection.disconnect();
                fos.flush();
                fos.close();
                in.close();
                LoggerUtils.i("Downloaded length:" + downloaded + "; lengthOfFile:" + lenghtOfFile + "; length before download:" + lengthBeforeDownload);
                //check that the whole file was downloaded (lenghtOfFile is the whole length; -1 when the server gives none)
                if (lenghtOfFile < 0 || downloaded == lenghtOfFile) {
                    updateListener.updateReadyToInstall(pathToFile);
                    return;
                }
            } catch (Exception ex) {
                LoggerUtils.i("Exception:" + ex.getMessage());
                ex.printStackTrace();
            }

            // Waits for the connection before the next try, which resumes from the current position
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        currentProgress = values[0];
        if (currentProgress % 1 == 0) {
        }
    }

    /**
     * Rebuilds the same path that doInBackground wrote to and wraps it as a file Uri in a view
     * intent typed as an APK package.
     */
    private void addIntent() {
        String applicationPath = Environment.getExternalStorageDirectory() + "/vendorapps/" + folderName + "/" + updateProduct.getApplicationVersion() + "/"
                + folderName + ".apk";
        LoggerUtils.i("Path to apk:" + applicationPath);
        Uri location = Uri.fromFile(new File(applicationPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(location, "application/vnd.android.package-archive");
    }

    @Override
    protected void onPostExecute(String result) {
        // Repeats the version check, so the error toast only follows a run that had an update to
        // fetch.
        if (mDevice.hasUpdate(mDevice.getApplicationVersion(), updateProduct.getApplicationVersion())) {
            if (isSuccessDownloaded) {
                addIntent();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the Activity that onPostExecute uses for its toast; the Device instance and
     * folderName keep what the constructor derived from the first Activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both callbacks run on the background thread: updateInProgress when the first chunk is read,
     * updateReadyToInstall with the APK path once the file is complete or was already fully
     * present.
     */
    public interface UpdateListener {
        public void updateReadyToInstall(String pathToFile);

        public void updateInProgress();
    }
}
