/*
 * Checks whether the device can authenticate biometrically, and manages an elliptic-curve signing
 * key pair in the Android Keystore under a caller-chosen alias. generateKey creates the pair, and
 * loadKeyPair reads it back, returning null when the alias is absent. getSignature builds a
 * SHA256withECDSA Signature that is ready to sign with that private key. Because the key requires
 * user authentication, signing is only allowed after the user authenticates. getMainThreadExecutor
 * supplies an Executor that runs tasks on the main looper.
 */
package com.tencent.gallerymanager.biometric;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.concurrent.Executor;

public class BiometricHelper {

    /**
     * Below Android Q, both enrolled fingerprints and detected hardware are required. From Q on,
     * only a canAuthenticate result of 0 (success) counts, and any error or "none enrolled" code
     * gives false.
     */
    public static boolean isBiometricAvailable(Activity activity) {
        boolean fingerPrintAvailable = false;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT < Build.VERSION_CODES.Q) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(activity);
            if (fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected()) {
                fingerPrintAvailable = true;
            }
        } else {
            BiometricManager biometricManager = BiometricManager.from(activity);
            if (biometricManager != null) {
                int code = biometricManager.canAuthenticate();
                if (code == 0) {
                    fingerPrintAvailable = true;
                }
            }
        }
        return fingerPrintAvailable;
    }

    /**
     * Creates a P-256 key used only for signing, with SHA-256, SHA-384 and SHA-512 digests
     * allowed, and each use requires user authentication. If a key already exists under the same
     * alias, the new one replaces it in the keystore.
     */
    public static KeyPair generateKey(String alias, boolean invalidatedByBiometricEnrollment) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException {

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = null;
        int SDK_INT = Build.VERSION.SDK_INT;
        // Below Android M the builder stays null and initialize is skipped, so the generator falls
        // back to its default parameters.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(true);
        }

        // Generated keys will be invalidated if the biometric templates are added more to user device
        if (SDK_INT >= Build.VERSION_CODES.N) {
            builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
        }
        if (SDK_INT >= Build.VERSION_CODES.M) {
            keyPairGenerator.initialize(builder.build());
        }

        return keyPairGenerator.generateKeyPair();
    }

    @Nullable
    public static KeyPair loadKeyPair(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance has to be loaded with a null parameter before its aliases
        // and keys can be queried.
        keyStore.load(null);

        // A null return tells the caller that the key has to be created with generateKey first.
        if (!keyStore.containsAlias(alias)) {
            return null;
        }
        java.security.cert.Certificate certificate = keyStore.getCertificate(alias);
        PublicKey publicKey = certificate.getPublicKey();
        // The private key stays inside the keystore. The null password is what AndroidKeyStore
        // expects.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        return new KeyPair(publicKey, privateKey);
    }

    public static Executor getMainThreadExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Returns null when no key exists under the alias. Otherwise the Signature is already
     * initialized for signing, and the data still has to be supplied before signing.
     */
    @Nullable
    public static Signature getSignature(String key) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyPair keyPair = loadKeyPair(key);
        if (keyPair != null) {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            return signature;
        }
        return null;
    }

    /**
     * Posts every task to the main looper, so a task runs later even when execute is called from
     * the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable r) {
            handler.post(r);
        }
    }

}
