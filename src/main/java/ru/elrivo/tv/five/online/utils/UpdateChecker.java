/*
 * Decides which action a product's button offers and sets it up. doInBackground hides the button,
 * then runs a fixed order of checks that yields one of the negative codes below or, for a partly
 * downloaded APK, the byte count the server still has to send. onPostExecute shows the button
 * again and sets its text, enabled state and click handler from that result. The class shares
 * AndroidApplication.ourProductStates with DownloadService: it reads a product's slot to show a
 * running download and pads the list so the slot exists before a download is offered.
 */
package ru.elrivo.tv.five.online.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.OurProductState;

public class UpdateChecker extends AsyncTask<String, String, Integer> {

    /**
     * Result codes are negative; any value not listed, such as a remaining byte count, falls to
     * the default branch of onPostExecute.
     */
    private static final int APPLICATION_DOWNLOADED = -1;
    private static final int HAS_UPDATES = -2;
    private static final int DOWNLOAD_IN_PROGRESS = -3;
    private static final int INSTALLED_LAST_VERSION = -4;
    private static final int PAID_APP = -5;
    private static final int COMING_SOON = -6;
    private static final int NEW_VERSION_SOON = -7;
    private static final int NON_ANDROID_APPLICATION = -8;
    private static final int DOWNLOAD_FROM_GOOGLE_PLAY_ONLY = -9;

    Device mDevice;
    Button button;
    OurProduct ourProduct;
    Activity activity;
    /**
     * Index of the product's slot in AndroidApplication.ourProductStates; every read of that slot
     * follows a size check.
     */
    int position;
    private final String applicationPath;
    /**
     * clickListener is attached when a download is offered and installListener when a whole APK is
     * on disk; installListener gets the APK path through the button tag.
     */
    View.OnClickListener clickListener;
    View.OnClickListener installListener;
    View lineUnderActionButton;

    public UpdateChecker(Button button, OurProduct ourProduct, Activity activity,int position,View.OnClickListener clickListener,View.OnClickListener installListener,View lineUnderActionButton) {
        this.button = button;
        this.ourProduct = ourProduct;
        this.activity = activity;
        mDevice = Device.getInstance(activity);
        this.position = position;
        this.clickListener = clickListener;
        this.installListener = installListener;
        this.lineUnderActionButton = lineUnderActionButton;
        // Same layout that DownloadService writes: zalledex/<name>/<version>/<name>.apk, with the
        // name taken from Device for the product's package.
        applicationPath = Environment.getExternalStorageDirectory() + "/zalledex/" + mDevice.getApplicationNameFromPackage(ourProduct.getPackageName()) + "/" + ourProduct.getVersion() + "/" + mDevice.getApplicationNameFromPackage(ourProduct.getPackageName()) + ".apk";
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Views may only be changed on the UI thread, so hiding the button is posted there while
        // the check runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.GONE);
                lineUnderActionButton.setVisibility(View.GONE);
            }
        });


        Integer result;
        // The first check that matches decides the result, so the order below matters: for
        // example, a product with no direct URL is PAID_APP even when its market link is not on
        // Google Play.
        int version = convertVersion(ourProduct.getVersion());
        if(version < 0){
            //coming soon
            result = NEW_VERSION_SOON;
        }else if(ourProduct.getUrlAppMarket().length() == 0 && ourProduct.getUrlApp().length() == 0){
            // coming soon
            result = COMING_SOON;
        } else if(ourProduct.getUrlApp().length() == 0){
            // Платное приложение, только покупка в Market
            result = PAID_APP;
        } else if(ourProduct.getUrlApp().contains("play.google.com")){
            // Приложение доступно загрузить только через google play
            result = DOWNLOAD_FROM_GOOGLE_PLAY_ONLY;
        } else if(!ourProduct.getUrlAppMarket().contains("play.google.com")){
            // Приложение для другой отличной от Adnroid ОС.
            result = NON_ANDROID_APPLICATION;
        } else if(AndroidApplication.ourProductStates.size() > position && AndroidApplication.ourProductStates.get(position) == OurProductState.DOWNLOAD_IN_PROGRESS){
            result = DOWNLOAD_IN_PROGRESS;
        } else {
            // hasUpdate compares the installed version of the package with the product's version;
            // when it reports no update, the button only shows the installed state.
            if(!mDevice.hasUpdate(mDevice.getApplicationVersionByPackage(ourProduct.getPackageName()),ourProduct.getVersion())){
                result = INSTALLED_LAST_VERSION;
            } else {
                // download update
                int downloaded = 0;
                int lengthOfFile = -1;
                try {
                    URL url = new URL(ourProduct.getUrlApp());
                    // openConnection does not contact the server yet, so the missing-file case
                    // below returns without any network request.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Check file length for resume from current position
                    File file = new File(applicationPath);
                    // With no file on disk, the download is offered from the start; with a file,
                    // its size becomes the Range offset used to ask how much is still missing.
                    if (file.exists()) {
                        downloaded = (int) file.length();
                    } else {
                        connection.disconnect();
                        return HAS_UPDATES;
                    }
                    // Sets the Range header to set download from current position
                    connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                    // Instances the connection for the url, and obtain the input stream
                    connection.setDoInput(true);
                    // 416: the range starts at the end, the file is whole; without an answer getResponseCode throws
                    lengthOfFile = connection.getResponseCode() == 416 ? APPLICATION_DOWNLOADED : connection.getContentLength();
                    // For example, an APK of 3,000 bytes on disk whose server answers the range
                    // with 5,000 remaining yields 5,000, and the default branch offers the update
                    // download; a whole file yields APPLICATION_DOWNLOADED.
                    LoggerUtils.i("length of file: " + lengthOfFile);
                    connection.disconnect();
                }catch (Exception ignore){
                    ignore.printStackTrace();
                    // No answer says nothing of the file, so its download is offered, not its install
                    lengthOfFile = HAS_UPDATES;
                }

                result = lengthOfFile;
            }
        }
        return result;
    }

    /**
     * Removes dots and spaces and parses what is left, so 1.2.3 becomes 123 and -1 stays -1, which
     * doInBackground reads as a new version coming soon. A string that does not parse gives 0,
     * which passes that check.
     */
    private int convertVersion(String version) {
        String result = version.trim().replaceAll("\\.", "").replaceAll(" ", "");
        int resultInt = 0;
        try {
            resultInt = Integer.parseInt(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultInt;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(final Integer fileSize) {
        super.onPostExecute(fileSize);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.VISIBLE);
                lineUnderActionButton.setVisibility(View.VISIBLE);
            }
        });
        switch (fileSize) {
            // The wording depends on whether the package is installed: a non-null installed
            // version reads as an update and null as a download. A tap opens the market URL;
            // PAID_APP works the same way.
            case DOWNLOAD_FROM_GOOGLE_PLAY_ONLY:
                // Приложение доступно загрузить только через google play
                button.setText(activity.getResources().getString(mDevice.getApplicationVersionByPackage(ourProduct.getPackageName()) != null ? R.string.update_app_from_market : R.string.download_app_from_market));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToUrl(ourProduct.getUrlAppMarket());
                    }
                });
                break;
            case NON_ANDROID_APPLICATION:
                // Приложение для другой отличной от Adnroid ОС.
                button.setText(activity.getResources().getString(R.string.apps_to_development));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToUrl(ourProduct.getUrlAppMarket());
                    }
                });
                break;
            // Both soon cases disable the button and attach no handler.
            case NEW_VERSION_SOON:
                //coming soon
                button.setEnabled(false);
                button.setText(activity.getResources().getText(R.string.new_version_soon));
                break;
            case COMING_SOON:
                // coming soon
                button.setEnabled(false);
                button.setText(activity.getResources().getText(R.string.coming_soon));
                break;
            case PAID_APP:
                // Платное приложение, только покупка в Market
                button.setText(activity.getResources().getString(mDevice.getApplicationVersionByPackage(ourProduct.getPackageName()) != null ? R.string.update_app_from_market : R.string.download_app_from_market));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToUrl(ourProduct.getUrlAppMarket());
                    }
                });
                break;
            // A whole APK is on disk. If this product's slot holds any state other than
            // NOTHING_TO_DO, a download is still marked as running and the button is disabled;
            // otherwise an install is offered, with the APK path in the tag for installListener.
            case APPLICATION_DOWNLOADED:
                if(AndroidApplication.ourProductStates.size() > position && !AndroidApplication.ourProductStates.get(position).equals(OurProductState.NOTHING_TO_DO)){
                    button.setEnabled(false);
                    button.setText(activity.getResources().getString(R.string.downloading_app));
                }else {
                    button.setText(activity.getResources().getString(mDevice.getApplicationVersionByPackage(ourProduct.getPackageName()) == null ? R.string.install_app : R.string.install_update));
                    button.setTag(applicationPath);
                    button.setOnClickListener(installListener);
                }
                break;
            case DOWNLOAD_IN_PROGRESS:
                button.setEnabled(false);
                button.setText(activity.getResources().getString(R.string.downloading_app));
                break;
            case INSTALLED_LAST_VERSION:
                button.setEnabled(false);
                button.setText(activity.getResources().getText(R.string.installed));
                break;
            case HAS_UPDATES:
                if(AndroidApplication.ourProductStates.size() > position && !AndroidApplication.ourProductStates.get(position).equals(OurProductState.NOTHING_TO_DO)){
                    button.setEnabled(false);
                    button.setText(activity.getResources().getString(R.string.downloading_app));
                }else {
                    button.setText(activity.getResources().getString(mDevice.getApplicationVersionByPackage(ourProduct.getPackageName()) == null ? R.string.download_app : R.string.download_update));
                    button.setOnClickListener(clickListener);
                    // Pads the state list with NOTHING_TO_DO so DownloadService can set the slot
                    // by this index; for example, with 2 entries and position 4, three entries are
                    // added.
                    while(AndroidApplication.ourProductStates.size() <= position){
                        AndroidApplication.ourProductStates.add(OurProductState.NOTHING_TO_DO);
                    }
                }
                break;
            // A remaining byte count means the APK is partly on disk, so the same download flow is
            // offered, always worded as an update.
            default:
                if(AndroidApplication.ourProductStates.size() > position && !AndroidApplication.ourProductStates.get(position).equals(OurProductState.NOTHING_TO_DO)){
                    button.setEnabled(false);
                    button.setText(activity.getResources().getString(R.string.downloading_app));
                }else {
                    button.setText(activity.getResources().getString(R.string.download_update));
                    button.setOnClickListener(clickListener);
                    while(AndroidApplication.ourProductStates.size() <= position){
                        AndroidApplication.ourProductStates.add(OurProductState.NOTHING_TO_DO);
                    }
                }
                break;
        }
    }

    /**
     * Переход на переданный в параметры URL.
     */
    private void goToUrl(String url) {

        // Any failure, such as no app being able to handle the URL, is only logged, and the tap
        // does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Throwable ex) {
            LoggerUtils.e("" + ex.getMessage());
        }
    }
}
