/*
 * Immutable event carrying one user count, readable as field or getter.
 */
package app.usercount;

public class UserCountResult {

    public final int count;

    public UserCountResult(int value) {
        this.count = value;
    }

    public final int getCount() {
        return count;
    }
}
