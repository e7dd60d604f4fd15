/*
 * Gson-mapped access token whose expiry is kept as a string. The Date constructor formats it in
 * UTC through JalterenDateUtils, and getExpiryDate parses it back on each call.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Date;

public class JalterenAccessToken {

    @SerializedName("token")
    public String token;

    @SerializedName("expiry")
    public String expiry;

    /**
     * No-argument constructor used by Gson; it leaves both fields null.
     */
    public JalterenAccessToken() {
    }

    public JalterenAccessToken(String token, Date expiryDate) {
        this.token = token;
        this.expiry = JalterenDateUtils.getStringFromDateUtc(expiryDate);
    }

    /**
     * Any exception while parsing yields null, which AuthenticationProvider.getAccessToken treats
     * as expired.
     */
    public Date getExpiryDate() {
        try {
            return JalterenDateUtils.getDateFromString(expiry);
        } catch (Exception e) {
            return null;
        }
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return JalterenAccessToken.class.getSimpleName() + "= {" +
                "token='" + token + '\'' +
                ", expiry='" + expiry + '\'' +
                '}';
    }
}
