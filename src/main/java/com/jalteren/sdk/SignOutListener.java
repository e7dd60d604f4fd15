/*
 * Finishes a sign-out request: success and failure alike clear the pending sign-out request and,
 * only while the core is still initialized, post a SignOutRunnable to the main handler.
 */
package com.jalteren.sdk;

public final class SignOutListener implements UserManager.UserSignOutListener {

    @Override
    public void onResult(Boolean result) {
        JalterenCore.signOutRequest = null;
        if (JalterenCore.initialized.get()) {
            JalterenCore.mainHandler.post(new SignOutRunnable());
        }
    }

    @Override
    public void onError(Error error) {
        JalterenCore.signOutRequest = null;
        if (JalterenCore.initialized.get()) {
            JalterenCore.mainHandler.post(new SignOutRunnable());
        }
    }
}
