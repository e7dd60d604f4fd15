/*
 * Holds the outcome of one permission request: its request code and three lists that split the
 * permissions into granted, needing a rationale, and denied.
 */
package app.permission;

import java.util.List;

public class PermissionResult {

    public final int requestCode;
    public List<String> granted;
    public List<String> rationaleNeeded;
    public List<String> denied;

    public PermissionResult(int requestCode,
                            List<String> granted,
                            List<String> needRationale,
                            List<String> deny) {
        this.requestCode = requestCode;
        this.granted = granted;
        this.rationaleNeeded = needRationale;
        this.denied = deny;
    }

    public List<String> getDenied() {
        return denied;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Requires at least one grant, so an empty request is never reported as all granted.
     */
    public boolean isAllGranted() {
        return rationaleNeeded.isEmpty() && denied.isEmpty() && !granted.isEmpty();
    }
}
