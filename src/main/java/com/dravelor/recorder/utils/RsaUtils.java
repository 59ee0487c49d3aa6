package com.dravelor.recorder.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as Base64 text.
 */
public class RsaUtils {

    /**
     * Reads a Base64 X.509 (SubjectPublicKeyInfo) RSA key; throws for an empty or malformed key.
     */
    public static PublicKey getPublicKey(String base64Key) throws Exception {
        byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
