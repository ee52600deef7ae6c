/*
 * Contract for encrypting and decrypting byte arrays with a given KeySpec; failures surface as
 * exceptions.
 */
package cn.uc.paysdk.common.cipher;

import java.security.spec.KeySpec;

public interface CryptoEngine {

	byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception;

	byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception;
}
