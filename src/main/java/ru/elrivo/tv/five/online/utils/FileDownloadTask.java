/*
 * Downloads a product's APK in one pass, with no resume, and mirrors the progress on the product's
 * own ProgressBar. The download state lives on the OurProduct itself: DOWNLOADING while running,
 * COMPLETE after a full read, and NOT_STARTED on any exception. The file goes to <external
 * storage>/zalledex/<folderName>/<folderName>.apk, with no version folder, and is overwritten on
 * each run.
 */
package ru.elrivo.tv.five.online.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.OurProductState;

public class FileDownloadTask extends AsyncTask<Void, Integer, Void> {

    private final OurProduct ourProduct;
    private final String folderName;

    public FileDownloadTask(OurProduct ourProduct,String folderName) {
        this.ourProduct = ourProduct;
        this.folderName = folderName;
    }

    @Override
    protected void onPreExecute() {
        LoggerUtils.i("onPreExecute download");
        ourProduct.setDownloadState(OurProductState.DOWNLOADING);
        // The product must have a ProgressBar both here and in onPostExecute; only
        // onProgressUpdate checks it for null.
        ourProduct.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The percentage is stored on the product before the bar is touched, so the product holds
        // it even when no bar is attached.
        ourProduct.setProgress(values[0]);
        ProgressBar progressBar = ourProduct.getProgressBar();
        if(progressBar != null) {
            progressBar.setProgress(ourProduct.getProgress());
            progressBar.invalidate();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        ourProduct.setDownloadState(OurProductState.DOWNLOADING);
        try {
            URL url = new URL(ourProduct.getUrlApp());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int lenghtOfFile = connection.getContentLength();
            // getContentLength gives -1 when the server sends no length, and that value is stored
            // as is.
            ourProduct.setFileSize(lenghtOfFile);
            LoggerUtils.i("Downloading info. Lenght of file: "+lenghtOfFile);
            String archivePath = Environment.getExternalStorageDirectory() + "/zalledex/"+folderName+"/";
            File file = new File(archivePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File outputFile = new File(file, folderName+".apk");
            // Opening without append truncates any earlier file of the same name.
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = connection.getInputStream();
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            while ((count = is.read(data)) != -1) {
                total += count;
                // For example, 2,500 of 10,000 bytes gives 25; with no known length the bar stays
                // at 0. total is a long, so total * 100 cannot overflow.
                int progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                    publishProgress(progress);
                fos.write(data, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (Exception e) {
            LoggerUtils.i("Exception: " + e.getMessage());
            // A failure leaves the partial file on disk but resets the state, so the next run
            // starts over.
            ourProduct.setDownloadState(OurProductState.NOT_STARTED);
            return null;
        }
        ourProduct.setDownloadState(OurProductState.COMPLETE);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        LoggerUtils.i("onPostExecute download");
        ourProduct.getProgressBar().setVisibility(View.GONE);
    }
}
