/*
 * Shows an about screen with the app name, a fixed version label, a feedback email address and a
 * privacy-policy entry, and routes taps on back, privacy and email rows through one click handler.
 * After layout the logo and app-name margins are resized to fit how many lines the name wraps to.
 * A screen-state callback registered in onCreate closes the activity when the display goes off,
 * and onDestroy unregisters it.
 */
package com.transsion.magazineservice.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.aod.UnlockUtil;

import app.log.DebugLog;

import app.util.FakeToast;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.PrivacyPolicyActivity;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import device.DeviceUtils;

import lockscreen.api.ApiUrls;

public class AboutUsActivity extends BaseThemeActivity implements View.OnClickListener {

    private static final String TAG = "AboutUsActivity";
    private ScreenStateLayoutView mLlAboutUs;
    private FakeToast mFakeToast;
    private TextView mTvAppName;
    private ImageFilterView mImageLog;
    private static final String EMAIL_PREFIX = "mailto:";
    private static final String EMAIL = "feedback@mail.example";
    private final String mLabelEmail = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setSystemBarsColor(getWindow(), getColor(R.color.mgz_setting_bg));
        setContentView(R.layout.activity_about_us);
        // initView must run after setContentView so the findViewById calls can find the inflated
        // views.
        initView();
        setScreenState();
    }

    private void initView() {
        mLlAboutUs = findViewById(R.id.ll_about_us);
        mTvAppName = findViewById(R.id.tv_app_name);
        mImageLog = findViewById(R.id.img_logo);
        TextView mTvEmail = findViewById(R.id.tv_email);
        mTvEmail.setText(EMAIL);
        TextView mTvVersion = findViewById(R.id.tv_version);
        // The localized version label is followed by a fixed build string written in the code.
        mTvVersion.setText(getResources().getString(R.string.mgz_about_us_version) + " 15.1.2.26111");
        ImageView mImgBack = findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        LinearLayout mLlPrivacy = findViewById(R.id.ll_privacy);
        mLlPrivacy.setOnClickListener(this);
        ConstraintLayout mClEmail = findViewById(R.id.cl_email);
        mClEmail.setOnClickListener(this);
        // Runs last, once mTvAppName and mImageLog are assigned, because the posted task reads
        // both.
        adjustMarginByLineCount();
    }

    // Once the app name is laid out, pick the bottom margin by its line count.
    private void adjustMarginByLineCount() {
        // Posting defers the work until after layout; before layout getLineCount can still be 0,
        // which would always pick the single-line margin.
        mTvAppName.post(() -> {
            int lineCount = mTvAppName.getLineCount();
            DebugLog.debug(TAG, "mTvAppName lineCount: " + lineCount);
            // A name wrapping to two or more lines gets the larger "more" margin, while one line
            // (or zero) gets the single margin; both views then receive the same value.
            int bottom = (int) (lineCount >= 2 ? getResources().getDimension(R.dimen.about_more_margin_bottom) : getResources().getDimension(R.dimen.about_single_margin_bottom));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mImageLog.getLayoutParams();
            layoutParams.bottomMargin = bottom;
            mImageLog.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) mTvAppName.getLayoutParams();
            layoutParams1.bottomMargin = bottom;
            mTvAppName.setLayoutParams(layoutParams1);
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three registered views fall through every branch and are ignored.
        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.ll_privacy) {
            goExploreWeb();
        } else if (id == R.id.cl_email) {
            sendEmail();
        }
    }

    private void sendEmail() {
        // The intent is only built and started inside the callback given to
        // UnlockUtil.unlockKeyguard, so the mail app opens only when that helper invokes it.
        UnlockUtil.unlockKeyguard(this, () -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI asks the system for an email composer addressed to
            // EMAIL.
            intent.setData(Uri.parse(EMAIL_PREFIX + EMAIL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                DebugLog.debug(TAG, "no email APP \uFF1A" + e.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom transition is applied after super.onBackPressed so it replaces the default
        // exit animation.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void goExploreWeb() {
        String privacyURL = ApiUrls.getPrivacyAgreementUrl();
        DebugLog.debug(TAG, "goExploreWeb privacyURL\uFF1A" + privacyURL);
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        // PrivacyPolicyActivity receives the URL under the "webUrl" extra key.
        intent.putExtra("webUrl", privacyURL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // Close this screen when the display turns off.
    private void setScreenState() {
        mLlAboutUs.setScreenStateCallback(screenState -> {
            // Both checks are combined so finish is not called again on an activity already
            // closing or destroyed.
            boolean isFinishing = isFinishing() || isDestroyed();
            boolean screenOn = isScreenOn();
            DebugLog.info(TAG, "setScreenState screenState = " + screenState + " isScreenOff = " + !screenOn + " isFinished = " + isFinishing);
            if (!screenOn && !isFinishing) finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFakeToast != null) {
            mFakeToast.cancel();
        }
        if (mLlAboutUs != null) {
            // Unregistering stops the screen-state callback from firing into this destroyed
            // activity.
            mLlAboutUs.unregisterScreenState();
        }
    }

}
