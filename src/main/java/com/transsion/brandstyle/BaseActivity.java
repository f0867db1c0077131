/*
 * Gives subclasses two lifecycle hooks. handleActionOnCreateOrOnNewIntent runs from onCreate with
 * true and from onNewIntent with false, and each of those paths arms a flag so the next onResume
 * calls handlePendingActionOnResume once. Subclasses override the hooks and must call super, as
 * @CallSuper requires; the base versions only log. It also hides the framework action bar and
 * suppresses option menus.
 */
package com.transsion.brandstyle;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.transsion.widgetslib.util.OSScreenDensityAdapter;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private PowerManager mPm;
    /**
     * Set on each create or new intent and cleared by onResume, so a resume with no new intent
     * skips the pending action.
     */
    private boolean mHasPendingActionOnResume = true;

    @CallSuper
    public void handleActionOnCreateOrOnNewIntent(boolean fromCreate) {
        Log.d(TAG, "handleActionOnCreateOrOnNewIntent");
    }

    @CallSuper
    public void handlePendingActionOnResume() {
        Log.d(TAG, "handlePendingActionOnResume");
    }

    /**
     * The PowerManager is fetched lazily and cached; a null service reports the screen as off.
     */
    public boolean isScreenOn() {
        if (mPm == null) {
            mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        PowerManager pm = mPm;
        return pm != null && pm.isInteractive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only API levels above 34 get the custom density; lower levels keep the default.
        if (Build.VERSION.SDK_INT > 34) {
            OSScreenDensityAdapter.setCustomDensity(this);
        }
        super.onCreate(savedInstanceState);
        mHasPendingActionOnResume = true;
        ActionBar actionBar = getActionBar();
        // getActionBar returns the framework bar, which can be null, so the hide is guarded.
        if (actionBar != null) {
            actionBar.hide();
        }
        handleActionOnCreateOrOnNewIntent(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false also blocks the panel menu for every feature id.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets later getIntent calls, including those in the hooks, see the new intent.
        setIntent(intent);
        mHasPendingActionOnResume = true;
        handleActionOnCreateOrOnNewIntent(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasPendingActionOnResume) {
            mHasPendingActionOnResume = false;
            handlePendingActionOnResume();
        }
    }
}
