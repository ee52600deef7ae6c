/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, taking key and IV from an
 * AesKeySpec. encrypt and decrypt only check the spec type and choose the mode, then share
 * doCipher, which builds a new key and Cipher on each call. A wrong spec type throws
 * SecurityException, while any failure inside doCipher is logged and returned as null.
 */
package cn.uc.paysdk.common.cipher;

import android.util.Log;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.uc.paysdk.common.cipher.spec.AesKeySpec;

public class AesCipher implements CryptoEngine {
	private static final String TAG = AesCipher.class.getSimpleName();

	@Override
	public byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception {
		// A null keySpec also fails this instanceof test, so it throws here rather than at the
		// cast.
		if (!(keySpec instanceof AesKeySpec)) {
			throw new SecurityException("加密失败，keyspec错误");
		}
		AesKeySpec aesSpec = (AesKeySpec) keySpec;
		return doCipher(content, aesSpec.getKey(), aesSpec.getIv(),
				Cipher.ENCRYPT_MODE);
	}

	@Override
	public byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception {
		if (!(keySpec instanceof AesKeySpec)) {
			throw new SecurityException("解密失败，keyspec错误");
		}
		AesKeySpec aesSpec = (AesKeySpec) keySpec;
		return doCipher(content, aesSpec.getKey(), aesSpec.getIv(),
				Cipher.DECRYPT_MODE);
	}

	private byte[] doCipher(byte[] cipherData, byte[] key, byte[] iv, int opMode) {
		if (opMode != Cipher.DECRYPT_MODE && opMode != Cipher.ENCRYPT_MODE) {
			return null;
		}
		if (key == null) {
			return null;
		}
		try {
			SecretKey secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// Without an IV, encryption runs on a provider-chosen IV that this method never hands
			// back to the caller.
			if (iv != null) {
				cipher.init(opMode, secretKey, new IvParameterSpec(iv));
			} else {
				cipher.init(opMode, secretKey);
			}

			return cipher.doFinal(cipherData);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return null;
	}
}
