/*
 * Reports WebView landing-page load results to AthenaUtil under id 2490 and repeats each report in
 * DebugLog. Two methods turn a WebResourceError or an HTTP error response into a
 * "landingpage_error_analysis" record, and both strip the query from the request URL. The third
 * records a success or failure under "landingpage_ex". A null request, error or response leaves
 * default values in the record.
 */
package app.aod;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import analytics.util.AthenaUtil;
import app.log.DebugLog;

/**
 * Holds only static methods. Being abstract, it cannot be instantiated directly.
 */
public abstract class LandingPageTrackUtil {

    /**
     * WebView 加载错误时 埋点
     *
     * @param request     原始请求
     * @param error       错误信息
     * @param wpId        壁纸ID
     * @param source      跳转来源
     */
    public static void trackLandPageError(WebResourceRequest request, WebResourceError error, String source, String wpId) {
        // Any exception thrown while building or sending the record is caught and logged, so the
        // WebView callback that calls this never sees it.
        try {
            // 错误类型
            String type = "OTHER_ERROR";
            String statusCode = "";
            String description = "Unknown error";
            // When the error is null, the record keeps type OTHER_ERROR, an empty statusCode and
            // the description "Unknown error".
            if (error != null) {
                if (error.getDescription() != null)
                    description = error.getDescription().toString();
                statusCode = error.getErrorCode() + "";
                switch (error.getErrorCode()) {
                    case WebViewClient.ERROR_UNSAFE_RESOURCE:
                        type = "UNSAFE_RESOURCE";
                        break;
                    case WebViewClient.ERROR_TIMEOUT:
                        type = "TIMEOUT";
                        break;
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        type = "UNSUPPORTED_SCHEME";
                        break;
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        type = "HOST_LOOKUP";
                        break;
                    case WebViewClient.ERROR_CONNECT:
                        type = "CONNECT_ERROR";
                        break;
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                        type = "TOO_MANY_REQUESTS";
                        break;
                }
            }

            String url = "";
            String method = "";
            String isForMainFrame = "";
            // When the request is null, url, method and isForMainFrame stay empty strings.
            if (request != null) {
                url = getTargetUrlWithoutQuery(request.getUrl().toString());
                method = request.getMethod();
                isForMainFrame = request.isForMainFrame() + "";
            }
            // After the event name, the arguments alternate between key and value. Appending ""
            // turns a null source or wpId into the text "null". method is passed as it is.
            AthenaUtil.trackDataLine(2490,
                    "landingpage_error_analysis",
                    "type",
                    type + "",
                    "statusCode",
                    statusCode + "",
                    "description",
                    description + "",
                    "url",
                    url + "",
                    "method",
                    method,
                    "source",
                    source + "",
                    "ID",
                    wpId + "",
                    "isForMainFrame",
                    isForMainFrame + "");
            DebugLog.debug("LandingPageTrackUtil", "trackLandPageError trackData= {" + " athenaId:" +
                    2490 + " , event:" +
                    "landingpage_error_analysis" +
                    " , type:" + type +
                    " , statusCode:" + statusCode +
                    " , description:" + description +
                    " , url:" + url +
                    " , method:" + method +
                    " , source:" + source +
                    " , ID:" + wpId +
                    " , isForMainFrame:" + isForMainFrame + "}");
        } catch (Exception e) {
            DebugLog.error("LandingPageTrackUtil", "trackLandPageError: e:" + e);
        }
    }

    /***
     * 引导页加载成功、失败 总数埋点
     *
     * @param loadSuccess  是否成功
     * @param errorCode    失败返回错误码
     * @param source       跳转来源
     * @param wpId         壁纸id
     */
    public static void trackLandPage(boolean loadSuccess, String source, String wpId, int errorCode) {
        // Unlike the two error methods, this one has no try/catch. A success record leaves out
        // error_code.
        if (loadSuccess) {
            AthenaUtil.track(2490, "landingpage_ex", "status", "success", "source", source + "", "ID", wpId + "");
        } else {
            AthenaUtil.track(2490, "landingpage_ex", "status", "fail", "error_code", errorCode + "", "source", source + "", "ID", wpId + "");
        }
        DebugLog.debug("LandingPageTrackUtil", "trackLandPage trackLandPageEx,  trackData= {loadSuccess:" + loadSuccess + ",errorCode:" + errorCode + " , source:" + source + " wpId:" + wpId + "}");
    }

    /**
     * Http 错误时加载 埋点
     * @param request    原始请求
     * @param errorResponse 错误信息
     * @param wpId       壁纸ID
     * @param source      跳转来源
     */
    public static void trackLandPageHttpError(WebResourceRequest request, WebResourceResponse errorResponse, String source, String wpId) {
        try {
            String nStatusCode = "";
            // A null response leaves statusCode empty. A null or empty reason phrase from the
            // response is replaced with "Unknown".
            String nReasonPhrase = "Unknown";
            if (errorResponse != null) {
                nStatusCode = errorResponse.getStatusCode() + "";
                nReasonPhrase = errorResponse.getReasonPhrase();
                if (TextUtils.isEmpty(nReasonPhrase)) nReasonPhrase = "Unknown";
            }
            String url = "";
            String method = "";
            String isForMainFrame = "";
            if (request != null) {
                url = getTargetUrlWithoutQuery(request.getUrl().toString());
                method = request.getMethod();
                isForMainFrame = request.isForMainFrame() + "";
            }
            // Produces the same record as trackLandPageError, but the type is fixed to HTTP_ERROR
            // and reasonPhrase takes the place of description.
            AthenaUtil.trackDataLine(2490,
                    "landingpage_error_analysis",
                    "type",
                    "HTTP_ERROR",
                    "statusCode",
                    nStatusCode + "",
                    "reasonPhrase",
                    nReasonPhrase + "",
                    "url",
                    url + "",
                    "method",
                    method,
                    "source",
                    source + "",
                    "ID",
                    wpId + "",
                    "isForMainFrame",
                    isForMainFrame + "");
            DebugLog.debug("LandingPageTrackUtil", "trackLandPageHttpError trackData= {" + " athenaId:" +
                    2490 + " , event:" +
                    "landingpage_error_analysis" +
                    " , type:" + "HTTP_ERROR" +
                    " , statusCode:" + nStatusCode +
                    " , reasonPhrase:" + nReasonPhrase +
                    " , url:" + url +
                    " , method:" + method +
                    " , source:" + source +
                    " , ID:" + wpId +
                    " , isForMainFrame:" + isForMainFrame + "}");
        } catch (Exception e) {
            DebugLog.error("LandingPageTrackUtil", "trackLandPageHttpError: e:" + e);
        }
    }

    /**
     * https://xx/xxx?a=2&b=3 去除query
     *
     * @param originalUrl 原始URL
     * @return 去除query后的URL，出错时为空串
     */
    private static String getTargetUrlWithoutQuery(String originalUrl) {
        try {
            if (TextUtils.isEmpty(originalUrl)) return "";
            Uri uri = Uri.parse(originalUrl);
            Uri targetUri = uri.buildUpon().clearQuery().build();
            DebugLog.debug("LandingPageTrackUtil", "getTargetUrlWithoutQuery# originalUrl:" + originalUrl + "\n targetUrl:" + targetUri.toString());
            return targetUri.toString();
        } catch (Exception e) {
            return "";
        }
    }

}
