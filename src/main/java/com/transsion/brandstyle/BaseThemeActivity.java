/*
 * Adds brand theming to the base activity. onCreate applies the app theme before the super call,
 * then sets up the system bars and decides whether to show over the lock screen, a choice
 * onNewIntent refreshes. Above API 34, when a navigation bar exists, both bars are shown
 * transparent and the content draws behind them; in either case an insets listener then pads the
 * content's top and paints the brand background. At API 34 and below only the background color is
 * set. Subclasses override forceLight to choose the light background and dark status bar icons.
 */
package com.transsion.brandstyle;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import device.DeviceUtils;

public class BaseThemeActivity extends BaseActivity {
    private static final String TAG = "BaseThemeActivity";

    private void adaptSystemBars() {
        if (Build.VERSION.SDK_INT > 34) {
            Window window = getWindow();
            // Without a window there is nothing to style, so setup stops here.
            if (window == null) {
                return;
            }
            if (DeviceUtils.hasNavigationBar(this)) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                WindowInsetsControllerCompat insetsController =
                        WindowCompat.getInsetsController(window, window.getDecorView());
                insetsController.show(WindowInsetsCompat.Type.navigationBars());
                insetsController.show(WindowInsetsCompat.Type.statusBars());
                window.setAttributes(attributes);
                window.addFlags(Integer.MIN_VALUE);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
                WindowCompat.getInsetsController(window, window.getDecorView())
                        .setAppearanceLightStatusBars(forceLight() || !isDarkMode(this));
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                // Drawing under the bars is why the top inset padding from setContentPaddingTop is
                // needed.
                window.setDecorFitsSystemWindows(false);
            }
            // Runs even without a navigation bar, so top padding and background still apply.
            setContentPaddingTop(window);
        } else {
            // An exception here, such as a missing content view, is only logged.
            try {
                findViewById(android.R.id.content).setBackgroundColor(ContextCompat.getColor(
                        this, forceLight() ? BrandColors.colorBackgroundLight : BrandColors.colorBackgroundDark));
            } catch (Exception e) {
                Log.d(TAG, "adaptNavigationBarColor SDK_INT <= U: " + e.getMessage());
            }
        }
    }

    private static boolean isDarkMode(Context context) {
        // Night mode is read from the uiMode night bits; a null context counts as not dark.
        return context != null && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        // System bars and display cutout are combined, so a cutout deeper than the status bar
        // still pushes content down.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        View content = findViewById(android.R.id.content);
        content.setBackgroundColor(ContextCompat.getColor(this, forceLight() ? BrandColors.colorBackgroundLight : BrandColors.colorBackgroundDark));
        // Only the top is padded; sides and bottom stay zero, so content still runs under the
        // navigation bar.
        content.setPadding(0, systemBars.top, 0, 0);
        return insets;
    }

    /**
     * Defaults to false, choosing the dark background and night-mode-driven status icons.
     */
    protected boolean forceLight() {
        Log.d(TAG, "forceLight");
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any views are created.
        BrandStyleUtils.applyAppTheme(this, BrandThemes.themeDefault, BrandThemes.themeCompact, BrandThemes.themeAlternate, false);
        super.onCreate(savedInstanceState);
        adaptSystemBars();
        setShowWhenLock();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setShowWhenLock();
    }

    /**
     * Declared for API 30 but only called from the branch for levels above 34.
     */
    @RequiresApi(api = 30)
    protected void setContentPaddingTop(final Window window) {
        Log.d(TAG, "setContentPaddingTop");
        // The listener replaces any listener already set on the decor view.
        window.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> applyWindowInsets(v, insets));
    }

    public void setShowWhenLock() {
        // Shows over the lock screen only if the keyguard is locked when create or a new intent
        // runs.
        boolean isLocked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        Log.d(TAG, "setShowWhenLock isLocked = " + isLocked);
        setShowWhenLocked(isLocked);
    }
}
