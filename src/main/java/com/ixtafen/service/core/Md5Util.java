/*
 * Turns a string into its MD5 digest written as lowercase hex. toMd5 hashes the UTF-8 bytes and
 * passes each digest byte to intToHex, which gives two characters per byte, so a result is always
 * 32 characters long.
 */
package com.ixtafen.service.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密工具类
 */
class Md5Util {
    /**
     * Helper function that converts integer to HEX.
     */
    public static String intToHex(int i) {
        // Masking with 0xFF keeps only the low byte, so a negative byte gives its unsigned value
        // from 0 to 255 rather than an eight-digit hex string.
        String result = Integer.toHexString(0xFF & i);
        // Pads single-digit values so each byte takes two characters, e.g. 10 gives "a" and then
        // "0a".
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Converts string to MD5 hash.
     */
    public static String toMd5(String string) {
        try {
            // Null and empty input give null rather than a digest of zero bytes.
            if (string == null || string.isEmpty()) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes(StandardCharsets.UTF_8));
            byte[] messageDigest = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (int aMessageDigest : messageDigest) {
                int digestUnit = aMessageDigest;
                // Turns a signed byte into 0–255, e.g. -1 becomes 255 ("ff").
                if (digestUnit < 0) digestUnit += 256;
                stringBuilder.append(intToHex(digestUnit));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
