package com.pelvafen.app.crypto;

import android.util.Base64;

import com.pelvafen.app.utils.AppUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the payloads that the backend encrypts (the card gateway's settings in authorize_info)
 * and hashes them for the checksum check.
 * <p>
 * Scheme, shared by the app and the backend:
 * <ul>
 * <li>key: the SHA-256 digest of the UTF-8 bytes of the shared secret, used whole (AES-256). The
 * secret is the system property "app.crypto.key", read at each use, default
 * {@link #DEFAULT_KEY};</li>
 * <li>cipher: AES/CBC/PKCS5Padding;</li>
 * <li>payload: Base64 (standard alphabet, with padding) of a random 16-byte IV followed by the
 * ciphertext;</li>
 * <li>checksum: the lowercase hex SHA-1 of the decrypted text.</li>
 * </ul>
 */
public class CryptoUtil
{
	public static final String KEY_PROPERTY = "app.crypto.key";
	public static final String DEFAULT_KEY = "pelvafen-shared-key";

	private static final int IV_LENGTH = 16;

	public static byte[] decryptAes(String payload) throws GeneralSecurityException
	{
		if (payload == null)
			throw new GeneralSecurityException("No payload");

		// Base64.decode throws IllegalArgumentException on malformed input, not
		// GeneralSecurityException.
		byte[] data = Base64.decode(payload, Base64.DEFAULT);
		// At least one byte must follow the 16-byte IV.
		if (data.length <= IV_LENGTH)
			throw new GeneralSecurityException("Payload too short");

		// Read on every call, so a property set later applies to the next decrypt.
		String secret = System.getProperty(KEY_PROPERTY, DEFAULT_KEY);
		byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(java.nio.charset.StandardCharsets.UTF_8));

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
		// A wrong key or damaged data usually fails here with BadPaddingException.
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	public static String sha1Hex(String text)
	{
		return AppUtils.sha1(text);
	}
}
