// Stand-in for the zuo.biao.library MD5Util (not served by any registry): only what this app calls.
package zuo.biao.library.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class MD5Util {

    private MD5Util() {
    }

    /**
     * @return the digest of the UTF-8 bytes of text, or "" for null or empty text (so an empty
     *         password is not sent and never looks like a stored 32-character digest)
     */
    public static String MD5(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
