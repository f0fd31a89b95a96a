/*
 * Receives login outcomes; only the result is required, while start, cancel and skip hooks default
 * to doing nothing.
 */
package com.tencent.gallerymanager.ui.main.account;

public abstract class LoginCallback {
    public abstract void onLoginResult(boolean success);

    public void onLoginStarted() {
    }

    public void onLoginCancelled() {
    }

    public void onLoginSkipped() {
    }
}
