/*
 * Shows a setup-wizard step with an agree button, a skip link and a privacy notice containing a
 * tappable link, and reports the user's choice by broadcast. onCreate first checks a global
 * setting and, unless it reads "yes", hands off to the next wizard step at once. The logo and the
 * agree-button background are picked from a system property read by reflection. Agree, skip and
 * the wizard's next action each broadcast a result code and then start the next step through
 * ActivityFlowUtil. onResume closes the screen once that helper says the flow has moved on.
 */
package com.transsion.magazineservice.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.reflect.Method;

import app.log.DebugLog;
import app.util.ClickUtil;
import app.util.DeviceUtil;

import com.transsion.brandstyle.BaseActivity;
import com.transsion.magazineservice.R;
import com.transsion.overlaysuw.design.TranSuwComplexLayout;

import setupwizard.ActivityFlowUtil;
import device.DeviceUtils;

public class OobeAgreeActivity extends BaseActivity implements View.OnClickListener, TranSuwComplexLayout.NavigationListener {

    private static final String TAG = "OobeAgreeActivity";
    private TextView mTvAgree;
    private TextView mTvPrivacyTip;
    /**
     * Index order matters: getOsType compares against entries 0, 1 and 2 to yield the codes 1, 2
     * and 3.
     */
    public static final String[] OS_TYPE = new String[]{"hios", "xos", "itel"};
    private static final int OS_TYPE_HIOS = 1;
    private static final int OS_TYPE_XOS = 2;
    private static final int OS_TYPE_ITEL = 3;
    /**
     * Global setting that must equal "yes" for this step to be shown; see onCreate.
     */
    private static final String SETTINGS_GLOBAL_KEY_SUPPORT_MAGAZINE_POLICY = "suw_magazine_service_support";
    /**
     * Optional global setting that, when non-empty, replaces the device language in the privacy
     * page URL.
     */
    private static final String SETTINGS_GLOBAL_KEY_LANG = "locale_url";
    private static final String ACTION_MAGAZINE_AGREE_RESULT = "action.magazineservice.oobe.agree.result";

    /**
     * Extra key carrying VAL_SKIP or VAL_AGREED in the result broadcast.
     */
    private static final String KEY_AGREE = "magazine_agreed";
    private static final int VAL_SKIP = 0; //跳过
    private static final int VAL_AGREED = 1; //同意


    /**
     * Maps the property text to an OS_TYPE_* code by case-insensitive match against OS_TYPE. Null,
     * empty or unknown text falls back to OS_TYPE_HIOS, so the result is always 1, 2 or 3. For
     * example, text equal to OS_TYPE[2] in any letter case returns 3.
     */
    public static int getOsType() {
        String mOsType = getOsTypeString();
        if (mOsType == null) mOsType = "";
        int osType = OS_TYPE_HIOS;
        if (mOsType.equalsIgnoreCase(OS_TYPE[0])) {
            osType = OS_TYPE_HIOS;
        } else if (mOsType.equalsIgnoreCase(OS_TYPE[1])) {
            osType = OS_TYPE_XOS;
        } else if (mOsType.equalsIgnoreCase(OS_TYPE[2])) {
            osType = OS_TYPE_ITEL;
        }
        return osType;
    }

    /**
     * Reads the ro.tranos.type property by reflection on android.os.SystemProperties.get(String),
     * because that class is hidden from the public SDK. Any reflection failure is printed and
     * yields null.
     */
    public static String getOsTypeString() {
        String osType = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            osType = (String) get.invoke(c, "ro.tranos.type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osType;
    }

    private void initView() {
        TextView tvSkip = findViewById(R.id.tv_skip);
        mTvAgree = findViewById(R.id.tv_agree);
        ImageView eygIcon = findViewById(R.id.suw_icon);
        mTvPrivacyTip = findViewById(R.id.tv_privacy_tip);

        ImageButton ibtnBack = findViewById(R.id.suw_navbar_back);
        tvSkip.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
        ibtnBack.setOnClickListener(this);

        // getOsType only returns 1, 2 or 3, so exactly one branch below always sets the logo and
        // button background.
        int osType = getOsType();
        if (osType == OS_TYPE_HIOS) {
            eygIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.oobe_hios_top_logo));
            mTvAgree.setBackgroundResource(R.drawable.oobe_agree_hios_bg);
        } else if (osType == OS_TYPE_XOS) {
            eygIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.oobe_xos_top_logo));
            mTvAgree.setBackgroundResource(R.drawable.oobe_agree_xos_bg);
        } else if (osType == OS_TYPE_ITEL) {
            eygIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.oobe_itel_top_logo));
            mTvAgree.setBackgroundResource(R.drawable.oobe_agree_itel_bg);
        }
        // Runs after mTvAgree and mTvPrivacyTip are assigned, because it writes to both.
        initWelcomeSlogan();
    }

    private void initWelcomeSlogan(){
        // The joined text is used as a format string, with the agree label and the privacy link
        // text passed as its arguments.
        String tipFormat = getResources().getString(R.string.mgz_welcome_desc) + " " +  getResources().getString(R.string.mgz_start_tip);
        String tip = String.format(tipFormat, getResources().getString(R.string.mgz_dialog_agree), getResources().getString(R.string.mgz_set_privacy));
        mTvAgree.setText(getResources().getString(R.string.mgz_dialog_agree));
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        ClickableSpan clickablePrivacy = new PrivacySpan();
        // Only the first occurrence of the privacy text gets the span. The formatted tip must
        // contain that text, because indexOf would return -1 and setSpan rejects a negative start.
        int idxStart = tip.indexOf(getResources().getString(R.string.mgz_set_privacy));
        style.setSpan(clickablePrivacy, idxStart, idxStart + getResources().getString(R.string.mgz_set_privacy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPrivacyTip.setText(style);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, so
        // the link would not respond.
        mTvPrivacyTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called before super.onCreate so the window flags are in place before any content is
     * attached. The window draws behind the system bars and into the short-edge display cutout.
     */
    private void setScreenStyle() {
        Window w = getWindow();
        View decorView = w.getDecorView();
        w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        w.setAttributes(lp);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void showHtmlFromUri(String uri) {
        CustomTabsIntent intentBuilder = new CustomTabsIntent.Builder()
                .build();

        intentBuilder.launchUrl(this, Uri.parse(uri));
    }

    /**
     * Opens the privacy page in a Custom Tab. The page language comes from the locale_url global
     * setting or, when that is empty or missing, from the device language in lower case.
     */
    private class PrivacySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            String language_param = Settings.Global.getString(getContentResolver(), SETTINGS_GLOBAL_KEY_LANG) ;
            String language = TextUtils.isEmpty(language_param) ? DeviceUtil.getLocaleLanguage().toLowerCase() : language_param;
            String url = "https://cdn-configcenter.example/web/magazineservice/" + language + "/index.html";
            DebugLog.debug(TAG, "onClick:" + url);
            showHtmlFromUri(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(Typeface.DEFAULT);
            ds.setColor(getResources().getColor(R.color.mgz_welcome_agree_bg));
        }
    }



    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so a double tap cannot send two results or start the next
        // step twice.
        if (ClickUtil.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.tv_skip) {
            onNavigateSkip();
        } else if (id == R.id.tv_agree) {
            onNavigateAgree();
        } else if (id == R.id.suw_navbar_back) {
            onNavigateBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenStyle();
        super.onCreate(savedInstanceState);
        String magazineSuwSupportSw = Settings.Global.getString(getContentResolver(), SETTINGS_GLOBAL_KEY_SUPPORT_MAGAZINE_POLICY);
        // Any value other than "yes", including a missing setting, skips this step. A negative
        // request code means no result comes back, so the start below acts as a plain start.
        // finish() does not end onCreate, so the layout below is still inflated before the
        // activity closes.
        if (!"yes".equals(magazineSuwSupportSw)) {
            startActivityForResult(ActivityFlowUtil.getNextIntent(getIntent(), -1), -1);
            finish();
        }

        setContentView(R.layout.activity_oobe_agree);
        initView();

        Window window = getWindow();
        // setSystemUiVisibility replaces rather than adds, so this overwrites the layout flags set
        // in setScreenStyle. DeviceUtils then applies edge-to-edge.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        DeviceUtils.setupWindow(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity stays on the back stack after starting the next step; onResume closes it when
     * ActivityFlowUtil reports the flow is done.
     */
    public void onNavigateAgree() {
        sendResultToOOBE(VAL_AGREED);
        startActivityForResult(ActivityFlowUtil.getNextIntent(getIntent(), -1), -1);
    }

    @Override
    public void onNavigateBack() {
        // Back from the wizard's navigation bar takes the same path as the system back key.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onNavigateSkip() {
        sendResultToOOBE(VAL_SKIP);
        startActivityForResult(ActivityFlowUtil.getNextIntent(getIntent(), -1), -1);
    }

    @Override
    public void onNavigateNext() {
        // The wizard's own next action counts as agreement, the same as the agree button.
        sendResultToOOBE(VAL_AGREED);
        startActivityForResult(ActivityFlowUtil.getNextIntent(getIntent(), -1), -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityFlowUtil.shouldFinish(this)) {
            this.finish();
        }
    }


    /**
     * Sends the choice only to the package set below, with KEY_AGREE holding 0 for skip or 1 for
     * agree; nothing here waits for a reply.
     */
    public void sendResultToOOBE(int result) {
        Log.d(TAG, "sendResultToOOBE:" + result);
        Intent intent = new Intent(ACTION_MAGAZINE_AGREE_RESULT);
        intent.setPackage("com.transsion.overlaysuw");
        intent.putExtra(KEY_AGREE, result);
        sendBroadcast(intent);
    }
}
