package com.jalteren.sdk.authentication;

import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Invocation result for a login or registration attempt.
 */
public class LoginResult extends JsonRestEntityBase<LoginResponse> implements AuthTokenProvider
{
    /**
     * Gets the user account that corresponds to the login that succeeded.
     * @return The logged in users account.
     */
    public Account getAccount()
    {
        // Throws if getResult() returns null, so only use this after a successful login.
        return getResult().getUser();
    }

    /**
     * Gets the Token newly minted token for the authenticated session.
     * @return The newly minted token.
     */
    @Override
    public AuthToken getToken()
    {
        // LoginResponse extends AuthToken, so the result serves as the token directly.
        return getResult();
    }

    /**
     * toString()
     * @return string representation of the object
     */
    @Override
    public String toString() {
        return LoginResult.class.getSimpleName() +
                " = {token=" + getToken() +
                ", account=" + (getResult() == null ? null : getAccount()) + "}";
    }
}
