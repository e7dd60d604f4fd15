package com.jalteren.sdk;

/**
 * Runs on the main thread after the SDK signed the user out because the token could not be
 * refreshed: tells every authentication listener that the user has to sign in again.
 */
public final class SignOutRunnable implements Runnable {

    @Override
    public void run() {
        JalterenCore.authenticated.set(false);
        for (JalterenCore.AuthenticationListener listener : JalterenCore.authListeners) {
            listener.onReauthenticationRequired();
        }
    }
}
