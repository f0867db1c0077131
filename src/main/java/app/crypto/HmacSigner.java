package app.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.log.DebugLog;

public class HmacSigner extends Signer {

    private final String key;

    public HmacSigner(String key) {
        this.key = key;
    }

    @Override
    public String sign(MacAlgorithm algo, String data) {

        try {
            // Enum constant names serve directly as the Mac algorithm names.
            Mac mac = Mac.getInstance(algo.name());

            // The key string is Base64 text; its decoded bytes become the MAC key.
            byte[] decode = Base64.decode(key, Base64.NO_WRAP);
            mac.init(new SecretKeySpec(decode, algo.name()));

            byte[] result = mac.doFinal(data.getBytes(Charset.forName("UTF-8")));

            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            // On any failure, including a bad key or unknown algorithm, the error is logged and
            // an empty string is returned.
            e.printStackTrace();
            DebugLog.error("HmacSigner", "sign failed: " + e);
        }
        return "";
    }
}
