// Stand-in for Android Browser Helper's TwaLauncher: the served release (2.0.0) predates the
// launch(builder, callback, splash, completion) form that the app calls. It opens the builder's URL
// in a Custom Tab, the fallback that the real launcher takes when no provider verifies the site.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public class TwaLauncher {

    private final Context context;

    public TwaLauncher(Context context) {
        this.context = context;
    }

    public void launch(TrustedWebActivityIntentBuilder builder, CustomTabsCallback callback,
                       Object splashScreenStrategy, Runnable completionCallback) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        if (!(context instanceof android.app.Activity)) {
            intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.launchUrl(context, builder.getUri());
        if (completionCallback != null) {
            completionCallback.run();
        }
    }
}
