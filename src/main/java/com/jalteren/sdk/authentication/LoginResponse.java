package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * The login JSON carries the token fields and the user in one object.
 */
public class LoginResponse extends AuthToken
{
    @SerializedName("user")
    public Account user;

    public Account getUser() {
        return user;
    }
}
