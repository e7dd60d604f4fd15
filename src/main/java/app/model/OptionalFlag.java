/*
 * Immutable boolean holder whose no-argument constructor defaults the flag to false.
 */
package app.model;

public class OptionalFlag {
    public final boolean flag;

    public OptionalFlag() {
        this(false);
    }

    public OptionalFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
