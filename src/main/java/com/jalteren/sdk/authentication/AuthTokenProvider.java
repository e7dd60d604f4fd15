package com.jalteren.sdk.authentication;

/**
 * Defines a method to access the token from an Authentication Token.
 */
public interface AuthTokenProvider
{
    /**
     * Gets the Token.
     * @return The Token.
     */
    AuthToken getToken();
}
