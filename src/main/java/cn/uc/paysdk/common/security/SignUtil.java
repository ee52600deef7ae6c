/*
 * Builds one '|'-joined string with four fields. They are a version tag, the key encrypted by
 * RsaUtil under the embedded public key, the data encrypted by AesUtil under that same key, and
 * the caller's sign value unchanged.
 */
package cn.uc.paysdk.common.security;

public class SignUtil {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqEBnxWIwbmFMoucJmEZSoCKJxpyyX43uoivVlFuqroh2qfONcouT25Q2j9ZJPUMKPOnisJXou/iz0YRO2C7BeuRx0ecekDDLS5DA/dWnhEJVqNYyie4l++Kbfq37XBz1XMmK0FCaGGIBV9wS2FE3L5R7KJRCVb79cFYyQF91dVQIDAQAB";
	private static final String VERSION = "11";

	public static String sign(String data, String key, String sign) throws Exception {
		String encryptedKey = RsaUtil.encrypt(key, PUBLIC_KEY);
		String encryptedData = AesUtil.encrypt(data, key);
		StringBuffer sb = new StringBuffer();
		sb.append(VERSION).append("|").append(encryptedKey).append("|").append(encryptedData).append("|").append(sign);
		return sb.toString();
	}
}
