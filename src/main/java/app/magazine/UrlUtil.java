/*
 * Picks the first usable link from a list and tells web links from local ones by prefix.
 */
package app.magazine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public abstract class UrlUtil {

    /**
     * Null and empty entries are skipped, and context is only used for entries that are not web
     * links.
     */
    public static String firstResolvableUrl(Context context, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return "";
        }

        for (String url : urls) {
            // 空值直接跳过
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            // http(s) 链接直接返回，其他链接需有可处理的 Activity
            if (isHttpUrl(url) || new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(context.getPackageManager()) != null) {
                return url;  // 返回第一个可解析的URL
            }
        }

        // 所有URL都不可解析，返回空字符串
        return "";
    }

    public static boolean isLocalPath(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https");
    }

    /**
     * Any string starting with "http" counts, "https" included and also forms like "httpx:";
     * isLocalPath is its negation for non-empty strings.
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"));
    }
}
