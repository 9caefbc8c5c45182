package abbi.io.abbisdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stable ids for content: the SHA-1 of a string's UTF-8 bytes, in lowercase hex.
 */
public class HashUtils {

    public static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger2.error(e);
            return Integer.toHexString(value.hashCode());
        }
    }
}
