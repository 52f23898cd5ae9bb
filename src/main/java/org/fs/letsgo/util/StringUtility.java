package org.fs.letsgo.util;

import java.security.MessageDigest;

/**
 * String helpers.
 */
public class StringUtility {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 bytes of text followed by those of salt, so a different salt
	 * gives a different hash. A null text throws.
	 */
	public static String sha1(String text, String salt) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(text.getBytes("UTF-8"));
		digest.update(salt.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
