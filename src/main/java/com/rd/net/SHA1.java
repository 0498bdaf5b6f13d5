/*
 * Hashes a text to a SHA-1 hex string.
 */
package com.rd.net;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    /**
     * SHA-1 of the UTF-8 bytes, as 40 lower-case hex digits.
     */
    public static String toSHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the digest as unsigned, and %040x pads with zeros, so
            // a digest starting with a zero byte still gives 40 digits.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
