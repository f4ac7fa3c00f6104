/*
 * Turns a string into UTF-8 bytes written as Base64 with no line breaks, and back again, so
 * decode(encode(s)) gives s.
 */
package com.jallaren.antivirus;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of the passwords that are sent to the account server and kept in the
 * protected preference.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static String encode(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Expects the no-wrap Base64 that encode makes; text that is not Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
