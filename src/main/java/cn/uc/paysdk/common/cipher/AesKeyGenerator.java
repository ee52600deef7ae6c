/*
 * Produces fresh AES key and IV pairs wrapped in AesKeySpec. One SecureRandom seeds the
 * KeyGenerator and also supplies each IV, and generateSpec is synchronized because every call
 * shares both objects.
 */
package cn.uc.paysdk.common.cipher;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

import cn.uc.paysdk.common.cipher.spec.AesKeySpec;

public class AesKeyGenerator {
	public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	public static final String ALGORITHM = "AES";
	private static final int KEY_SIZE = 128;
	// IV 固定为一个 AES 块
	private static final int IV_LENGTH = KEY_SIZE / 8;

	private SecureRandom random;
	private KeyGenerator keyGenerator;

	public AesKeyGenerator() {
		this(KEY_SIZE);
	}

	public AesKeyGenerator(int keySize) {
		try {
			this.random = new SecureRandom();
			this.keyGenerator = KeyGenerator.getInstance(ALGORITHM);
			// An unsupported key size fails here and surfaces as IllegalStateException.
			this.keyGenerator.init(keySize, this.random);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public synchronized AesKeySpec generateSpec() {
		// The IV stays 16 bytes whatever key size the constructor was given.
		byte[] iv = new byte[IV_LENGTH];
		this.random.nextBytes(iv);
		byte[] key = this.keyGenerator.generateKey().getEncoded();
		return new AesKeySpec(key, iv, IV_LENGTH);
	}

}
