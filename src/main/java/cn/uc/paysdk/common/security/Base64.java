/*
 * Wraps Android Base64 with NO_WRAP, so encoded text has no line breaks and decoding expects none.
 */
package cn.uc.paysdk.common.security;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
