/*
 * Adds a privacy-consent gate and an inactivity timer to the multi-tab web screen. After the base
 * onCreate or onNewIntent accepts the intent, the screen either shows the privacy page with the
 * tabs hidden or, once consent has been given, loads the tabs and pager. Accepting consent stores
 * several settings, reveals the tabs and loads them. A ScreenKeepOnHelper set to 30000 ms is
 * started on resume, stopped on stop and destroy, and reset on back press and at the end of each
 * touch gesture.
 */
package com.transsion.magazineservice.wallpaper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.aod.ScreenKeepOnHelper;
import app.log.DebugLog;

import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.wallpaper.view.EnterAnimImgView;

import analytics.util.AthenaUtil;
import analytics.util.CarouselSwitchTracker;

import app.databox.DataBoxFactory;
import app.utils.LockScreenSettings;

import device.DeviceUtils;

import app.utils2.AppUtils;

import config.DebugFlags;

import app.util2.SwitchUtil;

import lockscreen.api.ApiUrls;

/**
 * Multi-tab explore detail activity with privacy agreement and auto-hide timer.
 */
public class ExploreMultiTabsActivity extends BaseMultiTabWebActivity {
    private View privacyView;
    private EnterAnimImgView enterAnimView;
    private ScreenKeepOnHelper autoHideTimer;
    private static final String TAG = "ExploreMultiTabsActivityTag";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The base may have finished the activity for an empty or disallowed item; nothing else
        // should run then.
        if (!isActive()) return;
        DebugLog.debug(TAG, "onNewIntent");
        if (!LockScreenSettings.isPrivacyAgreed()) {
            showPrivacyPage();
        } else {
            // A privacy page left from an earlier intent is hidden once consent exists.
            if (privacyView != null) {
                privacyView.setVisibility(View.GONE);
            }
            updateTabsAndPager();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isActive()) return;
        DebugLog.debug(TAG, "onCreate");
        DeviceUtils.setupWindow(this);
        // Created only when the base accepted the intent, which is why every later use checks for
        // null.
        autoHideTimer = new ScreenKeepOnHelper(getWindow(), 30000, TAG);
        enterAnimView = findViewById(R.id.lockscreen_img);
        if (!LockScreenSettings.isPrivacyAgreed()) {
            showPrivacyPage();
        } else {
            updateTabsAndPager();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug(TAG, "onResume");
        if (autoHideTimer != null) {
            autoHideTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(TAG, "onStop");
        if (autoHideTimer != null) {
            autoHideTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoHideTimer != null) {
            autoHideTimer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        if (autoHideTimer != null) {
            autoHideTimer.resetTimer();
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The timer resets on ACTION_UP or ACTION_CANCEL only, so once per finished gesture rather
        // than on every move event.
        if (autoHideTimer != null
                && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            autoHideTimer.resetTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    // Intentionally empty.
    @Override
    public void setShowWhenLock() {
    }

    @Override
    public void handlePendingActionOnResume() {
        super.handlePendingActionOnResume();
        // The enter animation runs only when the debug flag is on and the current item did not
        // come from the app.
        if (DebugFlags.enterAnimEnabled && !isCurrentItemFromApp()) {
            enterAnimView.startEnter();
        }
    }

    /**
     * Builds the privacy page on the first call and only shows it on later calls. It always hides
     * the tab views and logs an exposure event on the executor.
     */
    private void showPrivacyPage() {
        if (privacyView == null) {
            setupPrivacyPage();
        } else {
            privacyView.setVisibility(View.VISIBLE);
        }
        hideTabViews();
        WallpaperExecutors.EXECUTOR.execute(() -> AthenaUtil.trackDataLine(2490, "policypage_ex", "source", "2"));
    }

    /**
     * Draws the link in bold blue without an underline; a click opens PrivacyPolicyActivity with
     * the privacy agreement URL.
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            Resources resources = getResources();
            ds.setColor(ResourcesCompat.getColor(resources, R.color.blue, null));
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }

        @Override
        public void onClick(View widget) {
            startActivity(new Intent(ExploreMultiTabsActivity.this, PrivacyPolicyActivity.class)
                    .putExtra("webUrl", ApiUrls.getPrivacyAgreementUrl()));
        }
    }

    private void setupPrivacyPage() {
        privacyView = findViewById(R.id.include_privacy_agree);
        if (!DeviceUtils.isNavigationBarHidden(this)) {
            // Bottom padding is added only while the navigation bar is shown, so the buttons are
            // not covered.
            privacyView.setPadding(0, 0, 0, DeviceUtils.getNavigationBarHeight(this));
        }
        privacyView.setVisibility(View.VISIBLE);
        TextView tvPrivacyTip = privacyView.findViewById(R.id.tv_tip);
        TextView tvCancel = privacyView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = privacyView.findViewById(R.id.tv_accept);
        // Cancel closes this activity and the ones below it in the task that share its affinity.
        tvCancel.setOnClickListener(v -> finishAffinity());
        tvConfirm.setOnClickListener(v -> {
            // The consent and carousel settings are stored before the tabs are loaded.
            LockScreenSettings.setPrivacyAgreed(true);
            LockScreenSettings.setAppOpened(true);
            DataBoxFactory.getDataBox(this).putBoolean("mgz_lockscreen_carousel_enabled", true);
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status",
                    1);
            SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
            CreativeStore.getInstance().loadCache();
            CarouselSwitchTracker.trackSwitchAsync("open", "user_explore_privacy");
            privacyView.setVisibility(View.GONE);
            showTabViews();
            updateTabsAndPager();
            WallpaperExecutors.EXECUTOR.execute(() -> AthenaUtil.trackDataLine(2490, "policypage_cl", "source", "2"));
        });

        String privacyFullText = getResources().getString(R.string.mgz_start_tip);
        String agreeText = getResources().getString(R.string.mgz_dialog_agree);
        String linkTxt = getResources().getString(R.string.mgz_set_privacy);
        String message = String.format(privacyFullText, agreeText, linkTxt);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        PrivacyLinkSpan clickableSpan = new PrivacyLinkSpan();
        // The span covers the first occurrence of the link text in the formatted message: link
        // text of length 7 found at index 20 spans 20 to 27.
        int privacyIndex = message.indexOf(linkTxt);
        spannableStringBuilder.setSpan(clickableSpan, privacyIndex, privacyIndex + linkTxt.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyTip.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpan would not receive clicks.
        tvPrivacyTip.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
