/*
 * Hashes a string's UTF-8 bytes with MD5 into lower-case hex.
 */
package cn.alletia.nga.shell.util;

import java.security.MessageDigest;

public final class StringHelper {

    /**
     * MD5 of the string, as lower-case hex
     */
    public static String hash(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes ff. The 16 digest bytes
            // give 32 characters.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
