/*
 * Both methods build a new Cipher on every call from the key and IV that are fixed at
 * construction, so decrypt(encrypt(s)) returns s for any one instance.
 */
package com.elrotec.android.zzangcomic.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC string cipher keyed by R.string.security_key and security_iv. The output is one line of
 * Base64, so saved text can be read back line by line.
 */
public class StringEncrypter {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public StringEncrypter(String key, String iv) {
        // The raw UTF-8 bytes become the AES key, so the key string must encode to 16, 24 or 32
        // bytes or init throws. The IV string must likewise encode to exactly 16 bytes.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // PKCS5 padding rounds the output up to whole 16-byte blocks, so a 5-byte string gives 16
        // bytes and then 24 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // A wrong key, altered text or bad padding makes doFinal throw, and the exception
        // propagates to the caller.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
