/*
 * Immutable holder for a single boolean enabled value, fixed when the object is constructed.
 */
package app.model;

public class EnabledFlag {
    public final boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
