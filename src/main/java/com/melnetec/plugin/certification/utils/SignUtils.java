/*
 * Computes the MD5 digest of the text's UTF-8 bytes and returns it hex-encoded through CertUtils;
 * a failure surfaces as IllegalStateException.
 */
package com.melnetec.plugin.certification.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 签名：文本的 MD5，十六进制大写
 */
public class SignUtils {

    public static String sign(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return CertUtils.bytesToHex(md5.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
