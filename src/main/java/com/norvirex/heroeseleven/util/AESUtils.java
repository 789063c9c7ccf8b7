package com.norvirex.heroeseleven.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a contest id into the invite code shared with friends and back: AES (ECB, PKCS5 padding)
 * under the app's fixed key, written as upper-case hex so that the code survives links and typing
 * (no characters that the deep-link handler strips). An id gives a 32-character code.
 */
public class AESUtils {

    /**
     * The same key must be used for encrypt and decrypt, or existing codes stop reading.
     */
    private static final byte[] KEY = "ContestInviteKey".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // PKCS5 pads to whole 16-byte blocks. An id of 1 to 15 bytes gives one block, which is 32
        // hex characters; a 16-byte id gives 64.
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            // b is signed, so b >> 4 sign-extends; the & 0xF keeps only the high nibble. For
            // example, (byte) 0xA7 gives 'A' then '7'.
            code.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return code.toString();
    }

    /**
     * Reads a code made by encrypt (case-insensitive, surrounding spaces ignored). A code that is
     * not hex of whole AES blocks, or whose padding does not check out, throws.
     */
    public static String decrypt(String code) throws Exception {
        String hex = code.trim();
        // 32 hex characters make one 16-byte AES block.
        if (hex.isEmpty() || hex.length() % 32 != 0) {
            throw new IllegalArgumentException("Not an invite code");
        }
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            // Character.digit accepts both cases, so lower-case codes read too.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not an invite code");
            }
            encrypted[i] = (byte) ((high << 4) | low);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // A wrong block or padding makes doFinal throw rather than return text.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
