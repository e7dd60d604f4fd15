/*
 * Immutable holder for a single boolean active value, set once at construction.
 */
package app.model;

public class ActiveFlag {
    public final boolean active;

    public ActiveFlag(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return this.active;
    }
}
