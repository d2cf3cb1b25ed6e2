/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 (SubjectPublicKeyInfo) bytes,
 * using PKCS#1 v1.5 padding. Returns the ciphertext as Base64, or null after printing the stack
 * trace on any failure.
 */
package com.ralmetra.bookbus.managers;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {


    public static String encrypt(String data, String publicKeyString) {
        byte[] cipherText = null;
        try {
            byte[] publicBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
            PublicKey pubKey = null;
            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                pubKey = keyFactory.generatePublic(keySpec);

                final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                //Initilizng cipher with public key
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);

                // encrypt the plain text using the public key
                cipherText = cipher.doFinal(data.getBytes("UTF-8"));
                // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so
                // the receiver must tolerate them.
                return Base64.encodeToString(cipherText, Base64.DEFAULT);

            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
