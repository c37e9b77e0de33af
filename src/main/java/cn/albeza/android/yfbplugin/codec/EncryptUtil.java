/*
 * Encrypts a UTF-8 string with an RSA public key using PKCS#1 v1.5 padding. The one-argument form
 * uses the built-in PUBLIC_KEY.
 */
package cn.albeza.android.yfbplugin.codec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密：公钥为Base64的X.509编码，结果为密文的Base64
 */
public class EncryptUtil {

    /**
     * 支付服务器的公钥（与钱包支付、刷卡支付所用的相同）
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yIC\nyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzku\nJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFx\nW+BJB/BZn+uSUFQMIwIDAQAB";

    public static String encrypt(String data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64Utils.decode(publicKey.getBytes("ASCII"))));
        // With ECB, doFinal encrypts a single block, so UTF-8 data longer than the key's byte
        // length minus 11 padding bytes makes it throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new String(Base64Utils.encode(cipher.doFinal(data.getBytes("UTF-8"))), "ASCII");
    }

    public static String encrypt(String data) throws Exception {
        return encrypt(data, PUBLIC_KEY);
    }
}
