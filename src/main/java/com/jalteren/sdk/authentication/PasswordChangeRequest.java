package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON entity to send to the service to change a user's password.
 */
public class PasswordChangeRequest
{
    /**
     * The account's current password.
     */
    @SerializedName("oldPassword")
    public String oldPassword;

    /**
     * The account's new password.
     */
    @SerializedName("newPassword")
    public String newPassword;

    /**
     * Constructor that initializes the password-change request object
     */
    public PasswordChangeRequest(String oldPassword, String newPassword)
    {
        // Values are stored as given; no null or empty check is made here.
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Overrides the default toString() implementation to return a string that hides both passwords
     * @return a safe string
     */
    @Override
    public String toString() {
        // Both values are replaced by a fixed marker, so logging this request never prints either
        // password.
        return PasswordChangeRequest.class.getSimpleName() +
                " = {oldPassword='(secure)', newPassword='(secure)'}";
    }
}
