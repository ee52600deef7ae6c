/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 text and returns Base64
 * ciphertext.
 */
package cn.uc.paysdk.common.security;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final String CHARSET = "UTF-8";

	/**
	 * 用 Base64 编码的 X.509 公钥加密，返回 Base64 密文
	 */
	public static String encrypt(String data, String publicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey.getBytes()));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS1 padding caps the plaintext at the key size in bytes minus 11, for example 245
		// bytes for a 2048-bit key; longer input makes doFinal throw.
		return Base64.encode(cipher.doFinal(data.getBytes(CHARSET)));
	}
}
