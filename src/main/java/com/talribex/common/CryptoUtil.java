package com.talribex.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in the settings files so they are not stored as plain text. The
 * stored form is Base64 of a random 12-byte IV followed by the AES-GCM cipher text. The key is
 * derived in code, so this hides secrets from a casual reader of the file but is not a protection
 * against someone who has this program.
 */
public class CryptoUtil {

    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the usual GCM IV size, and decrypt reads exactly this many bytes as the IV.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends the 128-bit tag to the cipher text, so a changed byte makes decrypt throw.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on every call, so the same password encrypts to different text each time. GCM
        // must not reuse an IV with one key.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Layout is IV then cipher text with tag. The copy leaves room, and arraycopy fills it
        // after the IV.
        byte[] ret = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, ret, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(ret);
    }

    /**
     * Throws when the text was not produced by encrypt, for example a file edited by hand.
     */
    public static String decrypt(String encryptedText) throws Exception {
        // Trimming accepts whitespace or line breaks around the stored value.
        byte[] data = Base64.getDecoder().decode(encryptedText.trim());
        if (data.length <= IV_LENGTH) {
            throw new Exception("Encrypted value is too short");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("com.talribex.common.CryptoUtil/settings".getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of the SHA-256 hash give an AES-128 key. Changing the seed text or
        // the length makes all stored values unreadable.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
