/*
 * Gson-mapped response that carries both a created account and its session token. Because it
 * implements AuthTokenProvider, AuthenticationProvider.onCreateSucceeded can pass it straight to
 * applyToken, which saves the token and notifies listeners.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.JsonRestEntityBase;

/**
 * Response with a created account and its session token.
 */
public class AccountTokenResponse extends JsonRestEntityBase<AccountTokenResponse.SessionResult> implements AuthTokenProvider {
    /**
     * Both getters dereference getResult(), so a response with no result throws
     * NullPointerException here.
     */
    public Account getAccount() {
        return getResult().account;
    }

    @Override
    public AuthToken getToken() {
        return getResult().session;
    }

    @Override
    public String toString() {
        return AccountTokenResponse.class.getSimpleName() +
                "{result=" + getResult() +
                '}';
    }

    /**
     * The result body, where the JSON key "user" fills account and "token" fills session.
     */
    public static class SessionResult {
        @SerializedName("user")
        public Account account;

        @SerializedName("token")
        public AuthToken session;

        @Override
        public String toString() {
            return "{" +
                    "account=" + account +
                    ", token=" + session +
                    '}';
        }
    }
}
