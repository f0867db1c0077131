/*
 * Certificate checker for TLS: for both client and server chains it checks the date validity of
 * the first certificate, and for server chains it then passes the whole chain to the platform's
 * default X509 trust manager. That default manager is looked up once per instance when the field
 * is initialised; if none is found, every server check fails. getAcceptedIssuers returns an empty
 * array.
 */
package trust;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    /**
     * Null when the lookup throws or yields no X509 trust manager, which makes checkServerTrusted
     * always reject.
     */
    private final X509TrustManager systemTrustManager = findSystemTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {
        try {
            // checkValidity throws an expired or not-yet-valid exception, both
            // CertificateExceptions, which are logged and replaced by a generic message.
            cert[0].checkValidity();
        } catch (CertificateException e) {
            Log.e("mgz X509Certificate", "" + e);
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {
        try {
            cert[0].checkValidity();
        } catch (CertificateException e) {
            Log.e("mgz X509Certificate", "" + e);
            throw new CertificateException("Certificate not valid or trusted.");
        }
        // A valid date says nothing about the issuer, so the chain must also pass the platform trust store.
        if (systemTrustManager == null) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
        systemTrustManager.checkServerTrusted(cert, oauthType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    private static X509TrustManager findSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory offers is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            Log.e("mgz X509Certificate", "" + e);
        }
        return null;
    }

}
