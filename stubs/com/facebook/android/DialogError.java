// Stand-in for the legacy Facebook Android SDK 3.x (com.facebook.android, removed in SDK 4 and
// not served): an error of the Facebook web dialog (e.g. the page failed to load).
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
