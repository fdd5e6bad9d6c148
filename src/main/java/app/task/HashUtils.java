/*
 * One stateless helper that wraps MessageDigest and hides its exceptions.
 */
package app.task;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Digests of text, as the statistics' user id uses them.
 */
public class HashUtils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; "" if the digest fails.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so %032x pads the hex back out to 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A null text also ends up here, through the NullPointerException from getBytes.
            DebugLog.error("md5 error", e);
            return "";
        }
    }
}
