/*
 * String checks and an MD5 hex digest.
 */
package com.brinezo.gift.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * Whitespace-only strings are not valid, like null and "": "  " gives false.
     */
    public static boolean valid(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static String nullOrEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String md5Hash(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads it, so a digest that starts with
            // a zero byte still yields 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
