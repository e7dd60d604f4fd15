// Stand-in for the legacy Facebook Android SDK 3.x (com.facebook.android, removed in SDK 4 and
// not served): an error reported by the Facebook server.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
