/*
 * One shared instance holds the AES key spec, which is built once; encrypt uses it to turn UTF-8
 * text into Base64 cipher text. Each call makes its own Cipher, so concurrent callers share only
 * the key spec.
 */
package com.cyrenex.enjoynews.java;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encoding the server expects: AES (ECB, PKCS5 padding) with the shared 16-byte key,
 * the cipher text in Base64 without line breaks. The same input gives the same output, which is
 * why RequestSigner mixes a random number and the time into every request.
 */
public final class Encryptor {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "EZRead#Request16".getBytes(UTF_8);

    private static volatile Encryptor sInstance;

    private final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");

    private Encryptor() {
    }

    public static Encryptor getInstance() {
        // Double-checked locking: the volatile field makes an instance built inside the lock
        // visible to threads that then skip the lock.
        if (sInstance == null) {
            synchronized (Encryptor.class) {
                if (sInstance == null) {
                    sInstance = new Encryptor();
                }
            }
        }
        return sInstance;
    }

    public String encrypt(String plainText) throws GeneralSecurityException {
        // A Cipher isn't thread-safe, so each call takes its own.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // PKCS5 padding fills the input to whole 16-byte blocks. For example, 20 bytes of text
        // give 32 bytes, which Base64 turns into 44 characters. Exactly 16 bytes also give 32,
        // because a full block gets one more block of padding.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
