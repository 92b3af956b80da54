/*
 * Passes WebView page-load progress to a callback given at construction, after the base
 * WebChromeClient has handled it first.
 */
package ru.elrivo.tv.five.online.item;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AdWebChromeClient extends WebChromeClient {

    public interface ChromeClientCallBack{
        public void onProgressChanged(WebView view, int newProgress);
    }

    ChromeClientCallBack chromeClientCallBack;

    public AdWebChromeClient(ChromeClientCallBack chromeClientCallBack) {
        this.chromeClientCallBack = chromeClientCallBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The callback is called without a null check, so the constructor must receive a non-null
        // callback.
        chromeClientCallBack.onProgressChanged(view, newProgress);
    }
}
