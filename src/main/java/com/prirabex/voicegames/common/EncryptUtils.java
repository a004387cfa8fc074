/*
 * Encrypts and decrypts UTF-8 strings with a key derived from a text key. encrypt puts a fresh
 * random IV in front of the ciphertext and Base64-encodes the pair; decrypt splits the IV off
 * again. Both sides must therefore use the same key string and the same layout.
 */
package com.prirabex.voicegames.common;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密(AES/CBC/PKCS5Padding)。密钥由 key 字符串的 SHA-256 前 16 字节得到；
 * 密文为 Base64 文本，前 16 字节是随机 IV。
 */
public class EncryptUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on every call means that encrypting the same text twice gives different output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));

		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String data) throws Exception {
		// Input shorter than 16 bytes after decoding makes IvParameterSpec throw. A wrong key
		// usually fails at doFinal with a padding error.
		byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
		return new String(decrypted, "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
