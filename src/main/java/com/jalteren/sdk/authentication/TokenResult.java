package com.jalteren.sdk.authentication;

import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Authentication Token Result. Extends JsonRestEntityBase and gets deserialized from JSON. This is the
 * JSON entity returned from the service.
 */
public class TokenResult extends JsonRestEntityBase<AuthToken> implements AuthTokenProvider
{
    @Override
    public AuthToken getToken()
    {
        // Returns the deserialized result unchanged; that result is the AuthToken itself.
        return getResult();
    }

    /**
     * toString()
     * @return string representation of the object
     */
    @Override
    public String toString() {
        // The token is printed through AuthToken.toString().
        return TokenResult.class.getSimpleName() +
                " = {token=" + getResult() + "}";
    }
}
