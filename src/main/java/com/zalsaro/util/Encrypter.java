/*
 * Decrypts a URL-safe Base64 string with AES, using a key derived from a passphrase. Any failure
 * yields null.
 */
package com.zalsaro.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二维码内容的解密：AES(密钥为 key 的 SHA-256 前16字节)，密文为URL安全的Base64
 */
public class Encrypter {

    // 无法解密时为 null
    public static String decrypt(String key, String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Only the first 16 of the 32 digest bytes are used, which gives an AES-128 key.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"));
            // NO_PADDING lets input without trailing '=' decode. Bad Base64, a wrong key or bad
            // padding all throw and end in the null return.
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
