/*
 * Decrypts Base64 text produced by AES in GCM mode, where the decoded bytes hold a 12-byte IV
 * followed by the ciphertext and its 128-bit tag. decrypt splits the bytes and hands the IV to
 * createCipher, which builds the key from the first 16 characters of the secret.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesGcmCipher {

    /**
     * 解密
     *
     * @param base64CipherText 要解密的密文（先 base64 解码，再用 key 解密）
     * @param secretKey        密钥
     * @return 解密后的明文
     */
    public static String decrypt(String base64CipherText, String secretKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] array = Base64.decode(base64CipherText, Base64.NO_WRAP);

        byte[] iv = new byte[12];
        // Decoded input shorter than 12 bytes gives a negative length here and throws. For
        // example, 40 decoded bytes leave 28 bytes of ciphertext plus tag.
        byte[] cipherText = new byte[array.length - iv.length];

        // 前 12 字节为 IV，其余为密文
        System.arraycopy(array, 0, iv, 0, iv.length);
        System.arraycopy(array, iv.length, cipherText, 0, cipherText.length);

        Cipher cipher = createCipher(secretKey, Cipher.DECRYPT_MODE, iv);
        // Throws AEADBadTagException, a BadPaddingException, when the tag does not match the key
        // or the data.
        byte[] result = cipher.doFinal(cipherText);
        // Decodes the plaintext bytes with the platform default charset.
        return new String(result);
    }

    /**
     * 生成 Cipher 对象
     */
    private static Cipher createCipher(String secretKey, int mode, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 认证标签长度为 128 位
        AlgorithmParameterSpec ivSpec = new GCMParameterSpec(128, iv);
        // A secret shorter than 16 characters throws StringIndexOutOfBoundsException. Sixteen
        // ASCII characters yield a 16-byte AES-128 key.
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");

        cipher.init(mode, secretKeySpec, ivSpec);

        return cipher;
    }
}
