/*
 * Loads key-value configuration from a file in which each line not starting with "#" is Base64
 * text of RSA data. Each such line is decrypted with the embedded public key into a "key=value"
 * pair. The pairs land in a static map exposed by getConfigMap, which stays null until a load
 * reaches the reading step.
 */
package cn.alletia.nga.shell.storage;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Scanner;

import javax.crypto.Cipher;

public class ConfigFileReader {

    private static HashMap<String, String> configMap;

    private final static String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsFpFM2aVmnxBWfxjjUHxzuE01CM/Fm19N9XdEr0IHMcORDXv3jymhS7r5/R6jXy28ou75jSMwCwClwqt+qm/DnYyFjQOrfw1ohQIME1fjID9Q8l1HeGtR6ultx0WhuXYkNL3jIKYV41XMX5p5Uj6LvLR17Z4pmUulAC/Issy98C7FNsHHeZPQ4UkK8gh2vaifAzfMjyGahXc5r5Ke4rT0LZBNro+y7mE8zXDqTFOHl0pI3U0O/CJyCh/238ZmH1iRiVwUw8X1tdGkPpmXrWWSMG9VnEKiOsnW2NK5AVsOhvoFSxVtydsH+9omx5yPhRUL34aZrDKVJhxDNurOU5oCQIDAQAB";

    public static HashMap<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * Returns false for an empty path or a path that is not an existing file. The map is replaced
     * before reading, so a failure midway returns false yet leaves a new, partial map. Any line
     * that fails decoding aborts the whole load. Lines splitting into other than two parts are
     * skipped: "a=b=c" gives three and "a=" gives one. Later duplicate keys overwrite earlier
     * ones.
     */
    public static boolean loadConfigFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File config = new File(filePath);
        if (config.isFile() && config.exists()) {
            try (Scanner s = new Scanner(config)) {
                configMap = new HashMap<String, String>();

                while (s.hasNextLine()) {
                    String line = s.nextLine();
                    // The "#" test runs on the raw line, so comment lines stay plain text and are
                    // never decoded.
                    if (!line.startsWith("#")) {
                        line = decodeAndDecrypt(line);
                        String[] features = line.split("=");
                        if (features.length != 2) {
                            continue;
                        }
                        configMap.put(features[0], features[1]);
                    }
                }
            } catch (Throwable t) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Rebuilds the key from the embedded Base64 X.509 text on every call, then does a single
     * RSA/ECB/PKCS1Padding doFinal, so each line must hold exactly one RSA block.
     */
    private static synchronized byte[] decryptWithPublicKey(byte[] data) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        //创建公要
        PublicKey pubKey = factory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        //解密
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        return cipher.doFinal(data);
    }

    // 每行是 Base64 编码的 RSA 密文，用公钥解密
    private static String decodeAndDecrypt(String str) throws Exception {
        byte[] bytes = Base64.decode(str.getBytes("utf-8"), Base64.NO_WRAP);
        bytes = decryptWithPublicKey(bytes);
        // The Base64 input is read as UTF-8, but the decrypted bytes become a String in the
        // platform default charset.
        return new String(bytes);
    }

}
