/*
 * Process-wide singleton holding one AES key. initKey must run before getKey, encrypt or decrypt,
 * and calling it again replaces the key for every user of the instance. Ciphertext uses
 * AES/ECB/PKCS5Padding and travels as hex through CertUtils.
 */
package com.melnetec.plugin.certification.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of the gateway protocol: the key is the 32-hex-digit seed, data travels as hex.
 */
public class AesCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static AesCipher instance;

    private SecretKeySpec key;

    private AesCipher() {
    }

    public static synchronized AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    public void initKey(String seed) {
        key = new SecretKeySpec(CertUtils.hexToBytes(seed), "AES");
    }

    /** The key as text, the value HttpUtil sends RSA-encrypted as tm. */
    public String getKey() {
        return CertUtils.bytesToHex(key.getEncoded());
    }

    public String encrypt(byte[] src) {
        return CertUtils.bytesToHex(run(Cipher.ENCRYPT_MODE, src));
    }

    public String decrypt(String hex) {
        return new String(run(Cipher.DECRYPT_MODE, CertUtils.hexToBytes(hex)), UTF_8);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every cipher failure surfaces as an unchecked IllegalStateException. Examples are a
            // seed whose decoded length is not a valid AES key size, or hex that decrypts with bad
            // padding.
            throw new IllegalStateException(e);
        }
    }
}
