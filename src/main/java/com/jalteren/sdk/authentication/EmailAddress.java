package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

/** Wrapper class for an email address, so it can be serialized to the JSON request payload */
public class EmailAddress
{
    /** The email address */
    @SerializedName("email")
    public String email;

    /**
     * Constructor that performs initialization
     * @param email The email address string
     */
    public EmailAddress(String email)
    {
        this.email = email;
    }

    /** Gets the email address */
    public String getEmail() {
        return email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailAddress that = (EmailAddress) o;

        // Null-safe equality: two null emails are equal, and a null never equals a non-null.
        return !(email != null ? !email.equals(that.email) : that.email != null);
    }

    @Override
    public int hashCode() {
        // A null email hashes to 0, consistent with equals treating two nulls as equal.
        return email != null ? email.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        // The address itself is included, wrapped in parentheses.
        return EmailAddress.class.getSimpleName() +
                " = {email='(" + email + ")'}";
    }
}
