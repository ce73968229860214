/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding, using the key and IV
 * held in this class's constants, so both directions share them. encode turns the UTF-8 bytes of
 * the text into Base64 ciphertext. decode reverses that and then passes the plaintext through
 * unicodeToString, which turns backslash-u escapes into characters.
 */
package com.mivitec.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3 {

	/**
	 * DESedeKeySpec takes the first 24 bytes of this key, encoded with the platform default
	 * charset, and throws if there are fewer.
	 */
	private final static String secretKey = "REPLACE_WITH_24_BYTE_KEY";
	/**
	 * CBC needs an IV of exactly one 8-byte DES block; encode and decode use this same one, so
	 * their outputs pair up.
	 */
	private final static String iv = "01234567";
	private final static String encoding = "utf-8";

	public static String encode(String plainText) throws Exception {
		SecretKey deskey = null;
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		deskey = keyfactory.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede" + "/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
		// Base64.DEFAULT breaks the output into lines and ends it with a newline; Base64.decode in
		// decode accepts that form.
		return new String(Base64.encode(encryptData, Base64.DEFAULT), encoding).toString();
	}

	public static String decode(String encryptText) throws Exception {
		// Null or empty input returns an empty string without touching the cipher.
		if(TextUtils.isEmpty(encryptText)){
			return "";
		}
		SecretKey deskey = null;
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede" + "/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
		byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
		return unicodeToString(new String(decryptData, encoding));
	}

	/**
	 * Finds each backslash, letter u and four hex digits, and replaces every copy of that escape
	 * in the string with the char its hex code names; hex 0041 becomes A. Other text is left as
	 * is.
	 */
	public static String unicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	/**
	 * Chars above 255 become a backslash, the letter u and their hex code without zero padding;
	 * others become a backslash plus hex, so A gives \41.
	 */
	public static String stringToUnicode(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			if (ch > 255)
				str += "\\u" + Integer.toHexString(ch);
			else
				str += "\\" + Integer.toHexString(ch);
		}
		return str;
	}

	/**
	 * Encrypts a mixed-script sample and decrypts it again, discarding the result; it throws if
	 * either step fails.
	 */
	public static void test() throws Exception {
		String p = "12232类型异常个个iuyiuhgu";
		String e = encode(p);
		decode(e);
	}

}
