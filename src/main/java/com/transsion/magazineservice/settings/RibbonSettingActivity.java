/*
 * Lets the user pick one of three lock-screen ribbon modes: articles with widgets (1), articles
 * only (2) or off (0). Tapping a row saves the mode to a data box, animates a two-image preview
 * from the old mode to the new one, and refreshes the radio icons and whether the off row is
 * shown. mCurrentMode holds the last applied mode and is the starting point of every animation. A
 * screen-state callback closes the page when the screen turns off, and onDestroy unregisters it.
 */
package com.transsion.magazineservice.settings;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.activity.ActivityUtil;
import app.databox.DataBoxFactory;
import app.log.DebugLog;
import app.magazine.SettingsProviderUtil;
import app.util.ClickUtil;
import app.util2.SwitchUtil;
import app.utils2.AppUtils;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import device.DeviceUtils;
import carousel.CarouselChecker;

/**
 * Ribbon 设置页面
 */
public class RibbonSettingActivity extends BaseThemeActivity
        implements View.OnClickListener {

    private static final String TAG = "RibbonSettingActivity";

    private ScreenStateLayoutView mRootLayout;
    private RelativeLayout mRlArticlesWidgets;
    private RelativeLayout mRlArticlesOnly;
    private RelativeLayout mRlRibbonOff;
    private ImageView mIvArticlesWidgetsRadio;
    private ImageView mIvArticlesOnlyRadio;
    private ImageView mIvRibbonOffRadio;
    private View mFlRibbonPreview;
    private ImageView mIvPreviewArticlesWidgets;
    private ImageView mIvPreviewArticlesOnly;

    /**
     * Stays at -1 until onCreate loads the stored mode. animatePreview treats a negative start as
     * no previous state and snaps to the target instead of animating.
     */
    private int mCurrentMode = -1;

    //预览图联动动效参数
    private static final long PREVIEW_ANIM_DURATION = 300L;
    /**
     * A cubic Bezier that eases equally at both ends, so the preview starts and stops slowly.
     */
    private static final Interpolator PREVIEW_INTERPOLATOR =
            new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f);
    /**
     * Horizontal offset of the preview frame in dp; onCreate converts it to pixels.
     */
    private static final float PREVIEW_TRANSLATION_DP = 55f;
    /**
     * Signed pixel offset. At density 3.0 it is 165px, or -165px in a right-to-left layout, so the
     * slide direction is mirrored.
     */
    private float mTranslationPx;

    // 模式: 1 = 文章 + 小部件, 2 = 仅文章, 0 = 关闭
    private void animatePreview(int fromMode, int toMode) {
        if (mFlRibbonPreview == null) {
            return;
        }
        // A negative fromMode is the initial -1 state, so the target state is applied at once with
        // no animation.
        if (fromMode < 0) {
            applyPreviewState(toMode);
            return;
        }
        // Running animations are cancelled first, so a quick second tap starts from the current
        // values instead of competing with the previous run.
        mFlRibbonPreview.animate().cancel();
        mIvPreviewArticlesWidgets.animate().cancel();
        mIvPreviewArticlesOnly.animate().cancel();

        boolean fromWidgets = fromMode == 1;
        boolean fromOnly = fromMode == 2;
        boolean toWidgets = toMode == 1;
        boolean toOnly = toMode == 2;

        // Turning the ribbon off fades both images out but leaves the frame's translation where it
        // was.
        if (toMode == 0) {
            mIvPreviewArticlesWidgets.animate().alpha(0f)
                    .setDuration(PREVIEW_ANIM_DURATION)
                    .setInterpolator(PREVIEW_INTERPOLATOR)
                    .start();
            mIvPreviewArticlesOnly.animate().alpha(0f)
                    .setDuration(PREVIEW_ANIM_DURATION)
                    .setInterpolator(PREVIEW_INTERPOLATOR)
                    .start();
        } else if (fromMode == 0) {
            // Coming from off, the frame snaps to the target side with no slide, because mode 0
            // left it at the previous mode's offset. Only the target image fades in; the other is
            // hidden at once.
            View targetPreview = toWidgets ? mIvPreviewArticlesWidgets : mIvPreviewArticlesOnly;
            View hiddenPreview = toWidgets ? mIvPreviewArticlesOnly : mIvPreviewArticlesWidgets;
            mFlRibbonPreview.setTranslationX(toWidgets ? mTranslationPx : -mTranslationPx);
            hiddenPreview.setAlpha(0f);
            targetPreview.animate().alpha(1f)
                    .setDuration(PREVIEW_ANIM_DURATION)
                    .setInterpolator(PREVIEW_INTERPOLATOR)
                    .start();
        } else if ((fromWidgets && toOnly) || (fromOnly && toWidgets)) {
            // Between the two modes that are on, the frame slides the full 2 × mTranslationPx, for
            // example from +165px to -165px, while the images cross-fade. The same mode is never
            // passed twice, because switchMode returns early.
            float targetTranslation = toOnly ? -mTranslationPx : mTranslationPx;
            mFlRibbonPreview.animate().translationX(targetTranslation)
                    .setDuration(PREVIEW_ANIM_DURATION)
                    .setInterpolator(PREVIEW_INTERPOLATOR)
                    .start();
            mIvPreviewArticlesWidgets.animate().alpha(toWidgets ? 1f : 0f)
                    .setDuration(PREVIEW_ANIM_DURATION)
                    .setInterpolator(PREVIEW_INTERPOLATOR)
                    .start();
            mIvPreviewArticlesOnly.animate().alpha(toOnly ? 1f : 0f)
                    .setDuration(PREVIEW_ANIM_DURATION)
                    .setInterpolator(PREVIEW_INTERPOLATOR)
                    .start();
        }
    }

    //预览图设置状态
    private void applyPreviewState(int mode) {
        if (mFlRibbonPreview == null) {
            return;
        }
        // Cancelling first keeps a pending animation from overwriting the values set below.
        mFlRibbonPreview.animate().cancel();
        mIvPreviewArticlesWidgets.animate().cancel();
        mIvPreviewArticlesOnly.animate().cancel();
        if (mode == 2) {
            mFlRibbonPreview.setTranslationX(-mTranslationPx);
            mIvPreviewArticlesWidgets.setAlpha(0f);
            mIvPreviewArticlesOnly.setAlpha(1f);
        } else if (mode == 1) {
            mFlRibbonPreview.setTranslationX(mTranslationPx);
            mIvPreviewArticlesWidgets.setAlpha(1f);
            mIvPreviewArticlesOnly.setAlpha(0f);
        } else {
            // Any mode other than 1 or 2 hides both images and keeps the current translation.
            mIvPreviewArticlesWidgets.setAlpha(0f);
            mIvPreviewArticlesOnly.setAlpha(0f);
        }
    }

    private void initView() {
        mRootLayout = findViewById(R.id.ribbon_setting_layout);
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        mRlArticlesWidgets = findViewById(R.id.rl_ribbon_articles_widgets);
        mRlArticlesOnly = findViewById(R.id.rl_ribbon_articles_only);
        mRlRibbonOff = findViewById(R.id.rl_ribbon_off);
        mIvArticlesWidgetsRadio = findViewById(R.id.iv_ribbon_articles_widgets_radio);
        mIvArticlesOnlyRadio = findViewById(R.id.iv_ribbon_articles_only_radio);
        mIvRibbonOffRadio = findViewById(R.id.iv_ribbon_off_radio);
        mFlRibbonPreview = findViewById(R.id.fl_ribbon_preview);
        mIvPreviewArticlesWidgets = findViewById(R.id.iv_preview_articles_widgets);
        mIvPreviewArticlesOnly = findViewById(R.id.iv_preview_articles_only);
        mRlArticlesWidgets.setOnClickListener(this);
        mRlArticlesOnly.setOnClickListener(this);
        mRlRibbonOff.setOnClickListener(this);
    }

    /**
     * When the screen turns off while the page is still alive, the callback calls
     * ActivityUtil.goBackground and then finishes. The isFinishing and isDestroyed check keeps it
     * from acting a second time.
     */
    private void setScreenState() {
        mRootLayout.setScreenStateCallback(screenState -> {
            boolean isFinished = isFinishing() || isDestroyed();
            boolean isScreenOn = isScreenOn();
            DebugLog.info(TAG, "setScreenState screenState = " + screenState + " isScreenOff = " + !isScreenOn + " isFinished = " + isFinished);
            if (!isScreenOn && !isFinished) {
                ActivityUtil.goBackground(this);
                finish();
            }
        });
    }

    /**
     * Choosing the current mode again does nothing, so nothing is written or animated. The new
     * value is stored before the UI changes, and mCurrentMode is updated last because
     * animatePreview needs the old mode.
     */
    private void switchMode(int newMode) {
        if (newMode == mCurrentMode) {
            return;
        }
        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", newMode);
        animatePreview(mCurrentMode, newMode);
        updateRadioState(newMode);
        mCurrentMode = newMode;
    }

    /**
     * The off row is shown only when the ribbon function is enabled and either the carousel is
     * active or carousel animation is not enabled.
     */
    private void updateRadioState(int mode) {
        mIvArticlesWidgetsRadio.setSelected(mode == 1);
        mIvArticlesOnlyRadio.setSelected(mode == 2);
        mIvRibbonOffRadio.setSelected(mode == 0);
        boolean isAnimaActive = CarouselChecker.getInstance().isCarouselActive(this);
        // The carousel flag defaults to true unless a third-party wallpaper is enabled. A stored
        // mgz_lockscreen_carousel_enabled value overrides that default.
        boolean isAniEnable =  !SettingsProviderUtil.isThirdWallpaperEnabled(AppUtils.getAppContext());
        isAniEnable = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", isAniEnable);

        boolean hiddenRibbonFunction = isAnimaActive || !isAniEnable;
        boolean isRibbonFunctionEnable = SwitchUtil.isRibbonFunctionEnabled(this);
        if (hiddenRibbonFunction && isRibbonFunctionEnable) {
            mRlRibbonOff.setVisibility(View.VISIBLE);
        } else {
            mRlRibbonOff.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the custom animations replace the default exit transition.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onClick(View v) {
        // Taps that follow the previous one too quickly are ignored, which also stops switchMode
        // from restarting the animations on a double tap.
        if (ClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.rl_ribbon_articles_widgets) {
            switchMode(1);
        } else if (id == R.id.rl_ribbon_articles_only) {
            switchMode(2);
        } else if (id == R.id.rl_ribbon_off) {
            switchMode(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setStatusBarColor(getWindow(), getColor(R.color.mgz_setting_bg));
        setContentView(R.layout.activity_ribbon_setting);
        // Must run before applyPreviewState below, which reads mTranslationPx.
        mTranslationPx = PREVIEW_TRANSLATION_DP * getResources().getDisplayMetrics().density;
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mTranslationPx = -mTranslationPx;
        }
        initView();
        // The stored mode is applied without animation. mCurrentMode is set only afterwards, so
        // the first tap animates from this mode.
        int currentMode = SwitchUtil.getRibbonShowWidgetStatus(this);
        applyPreviewState(currentMode);
        updateRadioState(currentMode);
        mCurrentMode = currentMode;
        setScreenState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before initView has run.
        if (mRootLayout != null) {
            mRootLayout.unregisterScreenState();
        }
    }

}
