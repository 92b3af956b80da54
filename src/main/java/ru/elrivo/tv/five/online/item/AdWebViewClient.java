/*
 * Handles link clicks in an advertisement WebView and reports page start and finish to a callback
 * given at construction. Any URL beginning with "http" (which covers https too) is logged and
 * opened through the system as an ACTION_VIEW intent rather than loaded in the WebView. Other
 * schemes stay in the view.
 */
package ru.elrivo.tv.five.online.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class AdWebViewClient extends WebViewClient {

    public interface WebViewCallBack{
        public void onPageFinished();
        public void onPageStarted();
    }

    WebViewCallBack webViewCallBack;

    public AdWebViewClient(WebViewCallBack webViewCallBack) {
        this.webViewCallBack = webViewCallBack;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LoggerUtils.i("Advertisement URL:" + url);
        // A null URL, or one with a scheme other than http or https, falls through to false, and
        // the WebView then loads it itself.
        if (url != null && url.startsWith("http")) {
            view.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Both page hooks call the callback without a null check, so a non-null callback is
        // required.
        webViewCallBack.onPageFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewCallBack.onPageStarted();
    }
}
