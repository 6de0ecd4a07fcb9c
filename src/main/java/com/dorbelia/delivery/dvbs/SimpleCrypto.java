/*
 * Encrypts text to lowercase hex and back. The AES key is the first 16 bytes of the SHA-256 digest
 * of the seed, so one seed always gives the same key and the same ciphertext for the same text.
 */
package com.dorbelia.delivery.dvbs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the parental PIN encrypted as text in the DTV service's config: AES with a key made from
 * the seed, written as hex. Decrypting with another seed, or text that is no such cipher, throws.
 */
class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : enc)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Reads two digits at a time; an odd last digit is dropped, and a non-hex pair throws
		// NumberFormatException.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++)
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(enc), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Uses 16 of the 32 digest bytes, which gives a 128-bit key.
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
		return c;
	}
}
