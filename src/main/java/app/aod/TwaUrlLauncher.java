/*
 * Opens a URL in a Trusted Web Activity only after isValidUrl passes. The URL must be http or
 * https with a host, some activity must handle ACTION_VIEW for it, and a Custom Tabs service must
 * be installed. launch returns false on any failed check or exception, and true once
 * TwaLauncher.launch has been called. whiteBars turns the toolbar and navigation bar white.
 */
package app.aod;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.google.androidbrowserhelper.trusted.QualityEnforcer;
import com.google.androidbrowserhelper.trusted.TwaLauncher;

import java.util.Arrays;
import java.util.List;

public abstract class TwaUrlLauncher {

    private static boolean isValidUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || url.trim().isEmpty()) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            // 1. 验证协议 - 只允许http和https
            List<String> allowedSchemes = Arrays.asList("http", "https");
            if (scheme == null || !allowedSchemes.contains(scheme)) {
                return false;
            }


            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }

            // 3. 检查是否有浏览器可以处理这个 URL
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An empty list means no installed app can view this URL, so launching would have
            // nothing to open it.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            if (activities.isEmpty()) {
                return false;
            }

            // Without a Custom Tabs provider, launch returns false before TwaLauncher is created.
            if (!hasCustomTabsService(context)) {
                return false;
            }

        } catch (Exception e) {
            Log.e("TWA", "URL 验证失败: " + e.getMessage());
            return false;
        }

        return true;
    }

    private static TrustedWebActivityIntentBuilder buildIntentBuilder(boolean whiteBars, String url) {
        CustomTabColorSchemeParams.Builder builder = new CustomTabColorSchemeParams.Builder();
        // With whiteBars false, the color params are built empty and the browser's own colors
        // apply.
        if (whiteBars) {
            builder.setNavigationBarColor(Color.WHITE);
            builder.setToolbarColor(Color.WHITE);
        }
        // Construct the TrustedWebActivityIntentBuilder.
        return new TrustedWebActivityIntentBuilder(
                // The Uri for the Trusted Web Activity.
                Uri.parse(url)
        ).setDefaultColorSchemeParams(builder.build());
    }

    private static boolean hasCustomTabsService(Context context) {
        try {
            // Any installed package that answers the Custom Tabs service action counts; a query
            // exception counts as none.
            Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            return services != null && !services.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean launch(Context context, boolean whiteBars, String url) {
        try {

            // 首先验证 URL
            if (!isValidUrl(context, url)) {
                Log.e("TWA", "URL 无法被处理: " + url);
                return false;
            }

            TwaLauncher launcher = new TwaLauncher(context);
            launcher.launch(
                    buildIntentBuilder(whiteBars, url),
                    new QualityEnforcer(),
                    null,
                    null
            );
            // true only means the launch was issued; it says nothing about the page loading.
            return true;
        } catch (Exception e) {
            Log.e("twaLoadUrl", "e.getMessage" + e.getMessage());
            return false;
        }
    }
}
