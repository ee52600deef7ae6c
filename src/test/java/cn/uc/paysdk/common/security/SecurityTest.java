/*
 * Tests SignUtil.sign, AesUtil and AesCipher with AesKeyGenerator. sign returns four
 * pipe-separated fields: "11", a Base64 field that decodes to 128 bytes, the data AES-encrypted
 * with the given key, and the signature passed in. AesUtil makes random alphanumeric keys and
 * round-trips text. AesCipher round-trips bytes with generated specs and refuses other key specs.
 */
package cn.uc.paysdk.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.spec.X509EncodedKeySpec;

import cn.uc.paysdk.common.cipher.AesCipher;
import cn.uc.paysdk.common.cipher.AesKeyGenerator;
import cn.uc.paysdk.common.cipher.spec.AesKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void signJoinsVersionRsaKeyAesDataAndSign() throws Exception {
        String key = AesUtil.randomString(16);
        // split takes a regex, so the pipe is escaped.
        String[] parts = SignUtil.sign("amount=1&order=o-1", key, "s1g").split("\\|");
        assertEquals(4, parts.length);
        assertEquals("11", parts[0]);
        assertEquals(128, Base64.decode(parts[1].getBytes()).length);
        assertEquals("amount=1&order=o-1", AesUtil.decrypt(parts[2], key));
        assertEquals("s1g", parts[3]);
    }

    @Test
    public void aesUtilRandomKeysAndRoundTrip() throws Exception {
        // Keys are alphanumeric. Lengths 0 and 33 fall back to 16, so 32 is accepted and 33 is
        // not.
        assertTrue(AesUtil.randomString(32).matches("[A-Za-z0-9]{32}"));
        assertEquals(16, AesUtil.randomString(0).length());
        assertEquals(16, AesUtil.randomString(33).length());
        String key = AesUtil.randomString(16);
        // Non-ASCII text round-trips, and a different random key gives a different ciphertext.
        String secret = AesUtil.encrypt("数据 data", key);
        assertEquals("数据 data", AesUtil.decrypt(secret, key));
        assertNotEquals(secret, AesUtil.encrypt("数据 data", AesUtil.randomString(16)));
    }

    @Test
    public void aesCipherRoundTripsWithGeneratedSpecsAndRefusesOtherSpecs() throws Exception {
        // By default the spec holds a 16-byte key and a 16-byte IV; a size of 256 yields a 32-byte
        // key.
        AesKeySpec spec = new AesKeyGenerator().generateSpec();
        assertEquals(16, spec.getKey().length);
        assertEquals(16, spec.getIv().length);
        AesCipher cipher = new AesCipher();
        byte[] plain = "pay info".getBytes("UTF-8");
        byte[] secret = cipher.encrypt(plain, spec);
        assertArrayEquals(plain, cipher.decrypt(secret, spec));
        assertEquals(32, new AesKeyGenerator(256).generateSpec().getKey().length);
        try {
            // A non-AES key spec is refused with SecurityException.
            cipher.decrypt(secret, new X509EncodedKeySpec(new byte[0]));
            fail();
        } catch (SecurityException expected) {
        }
    }
}
