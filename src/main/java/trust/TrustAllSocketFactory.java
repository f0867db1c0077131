/*
 * Creates a TLS socket factory whose trust decisions come from TrustAllManager. Any failure while
 * building the context is swallowed and null is returned, so callers must handle null.
 */
package trust;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class TrustAllSocketFactory {

    public static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {

        }
        return sslSocketFactory;
    }
}
