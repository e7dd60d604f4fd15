package com.jalteren.android.app.permissions;

import androidx.annotation.Keep;

/**
 * Thrown when the permissions were revoked externally from the app and state cannot be restored
 */
@Keep
public class PermissionsRevokedException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message is fixed.
     */
    public PermissionsRevokedException(){
        super("Permissions were manually revoked by the user. Cannot restore state.");
    }
}
