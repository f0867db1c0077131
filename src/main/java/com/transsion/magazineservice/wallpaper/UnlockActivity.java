/*
 * Shows a screen that can appear over the lock screen and, once privacy consent exists, asks
 * UnlockUtil to dismiss the keyguard. DismissKeyguardCallback then launches the content described
 * by the intent. readIntentData copies the extras into package-private fields before either path
 * runs, so the callback always sees the latest targets. Without consent, a privacy panel is shown
 * instead. Its accept button stores the consent and enables the carousel and ribbon settings, then
 * starts the same dismissal. Its cancel button finishes the activity. onNewIntent repeats this
 * flow for a reused instance.
 */
package com.transsion.magazineservice.wallpaper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import app.aod.UnlockUtil;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.lockscreen.common.bean.WebPagerItem;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.CreativeStore;

import app.log.DebugLog;

import analytics.util.AthenaUtil;
import analytics.util.CarouselSwitchTracker;

import app.databox.DataBoxFactory;

import app.utils.LockScreenSettings;

import device.DeviceUtils;

import app.utils2.AppUtils;

import lockscreen.api.ApiUrls;

import app.util2.SwitchUtil;

import java.util.ArrayList;

public class UnlockActivity extends BaseThemeActivity {

  private static final String TAG = "UnlockActivity";

  private ContentLoadingProgressBar loadingBar;
  private View privacyAgreeView;
  String webUrl;
  /**
   * Deep-link strings from the "deepLinks" extra; null when the extra is absent.
   */
  ArrayList deepLinks;
  /**
   * WebPagerItem list from "webPagerItemList"; when it is null or empty, the callback skips the
   * tab pager.
   */
  ArrayList webPagerItems;
  int webPagerItemPosition;
  Intent launchIntent;
  boolean twa;
  /**
   * Bound to the looper of the thread that constructs the activity. The callback queues its
   * delayed finish here, and onDestroy clears it.
   */
  final Handler mainHandler = new Handler();

  /**
   * 跳转应用内的隐私条款网页
   */
  private void goExploreWeb() {
    String privacyUrl = ApiUrls.getPrivacyAgreementUrl();

    Intent intent = new Intent(this, PrivacyPolicyActivity.class);
    intent.putExtra("webUrl", privacyUrl);
    startActivity(intent);
  }

  private void requestDismissKeyguard() {
    UnlockUtil.unlockKeyguard(this, new DismissKeyguardCallback(this));
  }

  /**
   * Package-private so that the callback and the cancel button can close the activity; any
   * exception thrown by finish() is swallowed.
   */
  final void finishSafely() {
    try {
      DebugLog.debug(TAG, "dismissKeyguard finishSafety");
      finish();
    } catch (Exception ignore) {
    }
  }

  private void readIntentData(Intent intent) {
    // The class loader must be set before any extra is read, so that the WebPagerItem parcelables
    // in the list can be unmarshalled.
    intent.setExtrasClassLoader(WebPagerItem.class.getClassLoader());
    // The copy is what the callback later hands to the launcher or to the explore screen.
    launchIntent = (Intent) intent.clone();
    webUrl = intent.getStringExtra("webUrl");
    deepLinks = intent.getStringArrayListExtra("deepLinks");
    webPagerItems = intent.getParcelableArrayListExtra("webPagerItemList");
    // A missing position selects the first tab, 0.
    webPagerItemPosition = intent.getIntExtra("webPagerItemPosition", 0);
    twa = intent.getBooleanExtra("twa", false);
    DebugLog.debug(TAG, "getIntentData:" + webUrl);
  }

  private void hideLoading() {
    if (loadingBar != null) {
      loadingBar.setVisibility(View.GONE);
    }
  }

  private void showLoading() {
    if (loadingBar == null) {
      loadingBar = findViewById(R.id.explore_twa_loading);
    }
    loadingBar.setVisibility(View.VISIBLE);
  }

  private void showPrivacyPanel() {
    // The first call finds the panel and wires its listeners once; later calls only make it
    // visible again.
    if (privacyAgreeView == null) {
      initPrivacyPanel();
    } else {
      privacyAgreeView.setVisibility(View.VISIBLE);
    }
  }

  private void initPrivacyPanel() {
    privacyAgreeView = findViewById(R.id.include_privacy_agree);
    // Bottom padding equal to the navigation bar height is applied only on devices that report
    // such a bar.
    if (DeviceUtils.hasNavigationBar(this)) {
      int paddingBottom = DeviceUtils.getNavigationBarHeight(this);
      privacyAgreeView.setPadding(0, 0, 0, paddingBottom);
    }
    privacyAgreeView.setVisibility(View.VISIBLE);

    TextView tips = privacyAgreeView.findViewById(R.id.tv_tip);
    TextView cancel = privacyAgreeView.findViewById(R.id.tv_cancel);
    TextView accept = privacyAgreeView.findViewById(R.id.tv_accept);

    cancel.setOnClickListener(v -> {
      finishSafely();
    });

    // Consent and settings are stored before the dismissal starts, so a later onNewIntent skips
    // the panel. The tracking call runs on the wallpaper executor.
    accept.setOnClickListener(v -> {
      LockScreenSettings.setPrivacyAgreed(true);
      LockScreenSettings.setAppOpened(true);
      DataBoxFactory.getDataBox(this).putBoolean("mgz_lockscreen_carousel_enabled",
          true);
      DataBoxFactory.getDataBox(AppUtils.getAppContext())
          .putInt("lockscreen_ribbon_status", 1);
      SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
      CreativeStore.getInstance().loadCache();
      CarouselSwitchTracker.trackSwitchAsync("open", "user_explore_privacy");
      privacyAgreeView.setVisibility(View.GONE);
      requestDismissKeyguard();
      WallpaperExecutors.EXECUTOR.execute(() -> {
        AthenaUtil.trackDataLine(2490, "policypage_cl", "source", "2");
      });
    });

    //设置隐私条款文字
    String tipFormat = getResources().getString(R.string.mgz_start_tip);
    String start = getResources().getString(R.string.mgz_dialog_agree);
    String privacy = getResources().getString(R.string.mgz_set_privacy);
    String formatText = String.format(tipFormat, start, privacy);
    SpannableStringBuilder style = new SpannableStringBuilder(formatText);
    PrivacyLinkSpan privacySpan = new PrivacyLinkSpan();
    // The link span covers the first occurrence of the privacy label inside the formatted tip.
    int startIndex = formatText.indexOf(privacy);
    style.setSpan(privacySpan, startIndex, startIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tips.setText(style);
    // Without LinkMovementMethod, the ClickableSpan would not receive taps.
    tips.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLog.debug(TAG, "onCreate");

    // 设置沉浸式状态栏
    DeviceUtils.setupWindow(this);

    // 读取 intent 数据
    readIntentData(getIntent());

    setContentView(R.layout.explore_twa_layout);

    loadingBar = findViewById(R.id.explore_twa_loading);

    boolean isPrivacyAgreed = LockScreenSettings.isPrivacyAgreed();
    // Without consent the keyguard is left in place, and the panel waits for accept or cancel.
    if (!isPrivacyAgreed) {
      hideLoading();
      showPrivacyPanel();
      return;
    }
    showLoading();
    requestDismissKeyguard();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    DebugLog.debug(TAG, "onDestroy");
    mainHandler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    DebugLog.debug(TAG, "onNewIntent");

    // 读取 intent 数据
    readIntentData(intent);

    boolean isPrivacyAgreed = LockScreenSettings.isPrivacyAgreed();
    if (!isPrivacyAgreed) {
      hideLoading();
      showPrivacyPanel();
      return;
    }
    // A panel left visible by an earlier intent is hidden once consent exists.
    if (privacyAgreeView != null) {
      privacyAgreeView.setVisibility(View.GONE);
    }
    showLoading();
    requestDismissKeyguard();
  }

  @Override
  protected void onResume() {
    super.onResume();
    DebugLog.debug(TAG, "onResume");
  }

  @Override
  protected void onStop() {
    super.onStop();
    DebugLog.debug(TAG, "onStop");
  }

  @Override
  protected void setContentPaddingTop(Window window) {
    // Applies only on API 30 (R) and above. The listener repaints the content background on every
    // insets pass and returns the insets unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      DebugLog.debug(TAG, "setContentPaddingTop");
      window.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
        findViewById(android.R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.mgz_setting_bg));
        return insets;
      });
    }
  }

  @Override
  public void setShowWhenLock() {
    // The window shows over the lock screen only while privacy consent is missing.
    setShowWhenLocked(!LockScreenSettings.isPrivacyAgreed());
  }

  /**
   * Draws the privacy label blue and bold with no underline. A tap opens PrivacyPolicyActivity
   * with the agreement URL.
   */
  private class PrivacyLinkSpan extends ClickableSpan {

    @Override
    public void onClick(@NonNull View widget) {
      goExploreWeb();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(getResources().getColor(R.color.blue));
      ds.setUnderlineText(false);
      ds.setFakeBoldText(true);
    }
  }
}
