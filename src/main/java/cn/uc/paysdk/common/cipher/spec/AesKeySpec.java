/*
 * Holds an AES key, an IV and the IV length exactly as passed in, with no checks; each getter
 * returns the stored array itself, not a copy.
 */
package cn.uc.paysdk.common.cipher.spec;

import java.security.spec.KeySpec;

public class AesKeySpec implements KeySpec {
	private byte[] key;
	private byte[] iv;
	private int ivLength;

	public AesKeySpec(byte[] key, byte[] iv, int ivLength) {
		this.key = key;
		this.iv = iv;
		this.ivLength = ivLength;
	}

	public byte[] getKey() {
		return this.key;
	}

	public byte[] getIv() {
		return this.iv;
	}

	public int getIvLength() {
		return this.ivLength;
	}
}
