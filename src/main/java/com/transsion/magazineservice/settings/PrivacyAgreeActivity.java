/*
 * Shows a standalone privacy agreement page over the lock screen. Agreeing stores step 1 and the
 * privacy flag in the shared data box, then opens the web page named by the launching intent's
 * webUrl extra, which onNewIntent can update. Refusing closes the whole task. Because appStep is
 * only ever set to 1 here, back presses and destruction also close the task.
 */
package com.transsion.magazineservice.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.transsion.brandstyle.BrandStyleUtils;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.ExploreActivity;
import com.transsion.magazineservice.settings.view.SettingStateLayoutView;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import app.activity.ActivityKiller;
import app.data.DataBox;
import app.utils.LockScreenSettings;

import lockscreen.api.ApiUrls;

import app.log.DebugLog;

public class PrivacyAgreeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PrivacyAgreeActivity";
    /**
     * Starts at 0 until the agree tap sets it to 1; nothing in this class sets it to 2, so the
     * checks against 2 always pass.
     */
    private int appStep;
    /**
     * The URL from the webUrl extra of the latest intent; null when the extra is missing.
     */
    private String web_url;

    private void finishStack() {
        try {
            ActivityCompat.finishAffinity(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private DataBox getSp() {
        return LockScreenSettings.getDataBox();
    }


    /**
     * Starts the web activity by explicit package and class name with fixed intent flags and
     * passes url as webUrl; any failure is logged and the page stays as it is.
     */
    private void goToExplore(Context context, String url) {
        try {
            Intent intent = new Intent()
                    .setClassName("com.transsion.magazineservice", "com.transsion.magazineservice.wallpaper.ExploreActivity")
                    .setFlags(0x10008000);
            intent.putExtra("webUrl", url);
            context.startActivity(intent);
        } catch (Throwable e) {
            DebugLog.error("PrivacyAgreeActivity", "goToExplore:" + e);
        }
    }


    /**
     * Only the agree, refuse and privacy-link taps are handled.
     */
    private void initView() {
        TextView tvAgree = (TextView) findViewById(R.id.tv_agree);
        TextView tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        TextView tvGoWebPrivacy = (TextView) findViewById(R.id.tv_go_web_privacy);
        tvAgree.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        tvGoWebPrivacy.setOnClickListener(this);
    }

    private void setScreenState() {
        ScreenStateLayoutView screenStateLayoutView = (ScreenStateLayoutView) findViewById(R.id.detail_layout);
        screenStateLayoutView.setScreenStateCallback(new SettingStateLayoutView.ScreenViewCallback() {
            @Override
            public void onScreenState(int screenState) {
                DebugLog.debug(TAG, "setScreenState " + screenState);
                // A reported state of 0 closes the whole task.
                if (screenState == 0) {
                    finishStack();
                }
            }
        });
    }

    /**
     * Draws the window edge to edge into the display cutout, with transparent bars and no action
     * bar; the last decor-view flags replace the earlier ones.
     */
    private void setSystemUiFlags(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().setNavigationBarColor(0);
        activity.getWindow().setStatusBarColor(0);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


    @Override
    public void onBackPressed() {
        DebugLog.info(TAG, "onBackPressed");
        // finishStack runs before the superclass handling, so the task closes, not just this
        // activity.
        if (appStep != 2) {
            finishStack();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refuse:
                finishStack();
                break;
            case R.id.tv_go_web_privacy:
                // The privacy link uses the agreement URL from the API, not web_url.
                String privacyUrl = ApiUrls.getPrivacyAgreementUrl();
                Intent intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("webUrl", privacyUrl);
                startActivity(intent);
                break;

            case R.id.tv_agree:
                appStep = 1;
                getSp().putInt("app_step", appStep);
                getSp().putBoolean("mgz_show_privacy", true);
                // Opens the intent's URL after the agreement is stored; a missing extra passes
                // null.
                goToExplore(this, web_url);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views created afterwards use it.
        BrandStyleUtils.applyAppTheme(this, R.style.AppThemeHIOS_EnjoyWp, R.style.AppThemeXOS_EnjoyWp, R.style.AppThemeITEL_EnjoyWp, false);
        super.onCreate(savedInstanceState);
        DebugLog.info(TAG, "onCreate()");
        Intent intent = getIntent();
        web_url = intent.getStringExtra("webUrl");
        DebugLog.debug(TAG, "onCreate url:" + web_url);
        setSystemUiFlags(this);
        setContentView(R.layout.activity_privacy_agree);
        setScreenState();
        setShowWhenLocked(true);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.info(TAG, "onDestroy()");
        // As in onBackPressed, the step check passes here, so destroying this page also closes the
        // task.
        if (appStep != 2) {
            finishStack();
        }
        ActivityKiller.freeMemory();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.info(TAG, "onNewIntent");
        // setIntent makes later getIntent calls return the new intent, and web_url is refreshed so
        // the next agree tap opens the new URL.
        setIntent(intent);
        web_url = intent.getStringExtra("webUrl");
        DebugLog.debug(TAG, "onNewIntent url:" + web_url);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
