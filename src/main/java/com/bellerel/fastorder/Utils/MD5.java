/*
 * Hashes a string's UTF-8 bytes with MD5 and prints them as hex; any failure, a null input
 * included, surfaces as RuntimeException.
 */
package com.bellerel.fastorder.Utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 位小写十六进制 MD5（UTF-8）
     */
    public static String MD5Encode(String origin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so 0x0a prints as 0a and the result is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
