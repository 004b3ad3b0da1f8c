/*
 * Encrypts bytes with an RSA public key, given either as X.509-encoded bytes or as a Base64 string
 * of them. The plaintext is cut into chunks that each fit one PKCS#1 v1.5 operation, each chunk is
 * encrypted separately and the ciphertexts are concatenated. Cipher algorithm and provider are
 * optional and fall back to RSA/ECB/PKCS1Padding. Failures reach the caller as a plain Exception
 * whose message names the cause.
 */
package com.melnetec.plugin.certification.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密工具
 *
 */
public class RsaUtil {

	/**
	 * 用传入的公钥字符串加密
	 * @param srcBytes  源字节数组
	 * @param publicKey 编码后的公钥字符串
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] srcBytes, String publicKey) throws Exception {
		// The key string is decoded from Base64 into the X.509 bytes that encryptWithPublicKey
		// expects. Passing null algorithm and provider selects the default RSA/ECB/PKCS1Padding.
		return encryptWithPublicKey(srcBytes, Base64.decode(publicKey.getBytes(), Base64.NO_PADDING), null, null);
	}

	/**
	 * 用传入的公钥加密
	 * 
	 * @param srcBytes  源字节数组
	 * @param publicKey 公钥
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptWithPublicKey(byte[] srcBytes, byte[] publicKey, String algorithm, String provider) throws Exception {
		if (null == srcBytes) {
			throw new Exception("源明文为空, 请设置");
		}
		if (null == publicKey) {
			throw new Exception("加密公钥为空, 请设置");
		}

		try {

			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			Cipher cipher = null;

			// The four branches cover each mix of given or blank algorithm and provider; an empty
			// string counts as absent.
			if ((algorithm != null && algorithm.length() != 0) && (provider != null && provider.length() != 0)) {
				cipher = Cipher.getInstance(algorithm, provider);
			} else if ((algorithm != null && algorithm.length() != 0) && (provider == null || provider.length() == 0)) {
				cipher = Cipher.getInstance(algorithm);
			} else if ((algorithm == null || algorithm.length() == 0) && (provider != null && provider.length() != 0)) {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);// 使用默认RSA
			} else {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");// 使用默认RSA
			}
			cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

			int srcLength = srcBytes.length;
			// PKCS#1 v1.5 padding takes 11 bytes of each 128-byte block, leaving 117 bytes of
			// plaintext. For 250 input bytes the loop encrypts 117, 117 and 16 bytes, giving three
			// ciphertext blocks of the key's modulus size, which is 384 bytes for a 1024-bit key.
			int blockLength = 1024 / 8 - 11;// 1024的密钥(cipher.getBlockSize())，每次最多加密的字节数
			int toPadLength = 0;
			int blocks = 0;
			byte[] encryptedBytes = null;
			ByteArrayOutputStream resultBAOS = new ByteArrayOutputStream();
			// An empty source never enters the loop, so an empty array is returned.
			while (srcLength - toPadLength > 0) {
				if (srcLength - toPadLength > blockLength) {
					encryptedBytes = cipher.doFinal(srcBytes, toPadLength, blockLength);
				} else {
					encryptedBytes = cipher.doFinal(srcBytes, toPadLength, srcLength - toPadLength);
				}
				resultBAOS.write(encryptedBytes, 0, encryptedBytes.length);
				// The offset is recomputed from the block count, so after block n it is n * 117,
				// and the loop ends once that reaches the source length.
				toPadLength = ++blocks * blockLength;
			}
			byte[] encryptBytes = resultBAOS.toByteArray();
			resultBAOS.close();

			return encryptBytes;

		} catch (NoSuchPaddingException e) {

			// Each failure is replaced by a new Exception that carries only a message, so the
			// original exception and its stack trace do not reach the caller.
			throw new Exception("无此填充模式");
		} catch (NoSuchAlgorithmException e) {

			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {

			throw new Exception("公钥非法");
		} catch (NullPointerException e) {

			throw new Exception("公钥数据为空");
		} catch (IllegalBlockSizeException e) {

			throw new Exception("明文长度非法");
		} catch (BadPaddingException e) {
			throw new Exception("明文数据已损坏");
		}

	}
}
