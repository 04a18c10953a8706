/*
 * Decrypts a server reply. The trimmed Base64 text is decoded, decrypted with the fixed key's
 * UTF-8 bytes, and the plain bytes are read back as UTF-8 JSON.
 */
package com.renvevik.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every server reply is AES (ECB, PKCS5 padding) encrypted JSON in Base64 text.
 */
public class BookUtils {
    private static final String KEY = "suny100renvevik!";

    public static String decryptJson(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Cipher failures, such as a wrong key or bad padding, become an
            // IllegalArgumentException, which the callers' catch blocks handle as a failed reply.
            throw new IllegalArgumentException("not an encrypted reply", e);
        }
    }
}
