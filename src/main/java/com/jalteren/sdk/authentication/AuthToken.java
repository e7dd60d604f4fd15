package com.jalteren.sdk.authentication;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Jalteren Access Token that is returned by the authentication api. This deserializes from json into
 * this object.
 */
public class AuthToken
{
    /**
     * Refresh Token that gets passed back to the service to extend the validity of the token.
     */
    @SerializedName("refreshToken")
    public String refreshToken;

    /**
     * The Access Token.
     */
    @SerializedName("accessToken")
    public JalterenAccessToken accessToken;

    /**
     * User ID.
     */
    @SerializedName("userId")
    public String userId;

    /**
     * Device ID.
     */
    @SerializedName("deviceId")
    public String deviceId;

    /**
     * Default Constructor.
     */
    public AuthToken()
    {
    }

    /**
     * AuthToken Constructor.
     * @param refreshToken Refresh Token that gets passed back to the service to extend the validity of the
     *                     Auth Token.
     * @param accessToken The Access Token.
     * @param userId User ID string property.
     * @param deviceId Device ID string property.
     */
    public AuthToken(String refreshToken, JalterenAccessToken accessToken, String userId, String deviceId)
    {
        // No validation; any argument may be null, and isAuthenticated() then reports false if the
        // access token is missing.
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    /**
     * Returns the Access Token.
     * @return The Access Token.
     */
    public JalterenAccessToken getAccessToken()
    {
        // May be null when the JSON had no accessToken object.
        return accessToken;
    }

    /**
     * Returns Device ID.
     * @return Device ID.
     */
    public String getDeviceId()
    {
        return deviceId;
    }

    /**
     * Returns Refresh Token that gets passed back to the service to extend the validity of the
     * Auth Token.
     * @return Refresh Token Id.
     */
    public String getRefreshToken()
    {
        return refreshToken;
    }

    /**
     * Returns User ID.
     * @return User ID.
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * Returns true if this token represents an authenticated user.
     * @return true if this token represents an authenticated user.
     */
    public boolean isAuthenticated()
    {
        // A missing access token and a null or empty token string both count as unauthenticated;
        // the refresh token is not considered.
        return accessToken != null && !TextUtils.isEmpty(accessToken.getToken());
    }

    /**
     * toString()
     * @return string representation of the object
     */
    @Override
    public String toString() {
        // getClass() is used so that subclasses such as LoginResponse print their own name.
        return this.getClass().getSimpleName() +
                " = {refreshToken='" + refreshToken + "\'" +
                ", accessToken=" + accessToken +
                ", userId='" + userId + "\'" +
                ", deviceId='" + deviceId + "\'}";
    }

}
