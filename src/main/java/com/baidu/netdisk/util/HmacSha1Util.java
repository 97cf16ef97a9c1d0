/*
 * Computes an HMAC-SHA1 of data under a key and renders the 20-byte digest as a 40-character
 * lowercase hex string. hmacSha1Hex turns both strings into bytes, calls hmacSha1 and then
 * toHexString. A null argument yields null rather than an exception.
 */
package com.baidu.netdisk.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1实现类
 * 
 */
public class HmacSha1Util {
	
	static final String TAG = NetdiskLog.class.getSimpleName();

	/**
	 * 方法说明：hmac-sha1签名算法实现<br>
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public static byte[] hmacSha1(byte[] key, byte[] data)
			throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = null;
		byte[] digest = null;
		SecretKeySpec signingKey = null;

		if (null == key || null == data) {
			NetdiskLog.debug(TAG, "hmacSha1::@param=null");
			return digest;
		}

		try {
			mac = Mac.getInstance("HmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			// Falls back to a second algorithm name when the provider does not offer HmacSHA1. If
			// that lookup also fails, the exception reaches the caller.
			mac = Mac.getInstance("HMAC-SHA-1");
		}
		signingKey = new SecretKeySpec(key, "RAW");
		mac.init(signingKey);
		digest = mac.doFinal(data);

		return digest;
	}

	/**
	 * 方法说明：hmac-sha1签名算法实现(外部使用)<br>
	 * 
	 * @param key
	 * @param text
	 * @return
	 */
	public static String hmacSha1Hex(String key, String text) {
		String dciphertext = null;

		if (null == key || null == text) {
			NetdiskLog.debug(TAG, "hmacSha1::@param=null");
			return dciphertext;
		}

		try {
			// getBytes() uses the platform default charset, so the same text can give different
			// bytes on another charset. A key or algorithm failure is logged and leaves the result
			// null.
			dciphertext = toHexString(hmacSha1(key.getBytes(),
					text.getBytes()));
			NetdiskLog.debug(TAG, "hmacSha1()text::" + text + "dciphertext::"
					+ dciphertext);
		} catch (InvalidKeyException e) {
			NetdiskLog.error(TAG, "", e);
		} catch (NoSuchAlgorithmException e) {
			NetdiskLog.error(TAG, "", e);
		}

		return dciphertext;
	}

	/**
	 * 方法说明：签名结果转文本<br>
	 * 
	 * @param bytes
	 * @return
	 */
	private static String toHexString(byte[] bytes) {
		String dciphertext = "";
		String tempString = null;
		
		// 每个字节转为两位十六进制，不足两位时补0
		for (int index = 0; index < bytes.length; index++) {
			// Masking with 0xFF maps a negative byte into 0..255 first. Byte -1 gives "ff", and
			// byte 10 gives "a", which is padded to "0a".
			tempString = Integer.toHexString(0xFF & bytes[index]);
			if (tempString.length() == 1) {
				dciphertext += "0";
				dciphertext += tempString;
			} else {
				dciphertext += tempString;
			}
		}

		return dciphertext;
	}
}
