/*
 * Sends form-encoded POST requests through one static AsyncHttpClient shared by every caller. The
 * query part of the given URL, after the first '?', becomes the data field. When encode is set,
 * that query is extended with location parameters and AES-encrypted under a fresh random key seed.
 * The AES key reported by AesCipher is then RSA-encrypted with the gateway public key and
 * Base64-encoded into the tm field. The key seed is handed to the response handler so the reply
 * can be decrypted through decryptData. The two post methods differ only in the t_fingerprint
 * parameter and in which handler receives the reply.
 */
package com.melnetec.plugin.certification.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.SecureRandom;

import com.melnetec.plugin.certification.http.AsyncHttpClient;
import com.melnetec.plugin.certification.http.RequestParams;
import com.melnetec.plugin.certification.utils.AesCipher;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.Logger;
import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.utils.RsaUtil;
import com.melnetec.plugin.certification.views.UcfToast;

/**
 * 封装的一层基本http请求
 */
public class HttpUtil {

	/**
	 * Created lazily on the first getInstance call; all other fields are static, so every caller
	 * shares the same client and random source.
	 */
	private static HttpUtil instance;

	/**
	 * Public and static: requests from all callers go through this client, and cancelRequests
	 * stops all of them at once.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	private static final SecureRandom random = new SecureRandom();

	private HttpUtil() {
	}

	public static HttpUtil getInstance() {
		if (null == instance) {
			instance = new HttpUtil();
		}
		return instance;
	}


	/**
	 * Returns false without sending when checkNetwork finds no usable network, after a toast has
	 * already been shown. Otherwise it queues the request and returns true before any reply
	 * arrives.
	 */
	public <T> boolean postWithFingerprint(Context ctx, String url,
			boolean encode, HttpCallback callback, Class<T> modelClass, boolean jsonOnly,
			boolean raw) {

		Logger.log("HttpUtil", "-------------post--------------------");
		if (!checkNetwork(ctx)) {
			return false;
		}

		Logger.log("HttpUtil", "url->" + url);

		// Splits at the first '?': for "pay/order?a=1&b=2", path is "pay/order" and params is
		// "a=1&b=2". Without a '?', the whole url is the path and params stays empty.
		int indexOf = url.indexOf("?");
		String path = url;
		String params = "";
		String tm = "";
		String key = "";
		if (indexOf > -1) {
			path = url.substring(0, indexOf);
			params = url.substring(indexOf + 1, url.length());
		}
		long startTime = System.currentTimeMillis();
		// Encryption runs only when there is a query string and encode is set; otherwise data
		// carries the plain query (or nothing) and tm stays empty.
		if (!"".equals(params)) {
			if (encode) {
				Logger.log("HttpUtil", "src data->" + params);
				String location = CertUtils.buildLocationParams(ctx);
				params += "&" + location;
				// The t_fingerprint key is always appended, with an empty value when no
				// fingerprint is known.
				if (!CertUtils.isEmptyString(Constants.fingerprint)) {
					params += "&t_fingerprint=" + Constants.fingerprint;
				}else
				{
					params += "&t_fingerprint=";
				}
				// encodeData holds, in order, the key seed, the AES key as reported by AesCipher,
				// and the ciphertext.
				String[] encodeData = encryptRequest(params);
				if (encodeData.length > 1) {
					key = encodeData[0];
					params = encodeData[2];
					Logger.log("HttpUtil", "encode data->" + params);

					// base64(RSA(AES_KEY_NEW))
					try {
						String keyPrifixStr = encodeData[1];
						byte[] rsaBytes = RsaUtil.encrypt(keyPrifixStr.getBytes(),
								Constants.gatewayPublicKey);
						// If RSA encryption throws, the exception is only printed: tm is sent
						// empty while data still holds the ciphertext.
						tm = new String(Base64.encode(rsaBytes, Base64.NO_PADDING));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The elapsed time covers the location lookup and both encryption steps; endTime is also
		// handed to PostResultHandler.
		long endTime = System.currentTimeMillis();
		Logger.log("post elapse", "aes elapse time is: "
				+ (endTime - startTime));
		RequestParams requestParams = new RequestParams();
		requestParams.put("ver", "1.0");
		requestParams.put("tm", tm);
		requestParams.put("data", params);

		Logger.log("HttpUtil", "data-->" + params);
		 Logger.log("HttpUtil", "ver-->" + "1.0");
		 Logger.log("HttpUtil", "tm-->" + tm);

		// The handler receives encode and the key seed so it can decide whether and how to decrypt
		// the reply.
		client.post(ctx, path, requestParams,
				new PostResultHandler(this, endTime, encode, key, raw, modelClass,
						callback, jsonOnly, ctx)
		);

		Logger.log("HttpUtil", "-------------post end --------------------");
		return true;
	}


	/**
	 * Follows the same flow as postWithFingerprint but without the t_fingerprint parameter, and
	 * the reply goes to HttpResponseHandler.
	 */
	public <T> boolean postWithoutFingerprint(Context ctx, String url,
							  boolean encode, HttpCallback callback,  Class<T> modelClass,
							  boolean jsonOnly, boolean raw) {
		Logger.log("HttpUtil", "-------------post--------------------");
		if (!checkNetwork(ctx)) {
			return false;
		}

		Logger.log("HttpUtil", "url->" + url);

		int indexOf = url.indexOf("?");
		String path = url;
		String params = "";
		String tm = "";
		String key = "";
		if (indexOf > -1) {
			path = url.substring(0, indexOf);
			params = url.substring(indexOf + 1, url.length());
		}
		long startTime = System.currentTimeMillis();
		if (!"".equals(params)) {
			if (encode) {
				Logger.log("HttpUtil", "src data->" + params);
				String location = CertUtils.buildLocationParams(ctx);
				params += "&" + location;
				String[] encodeData = encryptRequest(params);
				if (encodeData.length > 1) {
					key = encodeData[0];
					params = encodeData[2];
					Logger.log("HttpUtil", "encode data->" + params);

					// base64(RSA(AES_KEY_NEW))
					try {
						String keyPrifixStr = encodeData[1];
						byte[] rsaBytes = RsaUtil.encrypt(keyPrifixStr.getBytes(),
								Constants.gatewayPublicKey);
						tm = new String(Base64.encode(rsaBytes, Base64.NO_PADDING));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		long endTime = System.currentTimeMillis();
		Logger.log("post elapse", "aes elapse time is: "
				+ (endTime - startTime));
		RequestParams requestParams = new RequestParams();
		requestParams.put("ver", "1.0");
		requestParams.put("tm", tm);
		requestParams.put("data", params);

		Logger.log("HttpUtil", "data-->" + params);
		Logger.log("HttpUtil", "ver-->" + "1.0");
		Logger.log("HttpUtil", "tm-->" + tm);

		client.post(ctx, path, requestParams,
				new HttpResponseHandler(this, encode, key, raw, modelClass, callback, jsonOnly, ctx)
		);

		Logger.log("HttpUtil", "-------------post end --------------------");
		return true;
	}

	/**
	 * Seeds the shared AesCipher instance with a new key seed before reading its key and
	 * encrypting, so each request is encrypted under its own fresh key.
	 */
	private String[] encryptRequest(String src) {

		String[] data = new String[3];
		AesCipher aes = AesCipher.getInstance();
		String tmPre = newKeySeed();
		aes.initKey(tmPre);
		String tmPrefix = aes.getKey();
		// getBytes uses the platform default charset, which on Android is UTF-8.
		String encode = aes.encrypt(src.getBytes());
		data[0] = tmPre;
		data[1] = tmPrefix;
		data[2] = encode;
		return data;
	}

	/**
	 * Turns 16 random bytes into 32 lowercase hex digits. Masking with 0xff maps each byte to
	 * 0..255, so byte -1 becomes "ff" and byte 10 becomes "0a".
	 */
	private static String newKeySeed() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Re-initialises the shared AesCipher with the key seed kept from the matching request, then
	 * decrypts the reply body.
	 */
	final String decryptData(String encodedKey, String encodeData) {
		AesCipher aes = AesCipher.getInstance();
		aes.initKey(encodedKey);
		return aes.decrypt(encodeData);
	}

	public void cancelRequests() {
		client.cancelAllRequests(true);
	}

	/**
	 * 检查是否有可用的网络
	 */
	public static boolean checkNetwork(Context ctx) {
		// Looks up connectivity through the application context. A missing service, or no
		// available active network, shows the vp_no_connection toast and returns false.
		ConnectivityManager conn = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == conn) {
			UcfToast.makeText(
					ctx,
					ctx.getString(ResourceHelper.getStringId(ctx,
							"vp_no_connection")), 0).show();
			return false;
		}
		NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
		if (null == activeNetworkInfo || !activeNetworkInfo.isAvailable()) {
			UcfToast.makeText(
					ctx,
					ctx.getString(ResourceHelper.getStringId(ctx,
							"vp_no_connection")), 0).show();
			return false;
		}

		return true;
	}

}
