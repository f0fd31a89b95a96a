/*
 * Runs fingerprint authentication through FingerprintManager and reports events to a weakly held
 * FingerprintCallback. authState moves between standby, authenticating and cancelled. Each system
 * callback resets it to standby, and cancelAuth marks it cancelled. The constructor records
 * hardware support and creates a FingerprintCrypto whose CryptoObject is passed to every
 * authenticate call. A failed match, or a help message that is not empty, cancels the current
 * request and schedules a new one 300 ms later on the main thread. onAuthResult(true) only means
 * the request was started; a matched finger arrives as onSuccess. Call setCallback before
 * startAuthentication, and call release when done.
 */
package com.tencent.gallerymanager.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    public interface FingerprintCallback {
        void onAuthResult(boolean success);

        void onHelp(int helpCode);

        void onError(int errMsgId);

        void onSuccess();
    }

    private static final int AC_STANDBY = 0;
    private static final int AC_CANCELD = 1;
    private static final int AC_AUTHING = 2;

    /**
     * Holding the callback weakly does not keep the listener alive. Once the listener is
     * collected, events are dropped without notice.
     */
    private WeakReference<FingerprintCallback> callbackRef;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancelSignal;
    private FingerprintManager.AuthenticationCallback authCallback;
    private int authState = AC_STANDBY;
    private FingerprintCrypto cryptoHelper;
    private Handler handler;
    private Runnable retryRunnable;
    private int failCount = 0;
    private boolean hardwareSupported = false;

    public FingerprintHelper(Context context) {
        handler = new Handler(Looper.getMainLooper());
        // Retries with a fresh CryptoObject, and does nothing once release has cleared
        // cryptoHelper.
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                if (cryptoHelper == null) {
                    return;
                }

                authenticate(cryptoHelper.getCryptoObject());
            }
        };

        fingerprintManager = getFingerprintManager(context);
        // When the service lookup fails, the manager is null, and support is recorded as false
        // without querying the hardware.
        hardwareSupported = fingerprintManager != null && isHardwareDetected();

        initCrypto();
    }

    public static FingerprintManager getFingerprintManager(Context context) {
        FingerprintManager fingerprintManager = null;
        try {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable ignore) {
        }
        return fingerprintManager;
    }

    /**
     * Any failure during construction leaves cryptoHelper null, and startAuthentication then
     * reports onAuthResult(false). The ready callback is left empty, and getCryptoObject is read
     * at each start instead.
     */
    private void initCrypto() {
        try {
            cryptoHelper = new FingerprintCrypto(new FingerprintCrypto.FingerprintCryptoCallback() {
                @Override
                public void onCryptoObjectReady(FingerprintManager.CryptoObject cryptoObject) {
                }
            });
        }catch (Throwable ignore){}
    }

    private void notifyError(int errMsgId, CharSequence errString) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onError(errMsgId);
        }
    }

    private void notifyHelp(int helpMsgId, String helpString) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onHelp(helpMsgId);
        }
    }

    private void notifySuccess() {
        failCount = 0;
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSuccess();
        }
    }

    private void notifyResult(boolean success, String message) {
        if (success) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onAuthResult(true);
            }
        } else {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onAuthResult(false);
            }
        }
    }

    /**
     * Only successful authentication resets failCount, and both failures and help messages count
     * toward it. Failures one to five trigger a retry; from the sixth on, nothing is retried, and
     * the current request is not cancelled.
     */
    private void retryAuth(int helpMsgId, String helpString) {
        failCount++;
        if (failCount > 5) {
            return;
        }
        cancelAuth();
        if (handler != null) {
            // Removing the pending retry first keeps at most one retry queued when failures come
            // in quickly.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 300L);
        }
    }

    private void initCallbacks() {
        // cancelAuth sets the signal to null after cancelling, and a cancelled signal cannot be
        // reused, so a new one is created for the next request.
        if (cancelSignal == null)
            cancelSignal = new CancellationSignal();
        if (authCallback == null) {
            authCallback = new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    authState = AC_STANDBY;
                    notifyError(errMsgId, errString);
                }

                @Override
                public void onAuthenticationFailed() {
                    authState = AC_STANDBY;
                    notifyHelp(0, "onAuthenticationFailed");
                    retryAuth(-1, "onAuthenticationFailed");
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    authState = AC_STANDBY;
                    // An empty help message is ignored and triggers no retry, but the state has
                    // already returned to standby.
                    if (helpString == null || helpString.length() <= 0) {
                        return;
                    }
                    notifyHelp(helpMsgId, helpString.toString());
                    retryAuth(helpMsgId, helpString.toString());
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    authState = AC_STANDBY;
                    notifySuccess();
                }
            };
        }
    }

    /**
     * If the request is rejected with a SecurityException, it is attempted exactly once more. Any
     * other throwable, including a null manager after release, is caught by the outer block, which
     * returns the state to standby and reports false.
     */
    private void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        initCallbacks();

        authState = AC_AUTHING;
        SecurityException error;
        try {
            // A SecurityException on the first attempt gets one retry
            try {
                fingerprintManager.authenticate(cryptoObject, cancelSignal, 0,
                        authCallback, null);
                notifyResult(true, "");
                return;
            } catch (SecurityException e1) {
                try {
                    fingerprintManager.authenticate(cryptoObject, cancelSignal, 0,
                            authCallback, null);
                    notifyResult(true, "");
                    return;
                } catch (SecurityException e2) {
                    error = e2;
                }
            }
        } catch (Throwable e) {
            authState = AC_STANDBY;
            notifyResult(false, Log.getStackTraceString(e));
            return;
        }
        notifyResult(false, Log.getStackTraceString(error));
    }

    /**
     * The guard avoids a second cancel on the same signal. Setting the signal to null makes the
     * next authenticate build a new one.
     */
    public void cancelAuth() {
        if (cancelSignal != null && authState != AC_CANCELD) {
            authState = AC_CANCELD;
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    public boolean isAuthenticating() {
        return authState == AC_AUTHING;
    }

    public boolean isHardwareDetected() {
        try {
            return fingerprintManager.isHardwareDetected();
        } catch (Throwable ignore) {
        }
        return false;
    }

    public boolean hasEnrolledFingerprints() {
        try {
            return fingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable ignore) {
        }
        return false;
    }

    public boolean isSupported() {
        return hardwareSupported;
    }

    /**
     * Cancels first, so the system stops reporting, and then removes any queued retry before the
     * references are dropped. After release, startAuthentication only reports false because
     * cryptoHelper is null.
     */
    public void release() {
        cancelAuth();
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
            handler = null;
        }
        authCallback = null;
        callbackRef = null;
        cancelSignal = null;
        fingerprintManager = null;
        if (cryptoHelper != null) {
            cryptoHelper.release();
            cryptoHelper = null;
        }
    }

    public void setCallback(FingerprintCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Reports onAuthResult(false) without contacting the system when the crypto helper could not
     * be built or has been released.
     */
    public void startAuthentication() {
        if (cryptoHelper == null) {
            notifyResult(false, "");
            return;
        }
        authenticate(cryptoHelper.getCryptoObject());
    }
}
