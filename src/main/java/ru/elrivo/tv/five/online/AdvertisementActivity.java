package ru.elrivo.tv.five.online;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import ru.elrivo.tv.five.online.custom.VerticalDottedProgressBar;
import ru.elrivo.tv.five.online.item.AdWebChromeClient;
import ru.elrivo.tv.five.online.item.AdWebViewClient;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class AdvertisementActivity extends Activity {

    private WebView mWebView;
    private VerticalDottedProgressBar verticalProgress;
    /**
     * The progress bar's scale; the countdown maps elapsed time onto 0 to 100.
     */
    private static final int MAX_VERTICAL_PROGRESS = 100;
    private ImageView imgCloseAd;
    /**
     * Time in milliseconds, 5000, before the close icon appears.
     */
    private long TIME_BEFORE_CLOSE_AD = 5 * 1000; // 5 сек.
    private String httpSrc = "";
    /**
     * Video URL given to the player chooser when the ad is left.
     */
    private String playerHttpSrc = "";
    /**
     * When true, onPageFinished does not start a second countdown.
     */
    private boolean isBanner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read again and the page reloaded on every resume, not only on creation.
        initIntentExtra();
        addAdvertisement(httpSrc);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back and the close icon both lead to the same player chooser.
        chooseVideoPlayer(playerHttpSrc);
        finish();
    }

    View.OnClickListener listenerCloseAd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseVideoPlayer(playerHttpSrc);
            finish();
        }
    };

    private void initViews() {
        mWebView = (WebView) findViewById(R.id.advertisementWebView);
        verticalProgress = (VerticalDottedProgressBar) findViewById(R.id.progress);
        verticalProgress.setMax(MAX_VERTICAL_PROGRESS);
        imgCloseAd = (ImageView) findViewById(R.id.closeAdvert);
        imgCloseAd.setOnClickListener(listenerCloseAd);
        imgCloseAd.setVisibility(View.GONE);
    }

    private boolean chooseVideoPlayer(String url) {
        LoggerUtils.i("URL VIDEO PLAYER: " + url);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri data;
        try {
            // Any Throwable from parsing makes the method return false, and no chooser is shown.
            data = Uri.parse(url);
        } catch (Throwable ex) {
            LoggerUtils.i("chooseVideoPlayer: " + ex.getMessage());
            return false;
        }
        intent.setDataAndType(data, "video/*");
        startActivity(Intent.createChooser(intent, "Complete action using"));
        return true;
    }

    private void initIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            httpSrc = intent.getStringExtra("http_advertisement");
            isBanner = intent.getBooleanExtra("type_advertisement", false);
            playerHttpSrc = intent.getStringExtra("http_choose_player");
        }
    }

    private void addAdvertisement(String data) {
        LoggerUtils.i("Advert url:" + data);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("windows-1251");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Scale 1 together with wide viewport and overview mode makes the page start zoomed out to
        // fit the width.
        mWebView.setInitialScale(1);
        mWebView.setBackgroundColor(getResources().getColor(R.color.white));
        mWebView.setWebChromeClient(new AdWebChromeClient(chromeClientCallBack));
        mWebView.setWebViewClient(new AdWebViewClient(webViewCallBack));
        mWebView.loadUrl(data);

    }

    AdWebChromeClient.ChromeClientCallBack chromeClientCallBack = new AdWebChromeClient.ChromeClientCallBack() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    };

    AdWebViewClient.WebViewCallBack webViewCallBack = new AdWebViewClient.WebViewCallBack() {

        @Override
        public void onPageStarted() {
            // The countdown starts from the bar's current progress, so a page that restarts does
            // not send the bar back to zero.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForClose(verticalProgress.getProgress(), verticalProgress);
                }
            }).start();
        }

        @Override
        public void onPageFinished() {
            // Non-banner pages start another countdown from 0 once loading finishes.
            if (!isBanner)
                waitForClose(isBanner ? 50 : 0, verticalProgress);
        }
    };
    
    private void waitForClose(final int startValue, final VerticalDottedProgressBar progressBar){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every 100 ms, progress is startValue + elapsed/5000 × (100 − startValue). For
                // example, start 0 at 2500 ms gives 50, and start 50 at 2500 ms gives 75.
                final long start = System.currentTimeMillis();
                // A one-element array, so the posted Runnable can read the latest elapsed time
                // while the captured variable stays final.
                final long[] spentTime = new long[1];
                while ((spentTime[0] = System.currentTimeMillis() - start) <= TIME_BEFORE_CLOSE_AD) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(startValue + (int) ((float) spentTime[0] / TIME_BEFORE_CLOSE_AD
                                    * (MAX_VERTICAL_PROGRESS - startValue)));
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After the loop, the bar is set to exactly 100 and the close icon is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(MAX_VERTICAL_PROGRESS);
                        imgCloseAd.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

}
