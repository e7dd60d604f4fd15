package com.jalteren.sdk.authentication;

import com.jalteren.sdk.JalterenException;

/**
 * Thrown for invalid sign-in, account and server-path arguments. Codes 2000 to 2012.
 */
public class AuthenticationException extends JalterenException {

    public static final long serialVersionUID = 1L;

    public static final int REGISTRATION_SERVER_NOT_SET = 2010;
    public static final int AUTHENTICATION_SERVER_NOT_SET = 2011;
    public static final int REGION_NOT_SUPPORTED = 2012;

    static {
        messages.put(2000, "Invalid email address.");
        messages.put(2001, "Email address is required.");
        messages.put(2002, "Password is required.");
        messages.put(2003, "New password is required.");
        messages.put(2006, "Account id is required.");
        messages.put(2007, "Access token is required.");
        messages.put(2008, "Provider is required.");
        messages.put(2009, "Profile name is required.");
        messages.put(REGISTRATION_SERVER_NOT_SET, "Registration server is not set.");
        messages.put(AUTHENTICATION_SERVER_NOT_SET, "Authentication server is not set.");
        messages.put(REGION_NOT_SUPPORTED, "Region is not supported.");
    }

    public AuthenticationException(int errorCode) {
        super(errorCode);
    }

    public AuthenticationException(String message, int errorCode) {
        super(message, errorCode);
    }
}
