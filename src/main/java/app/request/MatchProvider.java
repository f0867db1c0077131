/*
 * Supplies the values that ParameterRequestMatcher substitutes for parameter tokens. getValue is
 * the only method the shown matchers call. The setters accept request, client, app, paging and
 * retry attributes for an implementation to hold. How those attributes feed getValue is up to each
 * implementation.
 */
package app.request;

import android.content.Context;

import java.util.List;

public interface MatchProvider {
    /**
     * Receives the key between "parameter_" and the last "_end" of a token; the result, even null,
     * becomes the replacement before any rule mapping.
     */
    String getValue(String str);

    void init(Context context);

    void setAccept(String str);

    void setAccessToken(String str);

    void setAppVersion(String str);

    void setBody(String str);

    void setBrand(String str);

    void setCarrier(String str);

    void setCustomParameterArray(String customParameterArray);

    void setContentType(String str);

    void setCookie(String str);

    void setDeviceId(String str);

    void setEndpoint(String str);

    void setMappingVersionCode(int mappingVersionCode);

    void setHeader(String str);

    void setHost(String str);

    void setItems(List<String> list);

    void setKeyName(String str);

    void setLabel(String str);

    void setLimit(int i);

    void setLocale(String str);

    void setMaxRetries(int i);

    void setMethod(String str);

    void setModel(String str);

    /**
     * Overload that takes the app version as a numeric code and a name, next to the single-string
     * setAppVersion.
     */
    void setAppVersion(int appVersionCode, String appVersionName);

    void setOffset(int i);

    void setOrigin(String str);

    void setOsName(String str);

    void setOsVersion(String str);

    void setRequestSource(String requestSource);

    void setPort(String str);

    void setQueryParam(String str);

    void setReferer(String str);

    void setRegion(String str);

    void setRetryCount(int i);

    void setLevel(int i);

    void setScheme(String str);

    void setSecret(String str);

    void setSessionId(String str);

    void setStatusCode(int i);

    void setTag(String str);

    void setTimeoutSeconds(int i);

    void setToken(String str);

    void setUserAgent(String str);

    void setVersion(String str);
}
