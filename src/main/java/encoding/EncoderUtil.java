package encoding;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Encodes a request value by the method a config names in "@encrypt<method>_method<value>":
 * "base64", "url", or a digest ("md5", "sha1", "sha256", ...) given as lowercase hex.
 */
public abstract class EncoderUtil {

    /**
     * Throws for a digest the platform lacks; GroupRequestMatcher then keeps the raw value.
     */
    public static String encode(String value, String method) throws Exception {
        String name = method.toUpperCase(Locale.ROOT).replace("-", "");
        switch (name) {
            case "BASE64":
                return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            case "URL":
            case "URLENCODE":
                return URLEncoder.encode(value, "UTF-8");
            default:
                // "SHA256" is named "SHA-256" by the platform.
                String algorithm = name.startsWith("SHA") ? "SHA-" + name.substring(3) : name;
                byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                }
                return hex.toString();
        }
    }
}
