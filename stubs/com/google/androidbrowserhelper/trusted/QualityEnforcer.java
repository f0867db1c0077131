// Stand-in for Android Browser Helper's QualityEnforcer: the served release (2.0.0) predates the
// TwaLauncher.launch form that the app calls. It is the Custom Tabs callback that checks a Trusted
// Web Activity's quality; here it only logs the navigation events it is given.
package com.google.androidbrowserhelper.trusted;

import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;

public class QualityEnforcer extends CustomTabsCallback {

    @Override
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
        Log.d("QualityEnforcer", "navigation event " + navigationEvent);
    }
}
