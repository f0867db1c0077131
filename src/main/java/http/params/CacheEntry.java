package http.params;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The headers of a request (and OkGo's common headers), in insertion order. A null key or value is
 * ignored.
 */
public class CacheEntry implements Serializable {

    public LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    public void putAll(CacheEntry other) {
        if (other != null && other.headers != null && !other.headers.isEmpty()) {
            headers.putAll(other.headers);
        }
    }

    /**
     * The default locale as an Accept-Language value, e.g. "en-US,en;q=0.8".
     */
    public static String getAcceptLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? language : language + "-" + country + "," + language + ";q=0.8";
    }

    /**
     * The platform's HTTP user agent (the http.agent property), or "" where none is set.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
