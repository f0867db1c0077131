/*
 * Hashes a file's contents with the named MessageDigest algorithm and returns the digest as
 * lower-case hex. digestFile streams the file in 1 KB chunks and returns "" when the file or
 * algorithm is unavailable.
 */
package app.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class FileDigest {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * chieftain is the algorithm name; for MD5 the result is trimmed to 32 characters.
     */
    private static String toHexString(byte[] bytes, String chieftain) {
        // Two hex chars per byte. MD5's 16 bytes fill 32 chars.
        char str[] = new char[bytes.length * 2];
        int p = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];

            // The byte is sign-extended to int, so masking after the shift keeps just the high
            // nibble: (byte) 0xAB becomes 0xFFFFFFAB, then shifts to 0x0FFFFFFA, then masks to
            // 0xA, giving 'a'.
            str[p++] = HEX_DIGITS[b >>> 4 & 0xf]; // get highest 4 bits
            str[p++] = HEX_DIGITS[b & 0xf];  // get lowest 4 bits
        }
        String hexString = new String(str);
        if (chieftain.equalsIgnoreCase("MD5")) {
            // MD5 only fills the first 32 chars
            hexString = hexString.substring(0, 32);
        }
        return hexString;
    }

    /**
     * Any exception, such as a missing file or an unknown algorithm name, is printed and turns
     * into "", so callers cannot tell failure apart except by the empty result.
     */
    public static String digestFile(String chieftain, String filename) {
        InputStream input = null;
        try {
            input = new FileInputStream(filename);

            MessageDigest messageDigest = MessageDigest.getInstance(chieftain);

            byte indata[] = new byte[1024];
            int len = 0;
            while ((len = input.read(indata, 0, indata.length)) != -1) {
                messageDigest.update(indata, 0, len);
            }

            input.close();
            return toHexString(messageDigest.digest(), chieftain);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
