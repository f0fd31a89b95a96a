package com.tencent.gallerymanager.biometric;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Builds the CryptoObject a fingerprint authentication is bound to: an AES key in the Android key
 * store that needs the user's fingerprint, and a cipher initialised with it. When the key store
 * is not usable the crypto object is null.
 */
public class FingerprintCrypto {
    private static final String KEY_NAME = "gallery_fingerprint_key";

    public interface FingerprintCryptoCallback {
        void onCryptoObjectReady(FingerprintManager.CryptoObject cryptoObject);
    }

    private FingerprintManager.CryptoObject cryptoObject;

    public FingerprintCrypto(FingerprintCryptoCallback callback) {
        cryptoObject = createCryptoObject();
        if (callback != null) {
            callback.onCryptoObjectReady(cryptoObject);
        }
    }

    public FingerprintManager.CryptoObject getCryptoObject() {
        return cryptoObject;
    }

    public void release() {
        cryptoObject = null;
    }

    private static FingerprintManager.CryptoObject createCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_NAME)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                generator.generateKey();
            }
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return new FingerprintManager.CryptoObject(cipher);
        } catch (KeyPermanentlyInvalidatedException e) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(KEY_NAME);
            } catch (Throwable ignored) {
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
