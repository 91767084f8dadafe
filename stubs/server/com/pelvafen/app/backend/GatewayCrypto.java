// Part of the backend stand-in (see BackendServer): encrypts the card gateway's settings the way the
// backend hands them to the app (authorize_info), in the scheme that the app's crypto/CryptoUtil
// reads: AES/CBC/PKCS5Padding with the SHA-256 of the shared secret (system property
// "app.crypto.key") as key, Base64 of a random IV followed by the ciphertext, and the hex SHA-1 of
// the text as checksum.
package com.pelvafen.app.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayCrypto
{
    static final String KEY_PROPERTY = "app.crypto.key";
    static final String DEFAULT_KEY = "pelvafen-shared-key";

    private GatewayCrypto()
    {
    }

    /** {"object": the encrypted text, "checksum": its SHA-1}, as the authorize_info answer's data. */
    public static JSONObject seal(String text) throws GeneralSecurityException, JSONException
    {
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, payload, 0, iv.length);
        System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
        return new JSONObject().put("object", Base64.getEncoder().encodeToString(payload))
                .put("checksum", BackendStore.sha1(text));
    }
}
