/*
 * Key-material helpers: hashing a password with a salt into Base64 text, making random salts, and
 * building a matching pair of AES/CBC ciphers from raw key bytes. FileCipherCopier uses
 * createCiphers after it Base64-decodes a stored key.
 */
package cn.lorvolia.keepsecret.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtils {
	

	public static String digestWithSalt(String password, byte[] salt) {

		// The digest tries SHA-256, then SHA-1, then MD5 in turn. The salt is fed in first and the
		// UTF-8 password bytes second, and the result is Base64; a 32-byte SHA-256 digest gives
		// ((32+2)/3)*4 = 44 characters.
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			Log.w("EncryptionUtils", "SHA-256 is not available " + e.toString());
			try {
				digest = MessageDigest.getInstance("SHA-1");
				Log.w("EncryptionUtils", "Downgrade to SHA-1");
			} catch (NoSuchAlgorithmException e1) {
				Log.w("EncryptionUtils", "####1 not available");
				try {
					digest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e2) {
					Log.w("EncryptionUtils", "####MD5 not available as well");
				}
			}
		}

		digest.reset();
		digest.update(salt);
		byte[] input = null;
		try {
			input = digest.digest(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.d("EncryptionUtils", "UTF-8 is not supported");
		}

		return toBase64String(input);
	}


	public static String toBase64String(byte[] key) {
		char[] arr = Base64.encode(key);
		String value = new String(arr);
		return value;
	}


	public static byte[] randomSalt() {
		SecureRandom random = null;
		byte[] salt = null;
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
			// Eight random bytes; the method returns null if the generator is unavailable.
			salt = new byte[8];
			random.nextBytes(salt);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return salt;
	}


	protected static Cipher[] createCiphers(byte[] secKey) {

		// Slot 0 holds the encrypting cipher and slot 1 the decrypting one. Both use the same key
		// and IV, so data from one decrypts with the other. If setup throws, for example when
		// secKey is not 16, 24 or 32 bytes long, the slots stay null.
		Cipher[] result = new Cipher[2];
		SecretKeySpec key = new SecretKeySpec(secKey, "AES");

		// fixed IV shared by the encryption and decryption ciphers
		byte[] iv = new byte[]{0, 1, 15, 3, 4, 5, 6, 10, 8, 9, 7, 11, 12, 13, 14, 2};
		IvParameterSpec IvParams = new IvParameterSpec(iv);

		try {
			Cipher encCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			Cipher decCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			encCipher.init(Cipher.ENCRYPT_MODE, key, IvParams);
			decCipher.init(Cipher.DECRYPT_MODE, key, IvParams);
			result[0] = encCipher;
			result[1] = decCipher;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
