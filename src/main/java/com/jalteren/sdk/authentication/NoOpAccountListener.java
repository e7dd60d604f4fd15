package com.jalteren.sdk.authentication;

import com.jalteren.sdk.Error;

/**
 * Support class for creating Account
 */
public class NoOpAccountListener implements AuthenticationProvider.CreateListener {

    /**
     * Used by refreshToken to create a non-registered user. onCreateSucceeded has already applied
     * the token, so nothing is left to do here, and the provider is not kept.
     */
    public NoOpAccountListener(AuthenticationProvider provider) {
    }

    @Override
    public void onResult(Account data) {
        // nothing to see here;
    }

    @Override
    public void onError(Error error) {
        // nothing to see here;
    }
}
