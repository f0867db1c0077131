/*
 * Opens a content link by trying each deep link in turn, then falling back to a web page. A public
 * entry point fixes the caller type: 2 for home, 1 for lockscreen, 3 for an in-app WebView.
 * launchDeepLinks walks the list, and openApp turns each item into an Intent. startIntent resolves
 * that Intent and launches it after the keyguard is unlocked. When no item succeeds and cutExplore
 * is set, launchWithTwaFallback opens url through TwaUrlLauncher instead.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import app.aod.TwaUrlLauncher;
import app.aod.UnlockUtil;
import app.log.DebugLog;
import app.magazine.IntentUtil;
import app.magazine.UrlUtil;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.List;

/**
 * 统一打开 App / 网页 工具类
 */
public abstract class AppLauncher {

    private static final String TAG = "AppLauncher";

    /**
     * Opens an http deep link that no app handled. Home (2) first tries TWA when cutExplore is
     * set, otherwise or on failure opening the explore activity with pos and wp. Lockscreen (1)
     * does the same but uses unlockIntent. Every path returns true, so launchDeepLinks stops at
     * the first http item whose app launch failed, and later items are never tried.
     */
    private static boolean fallbackHttpLaunch(
            int fromType,
            Activity activity,
            boolean cutExplore,
            String url,
            Intent unlockIntent,
            OnlineWp wp,
            int pos
    ) {
        boolean twaHandled = false;
        if (fromType == 2) {
            if (cutExplore) {
                twaHandled = TwaUrlLauncher.launch(activity, false, url);
                DebugLog.debug(TAG, "fallbackHttpLaunch home twa handled:" + twaHandled);
            }
            if (!twaHandled) {
                DebugLog.debug(TAG, "fallbackHttpLaunch home go web activity");
                IntentUtil.startExploreActivity(activity, pos, wp, url);
            }
            return true;
        }

        if (fromType == 1) {
            if (cutExplore) {
                twaHandled = TwaUrlLauncher.launch(activity, false, url);
                DebugLog.debug(TAG, "fallbackHttpLaunch lockscreen twa handled:" + twaHandled);
            }
            if (!twaHandled) {
                DebugLog.debug(TAG, "fallbackHttpLaunch lockscreen go web from unlock");
                // unlockIntent is only non-null when coming from launchFromLockscreen, which is
                // the only caller using fromType 1; the page URL travels as the "webUrl" extra.
                unlockIntent.putExtra("webUrl", url);
                IntentUtil.startExploreActivityWithIntent(activity, unlockIntent);
            }
            return true;
        }

        return true;
    }

    /**
     * Returns true as soon as at least one activity resolves for the intent, before the keyguard
     * is unlocked or the activity is actually started. A resolution failure or any exception
     * yields false, which lets openApp move on to browser_fallback_url.
     */
    private static boolean startIntent(Activity activity, WebView webView, Intent intent, boolean needGoBack) {
        try {

            // setFlags replaces every flag the parsed intent carried with NEW_TASK only. Clearing
            // component and selector makes resolution go through the intent's action, data and
            // categories rather than an explicit target named in an intent: URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(null);
            intent.setSelector(null);

            //检查
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            DebugLog.debug(TAG, "checkStartActivity:" + activities.size() + " isNeedGoBack:" + needGoBack);
            if (!activities.isEmpty()) {
                // The launch is deferred to the unlock callback; if that callback never runs,
                // nothing starts even though true was already returned.
                UnlockUtil.unlockKeyguard(activity, () -> {
                    startActivityGoBack(activity, intent, needGoBack, webView);
                });
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * needGoBack is true only for intent: URIs. After handing off to the app it steps the WebView
     * back one page, presumably off the page that issued the link. Exceptions from the start are
     * swallowed, so a failed start is silent.
     */
    private static void startActivityGoBack(Activity activity, Intent intent, boolean needGoBack, WebView webView) {
        try {
            activity.startActivity(intent);
            if (needGoBack) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        } catch (Exception igore) {
        }
    }

    // =====================================================
    // 入口统一
    // =====================================================
    private static boolean launchWithTwaFallback(
            int fromType,
            Activity activity,
            boolean cutExplore,
            List<String> deepLinks,
            String url,
            WebView webView,
            Intent unlockIntent,
            OnlineWp wp,
            int pos
    ) {
        // Deep links come first; TWA for url is only attempted when they all failed and cutExplore
        // is set, so with cutExplore false a failure simply returns false.
        boolean launchSuc = launchDeepLinks(fromType, activity, cutExplore, webView, deepLinks, unlockIntent, wp, pos);
        if (!launchSuc) {
            if (cutExplore) {
                launchSuc = TwaUrlLauncher.launch(activity, false, url);
                DebugLog.debug(TAG, "launch twa suc:" + launchSuc);
            }
        }
        return launchSuc;
    }

    /**
     * Returns false for a null activity or a null or empty list; empty items are skipped. Types 1
     * and 2 try openApp on every item and stop at the first success or the first http item. Type 3
     * handles only local paths (via openApp, continuing on failure) and http URLs (loaded in the
     * WebView). Any other type skips every item.
     */
    private static boolean launchDeepLinks(
            int fromType,
            Activity activity,
            boolean cutExplore,
            WebView webView,
            List<String> deepLinks,
            Intent unlockIntent,
            OnlineWp wp,
            int pos
    ) {
        if (activity == null || deepLinks == null || deepLinks.isEmpty()) {
            DebugLog.debug(TAG, "launchDeepLinks skip, activity=" + activity + " deepLinks empty");
            return false;
        }
        DebugLog.debug(TAG, "launchDeepLinks start, startType=" + fromType + " twa=" + cutExplore + " size=" + deepLinks.size());
        for (String item : deepLinks) {
            DebugLog.debug(TAG, "launchDeepLinks item:" + item);
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (fromType == 1 || fromType == 2) {
                boolean openSuc = openApp(activity, webView, item);
                if (openSuc) {
                    DebugLog.debug(TAG, "launchDeepLinks openApp suc, startType=" + fromType);
                    return true;
                }

                // An http item is first offered to openApp as an ACTION_VIEW intent; only if no
                // activity resolves does it reach this web fallback.
                if (UrlUtil.isHttpUrl(item)) {
                    DebugLog.debug(TAG, "launchDeepLinks openApp fail, fallback http, startType=" + fromType);
                    return fallbackHttpLaunch(fromType, activity, cutExplore, item, unlockIntent, wp, pos);
                }

                DebugLog.debug(TAG, "launchDeepLinks openApp fail, try next deepLink");
                continue;
            }
            if (fromType != 3) {
                continue;
            }
            if (UrlUtil.isLocalPath(item)) {
                boolean openSuc = openApp(activity, webView, item);
                if (openSuc) {
                    DebugLog.debug(TAG, "launchDeepLinks webview openApp suc");
                    return true;
                }
            } else if (UrlUtil.isHttpUrl(item)) {
                DebugLog.debug(TAG, "launchDeepLinks webview loadUrl");
                if (webView != null) {
                    webView.loadUrl(item);
                }
                // Returns true for an http item even when webView is null and nothing was loaded.
                return true;
            }
        }
        DebugLog.debug(TAG, "launchDeepLinks all deepLinks failed");
        return false;
    }

    /**
     * Home entry: no WebView and no unlock intent; wp and pos are passed through only to the
     * explore activity in fallbackHttpLaunch.
     */
    public static boolean launchFromHome(
            Activity activity,
            boolean cutExplore,
            List<String> deepLinks,
            String url,
            OnlineWp wp,
            int pos
    ) {
        return launchWithTwaFallback(2, activity, cutExplore, deepLinks, url, null, null, wp, pos);
    }

    /**
     * Lockscreen entry: pos is -1 and wp is null because the lockscreen fallback uses unlockIntent
     * instead of the explore activity extras.
     */
    public static boolean launchFromLockscreen(
            Activity activity,
            boolean cutExplore,
            List<String> deepLinks,
            String url,
            Intent unlockIntent
    ) {
        return launchWithTwaFallback(1, activity, cutExplore, deepLinks, url, null, unlockIntent, null, -1);
    }

    /**
     * WebView entry: type 3 means http items load inside webView rather than going through
     * fallbackHttpLaunch.
     */
    public static boolean launchInWebView(
            Activity activity,
            boolean cutExplore,
            List<String> deepLinks,
            String url,
            WebView webView
    ) {
        return launchWithTwaFallback(3, activity, cutExplore, deepLinks, url, webView, null, null, -1);
    }

    /**
     * Returns false for a URL without a scheme, such as a bare path. intent: URIs are parsed with
     * Intent.parseUri and limited to BROWSABLE activities. If nothing resolves, their
     * browser_fallback_url extra is tried: a non-http scheme recurses into openApp, and http(s) is
     * loaded into webView when one exists. Every other scheme becomes a plain ACTION_VIEW intent
     * without going back.
     */
    private static boolean openApp(Activity activity, WebView webView, String url) {
        try {
            String scheme = Uri.parse(url).getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return false;
            }
            if (scheme.startsWith("intent")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                boolean appStarted = startIntent(activity, webView, intent, true);
                if (appStarted) {
                    return true;
                }

                // browser_fallback_url comes from the S.browser_fallback_url part of the intent:
                // URI, which parseUri stores as a string extra.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                DebugLog.info(TAG, "openApp fallbackUrl:" + fallbackUrl);
                if (TextUtils.isEmpty(fallbackUrl)) {
                    return false;
                }
                String fallbackScheme = Uri.parse(fallbackUrl).getScheme();
                if (TextUtils.isEmpty(fallbackScheme)) {
                    return false;
                }
                // startsWith("http") already covers "https". Any other scheme, including another
                // intent: URI, is handed back to openApp recursively.
                if (!fallbackScheme.startsWith("http") && !fallbackScheme.startsWith("https")) {
                    return openApp(activity, webView, fallbackUrl);
                } else {

                    if (webView != null) {
                        webView.loadUrl(fallbackUrl);
                        return true;
                    }
                    return false;
                }
            } else {
                DebugLog.info(TAG, "openApp other scheme:" + scheme);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                return startIntent(activity, webView, intent, false);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "openApp:" + e.getMessage());
        }
        return false;
    }

}
