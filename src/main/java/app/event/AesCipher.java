/*
 * Wraps one AES key in a pair of CBC ciphers with PKCS5 padding, one for encryption and one for
 * decryption, both using the shared IV from ChannelUtils. The ciphers are built once in the
 * constructor and reused by every call. Each method returns null instead of throwing when its
 * cipher is missing or doFinal fails.
 */
package app.event;

import android.util.Log;

import app.config.ChannelUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * If setup throws, the exception is only logged and any cipher not yet assigned stays null, so
     * the methods that need it return null.
     */
    public AesCipher(byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ChannelUtils.iv));

            SecretKeySpec decryptKeySpec = new SecretKeySpec(key, "AES");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, decryptKeySpec, new IvParameterSpec(ChannelUtils.iv));
        } catch (Exception e) {
            AppHost.logger.error(Log.getStackTraceString(e));
        }
    }

    public byte[] encryptString(String data) {
        if (encryptCipher != null) {
            try {
                // doFinal resets the cipher to its initial IV state, so each call encrypts
                // independently of earlier ones.
                return encryptCipher.doFinal(data.getBytes("UTF-8"));
            } catch (Exception e) {
                AppHost.logger.error(Log.getStackTraceString(e));
            }
        }
        return null;
    }

    public byte[] decrypt(byte[] data) {
        if (decryptCipher != null) {
            try {
                return decryptCipher.doFinal(data);
            } catch (Exception e) {
                AppHost.logger.error(Log.getStackTraceString(e));
            }
        }
        return null;
    }

    public byte[] encrypt(byte[] data) {
        if (encryptCipher != null) {
            try {
                return encryptCipher.doFinal(data);
            } catch (Exception e) {
                AppHost.logger.error(Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
