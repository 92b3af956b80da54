/*
 * Downloads a product's APK in the background, resuming a partial file, and shows progress in a
 * status-bar notification keyed by id. onPreExecute builds the notification and marks the
 * product's slot in AndroidApplication.ourProductStates as DOWNLOAD_IN_PROGRESS. doInBackground
 * creates the target folder and hands off to downloadMainLogic, which retries every second and
 * resumes from the bytes already on disk. onPostExecute resets the slot to NOTHING_TO_DO, attaches
 * an install intent on success or a waiting message on failure, and refreshes the adapter.
 * isSuccessDownloaded is set true before the work and cleared by the failure paths.
 */
package ru.elrivo.tv.five.online.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.adapter.AdapterOurProduct;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.OurProductState;

public class DownloadService extends AsyncTask<String, Integer, String> {

    /**
     * Refreshed after every run so the list redraws with the product's new state.
     */
    private final AdapterOurProduct adapterOurProduct;
    OurProduct ourProduct;
    /**
     * Index into AndroidApplication.ourProductStates and also the notification id, so every notify
     * call updates the same notification.
     */
    int id;
    private Activity activity;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    /**
     * Last percentage published; reused to keep the bar in place when a connection error or a
     * failure is shown.
     */
    private int currentProgress;
    private String folderName;
    private Device mDevice;
    private boolean isSuccessDownloaded;
    private File file = null;
    private String pathToApk;

    /**
     * folderName names both the product's storage folder and the APK file inside it.
     */
    public DownloadService(String folderName, OurProduct ourProduct, int id, Activity activity,AdapterOurProduct adapterOurProduct) {
        this.folderName = folderName;
        this.ourProduct = ourProduct;
        this.id = id;
        this.activity = activity;
        mDevice = Device.getInstance(activity);
        this.adapterOurProduct = adapterOurProduct;
    }

    private void initNotification() {
        mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(activity);
        mBuilder.setContentTitle(ourProduct.getAppName())
                .setContentText(activity.getResources().getString(R.string.download_in_progress))
                .setSmallIcon(R.drawable.icon);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        initNotification();
        // Reset before each run; doInBackground or downloadMainLogic clears it when the download
        // fails.
        isSuccessDownloaded = true;
        // id must already be an index within ourProductStates; UpdateChecker pads the list up to
        // its position before it offers a download.
        AndroidApplication.ourProductStates.set(id, OurProductState.DOWNLOAD_IN_PROGRESS);
        LoggerUtils.i("Downloading start");
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            URL url = new URL(ourProduct.getUrlApp());
            // The target is <external storage>/zalledex/<folderName>/<version>/<folderName>.apk,
            // so each version gets its own folder and a partial file of an older version is not
            // resumed into a newer one.
            pathToApk = Environment.getExternalStorageDirectory() + "/zalledex/" + folderName + "/" + ourProduct.getVersion() + "/";
            file = new File(pathToApk);
            if (!file.exists()) {
                file.mkdirs();
            }
            File outputFile = new File(file, folderName + ".apk");
            downloadMainLogic(url, outputFile.getAbsolutePath());
        } catch (Exception e) {
            LoggerUtils.i("Exception: " + e.getMessage());
            e.printStackTrace();
            // Only failures before the transfer land here, such as a malformed URL; errors during
            // the transfer are caught inside downloadMainLogic.
            isSuccessDownloaded = false;
        }
        return null;
    }

    /**
     * Writes to pathToFile in a loop that ends only when the file is complete or the server
     * answers with an error status; any other failure leads to another attempt after a one-second
     * pause.
     */
    private void downloadMainLogic(URL url, String pathToFile) {
        FileOutputStream fos = null;
        int count;
        do {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Check file length for resume from current position
                int downloaded = 0;
                File file = new File(pathToFile);
                if (file.exists()) {
                    // The file's current size becomes the resume offset; a first attempt starts at
                    // 0.
                    downloaded = (int) file.length();
                }

                // Sets the Range header to set download from current position
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");

                // Kept so the percentage is taken against the full size: the bytes on disk plus
                // the remaining length the server reports.
                int lengthBeforeDownload = downloaded;

                // Instances the connection for the url, and obtain the input stream
                connection.setDoInput(true);
                int lenghtOfFile = connection.getContentLength();
                int status = connection.getResponseCode();
                if (status >= 400) {
                    // 416: the range starts at the end, so the file is already whole; other errors last
                    connection.disconnect();
                    // For example, a whole file of 5,000 bytes asks for bytes=5000-, gets 416 and
                    // counts as a success; any other status of 400 or above ends the download as
                    // failed.
                    isSuccessDownloaded = status == 416;
                    return;
                }
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                // A fresh start truncates any existing file; a resume appends after the bytes
                // already there.
                if (downloaded == 0) {
                    fos = new FileOutputStream(pathToFile);
                } else {
                    fos = new FileOutputStream(pathToFile, true);
                }

                byte data[] = new byte[1024 * 4];
                while ((count = in.read(data)) > -1) {
                    fos.write(data, 0, count);
                    downloaded = downloaded + count;
                    // Example: with 2,000 bytes on disk and 8,000 remaining, the total is 10,000;
                    // after one 4,096-byte read downloaded is 6,096 and the bar shows 60. The long
                    // multiply keeps downloaded * 100 from overflowing int.
                    publishProgress((int) ((downloaded * 100L) / (lengthBeforeDownload + lenghtOfFile)));
                }

                connection.disconnect();
                fos.flush();
                fos.close();
                in.close();

                // lenghtOfFile is what was left, or -1 when the server gives no length and the answer ran to its end
                if (lenghtOfFile < 0 || downloaded == (lengthBeforeDownload + lenghtOfFile)) {
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // An I/O failure shows the waiting message with the last progress, then falls
                // through to the pause and a resumed attempt.
                mBuilder.setProgress(100, currentProgress, false).setContentText(activity.getResources().getString(R.string.waiting_for_connection));
                mNotifyManager.notify(id, mBuilder.build());
            }

            try {
                // Pause between attempts, including after a read that ended short of the expected
                // length.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }

            // Loops until the whole file is downloaded; after a broken connection it resumes from the current position.
        } while (true);

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread for each publishProgress; each published value is pushed to the
        // notification, so the bar can be redrawn several times per percent.
        currentProgress = progress[0];
        if (progress[0] % 1 == 0) {
            mBuilder.setProgress(100, progress[0], false);
            mBuilder.setContentText("Идет загрузка...");
            mNotifyManager.notify(id, mBuilder.build());
        }
    }

    /**
     * Makes a tap on the finished notification open the package installer for the APK. The path is
     * rebuilt from Device's name for the package, so it points at the downloaded file only when
     * that name equals the folderName given to the constructor; UpdateChecker builds the same
     * path.
     */
    private void addIntent() {
        String applicationPath = Environment.getExternalStorageDirectory() + "/zalledex/" + mDevice.getApplicationNameFromPackage(ourProduct.getPackageName()) + "/" + ourProduct.getVersion() + "/" + mDevice.getApplicationNameFromPackage(ourProduct.getPackageName()) + ".apk";
        LoggerUtils.i("Path to apk:" + applicationPath);
        Uri location = Uri.fromFile(new File(applicationPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(location, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        mBuilder.setContentIntent(pendingIntent);
    }

    @Override
    protected void onPostExecute(String task) {
        // The slot is cleared in both outcomes, so UpdateChecker can offer an install or a new
        // download on its next run.
        AndroidApplication.ourProductStates.set(id, OurProductState.NOTHING_TO_DO);
        if (isSuccessDownloaded) {
            mBuilder.setContentText(activity.getResources().getString(R.string.app_downloaded)).setProgress(0, 0, false);
            addIntent();
            mNotifyManager.notify(id, mBuilder.build());
        } else {
            // On failure the bar stays at the last percentage instead of being cleared.
            mBuilder.setContentText(activity.getResources().getString(R.string.waiting_for_connection)).setProgress(100, currentProgress, false);
            mNotifyManager.notify(id, mBuilder.build());
            Toast.makeText(activity, activity.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
        }
        adapterOurProduct.notifyDataSetChanged();
    }

    /**
     * Later resource lookups, the install PendingIntent and the failure toast use the new
     * activity; the notification manager and builder made in onPreExecute keep the old one.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
