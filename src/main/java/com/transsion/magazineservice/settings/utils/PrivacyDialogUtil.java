/*
 * Builds the clickable welcome text for the privacy dialog. The start tip is formatted with the
 * agree and privacy strings, and the privacy text is wrapped in a PrivacySpan. Tapping that span
 * opens PrivacyPolicyActivity with the privacy agreement URL passed under "webUrl".
 */
package com.transsion.magazineservice.settings.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import lockscreen.api.ApiUrls;
import app.log.DebugLog;

import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.PrivacyPolicyActivity;

public class PrivacyDialogUtil {

    private static final String TAG = "PrivacyDialogUtil";

    /**
     * handle agree privacy&terms's msg
     */
    public static SpannableStringBuilder getPrivacyMessage(final Context context) {
        String welcomeMsg = context.getResources().getString(R.string.mgz_start_tip);
        String agreeStr = context.getResources().getString(R.string.mgz_dialog_agree);
        String privacyStr = context.getResources().getString(R.string.mgz_set_privacy);
        // The agree and privacy strings fill the tip's format placeholders in that order. A
        // formatting error here is outside the try and reaches the caller.
        String msg = String.format(welcomeMsg, agreeStr, privacyStr);
        SpannableStringBuilder ssb = null;
        try {
            ssb = new SpannableStringBuilder(msg);
            PrivacyDialogUtil.PrivacySpan privacySpan = new PrivacyDialogUtil.PrivacySpan(context);
            // Only the first occurrence is linked. If the privacy text is absent, indexOf gives
            // -1, setSpan throws, the error is logged, and the builder is returned without a link.
            int start = msg.indexOf(privacyStr);
            ssb.setSpan(privacySpan, start, start + privacyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            DebugLog.error(TAG, "getPrivacyMessage err" + e);
        }
        return ssb;
    }

    private static class PrivacySpan extends ClickableSpan {

        private Context context;

        public PrivacySpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // The URL is fetched at click time, not when the span is created.
            String privacyAgreementUrl = ApiUrls.getPrivacyAgreementUrl();
            Intent intent = new Intent(context, PrivacyPolicyActivity.class);
            intent.putExtra("webUrl", privacyAgreementUrl);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super leaves out ClickableSpan's default underline and link color, so
            // the link is drawn in the default typeface with the resource color only.
            ds.setTypeface(Typeface.DEFAULT);
            ds.setColor(context.getResources().getColor(R.color.mgz_welcome_agree_bg));
        }
    }
}
