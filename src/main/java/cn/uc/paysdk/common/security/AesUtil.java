/*
 * Converts strings with AES/CBC/PKCS5Padding: encrypt turns UTF-8 text into Base64 ciphertext and
 * decrypt reverses it. Both use the key string's bytes as the AES key and also as the IV.
 * randomString draws alphanumeric strings from a shared SecureRandom.
 */
package cn.uc.paysdk.common.security;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String ALGORITHM = "AES";
	private static final String CHARSET = "UTF-8";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String data, String key) throws Exception {
		// getBytes uses the platform default charset, and the result must be exactly 16 bytes to
		// serve as the IV. For example, a 16-character ASCII key works, while a 32-character key
		// is a valid AES key but fails when the IV is set.
		byte[] raw = key.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes()));
		byte[] encrypted = cipher.doFinal(data.getBytes(CHARSET));
		return Base64.encode(encrypted);
	}

	public static String decrypt(String data, String key) throws Exception {
		byte[] raw = key.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes()));
		byte[] decoded = Base64.decode(data.getBytes());
		byte[] original = cipher.doFinal(decoded);
		return new String(original, CHARSET);
	}

	public static String randomString(int length) {
		// Lengths outside 1 to 32 become 16, so both 0 and 40 yield 16 characters.
		if ((length <= 0) || (length > 32)) {
			length = 16;
		}
		StringBuilder sb = new StringBuilder(length + 10);
		for (int i = 0; i < length; ++i) {
			int j = RANDOM.nextInt(
					"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
							.length());
			sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
					.charAt(j));
		}
		return sb.toString();
	}
}
