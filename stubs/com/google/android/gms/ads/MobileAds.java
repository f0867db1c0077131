// Stand-in for the Google Mobile Ads SDK, an ad service that isn't rebuilt here: registering a web
// view for ads does nothing.
package com.google.android.gms.ads;

import android.webkit.WebView;

public final class MobileAds {

    public static void registerWebView(WebView webView) {
    }
}
