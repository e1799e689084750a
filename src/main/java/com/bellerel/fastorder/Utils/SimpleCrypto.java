/*
 * Encrypts and decrypts strings with AES-GCM, packing a random IV and the ciphertext with its tag
 * into one hex string, and keeps a per-install random key in private SharedPreferences for callers
 * to pass as seed.
 */
package com.bellerel.fastorder.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据的 AES 加解密。seed 是 16 或 32 个字符的密钥，密文是十六进制字符串（12 字节随机 IV + 密文和校验）。
 * AES/GCM 带校验，用别的密钥解密一定抛异常。
 */
public class SimpleCrypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String HEX = "0123456789ABCDEF";

    /** 本机的密钥：第一次用时随机生成，存在应用私有的 crypto 文件里，不写在代码里。 */
    public static synchronized String localKey() {
        SharedPreferences preferences = ApplicationUtils.getContext().getSharedPreferences("crypto", Context.MODE_PRIVATE);
        String key = preferences.getString("key", null);
        // The method is synchronized, so two first calls can't both reach here and save different
        // keys; commit writes before the key is returned.
        if (key == null) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            // 16 random bytes become 32 hex characters, whose 32 UTF-8 bytes make an AES-256 key
            // in key().
            key = toHex(random);
            preferences.edit().putString("key", key).commit();
        }
        return key;
    }

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV per call, so the same text encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(seed), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        // Output is IV, then ciphertext and 16-byte tag: 5 text bytes give 12 + 5 + 16 = 33 bytes,
        // 66 hex characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return toHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] enc = toByte(encrypted);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A wrong key or altered text makes doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, key(seed), new GCMParameterSpec(TAG_BITS, enc, 0, IV_LENGTH));
        byte[] result = cipher.doFinal(enc, IV_LENGTH, enc.length - IV_LENGTH);
        return new String(result, "UTF-8");
    }

    private static SecretKeySpec key(String seed) throws Exception {
        // Key length is the seed's UTF-8 byte count and must be 16, 24 or 32, or init throws.
        return new SecretKeySpec(seed.getBytes("UTF-8"), "AES");
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte b : buf) {
            result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }
        return result.toString();
    }

    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Reads both upper and lower case; an odd trailing character is dropped.
            result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
