package com.jalnelin.android.util.iab;

import android.util.Base64;

import com.jalnelin.android.model.event.EventLogger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed (SHA1withRSA) by the store key whose public half is
 * given base64-encoded (X.509).
 */
public class Security {

    /**
     * Null for an empty or malformed key, so nothing verifies against it.
     */
    public static PublicKey generatePublicKey(String base64PublicKey) {
        try {
            byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (Exception e) {
            EventLogger.logError(e);
            return null;
        }
    }

    /**
     * False for a missing key, data or signature, and for a signature that does not match.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
