/*
 * Runs a splash screen that shows an image chosen by orientation and, after a two-second delay,
 * opens either the agreement screen or the main screen, depending on a stored AGREEMENT_STATUS
 * flag, and then finishes. When created, it logs the first line of an asset file and starts a
 * background thread that removes outdated entries from an update folder on external storage. As a
 * PushActivity subclass it supplies the push app and sender ids from string resources and logs
 * each push callback. The delayed navigation is posted in onResume and removed in onPause, so
 * leaving early cancels it and coming back restarts the full delay.
 */
package ru.elrivo.tv.five.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import io.vov.vitamio.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.raltador.push.PushActivity;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.utils.BitmapResourcesSetter;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class SplashActivity extends PushActivity {

    /**
     * Recreated together with mHandler on every onResume; onPause removes it through these same
     * references.
     */
    private Runnable mNextActivityCallback;
    private Handler mHandler;
    private Device mDevice;
    /**
     * Shared Preferences.
     */
    SharedPreferences mSharedPreferences;

    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findViewById(R.id.splashImage);
        mDevice = Device.getInstance(this);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only logs the first line of the asset; an IOException, such as a missing asset, is
        // printed and the splash goes on normally.
        getReferalCode();
        init();
    }

    private void getReferalCode(){

        try {
            InputStream is = getAssets().open("referal.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // readLine returns null for an empty file, which is logged as the text "null".
            LoggerUtils.i("referal code is: " + reader.readLine());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setSplashPicture();
        mNextActivityCallback = new Runnable() {
            @Override
            public void run() {
               goToCategories();
            }
        };
        mHandler = new Handler();
        // The navigation runs 2000 ms after the screen resumes, unless onPause removes it first.
        mHandler.postDelayed(mNextActivityCallback, 2000);
    }

    private void setSplashPicture() {
        // Picks the asset name from the current orientation and passes it to a
        // BitmapResourcesSetter bound to imageView.
        String path = mDevice.isLandscapeOrientation() ? "splash_land.png" : "splash.png";
        BitmapResourcesSetter bitmapResourcesSetter = new BitmapResourcesSetter(imageView, this);
        bitmapResourcesSetter.execute(path);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mNextActivityCallback);
        // Clears the shared bitmap cache whenever the splash leaves the foreground.
        AndroidApplication.bitmapMemoryCache.clear();
    }

    @Override
    public String getAppId() {
        return getString(R.string.pushAppId);
    }

    @Override
    public String getSenderId() {
        return getString(R.string.pushSenderId);
    }

    @Override
    public void onMessageReceive(String json) {
        LoggerUtils.i("Json message: " + json);
    }

    @Override
    public void onRegistered(String regId) {
        LoggerUtils.i("onRegistered");
    }

    @Override
    public void onUnregisteredError(String itemId) {
        LoggerUtils.i("onUnregisteredError");
    }

    @Override
    public void onRegisteredError(String itemId) {
        LoggerUtils.i("onRegisteredError");
    }

    @Override
    public void onUnregistered(String itemId) {
        LoggerUtils.i("onUnregistered");
    }

    @Override
    public boolean isBroadCastPush() {
        return true;
    }

    protected void init() {
        cleanUpdateFolderInBackground();
    }

    /**
     * Runs on its own thread so that file deletion does not block the splash. It builds the path
     * as external storage + "/vendorapps/" + subFolder + "/". When that folder is missing nothing
     * happens, and listFiles returning null, for example when the path is not a directory, is also
     * skipped.
     */
    private void cleanUpdateFolderInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String subFolder = Device.getInstance(SplashActivity.this).
                        getApplicationNameFromPackage(getApplicationContext().getPackageName());
                String fullApkUpdatePath = Environment.getExternalStorageDirectory() + "/vendorapps/" + subFolder + "/";
                String currentVersion = mDevice.getApplicationVersion();
                File file = new File(fullApkUpdatePath);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File currentFile : files) {
                            // Keeps only the entries for which hasUpdate accepts the current
                            // version and the entry name; every other entry is deleted
                            // recursively.
                            if (!mDevice.hasUpdate(currentVersion, currentFile.getName())) {
                                LoggerUtils.i("deleted old folder: " + currentFile.getName());
                                FileUtils.deleteDir(currentFile);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private void goToCategories() {
        // The flag defaults to false, so a first run without a stored value always goes to the
        // agreement screen.
        boolean isAgreement = mSharedPreferences.getBoolean("AGREEMENT_STATUS", false);
        LoggerUtils.i("isAgreement:" + isAgreement);
        if(!isAgreement) {
            startActivity(new Intent(SplashActivity.this, AgreemnentActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, SeparateActivity.class));
        }
        // The transition must be set right after startActivity to apply to it, and finish removes
        // the splash from the back stack.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
