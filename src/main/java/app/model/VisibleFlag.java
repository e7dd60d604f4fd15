/*
 * Immutable holder for a single boolean visible value, set at construction.
 */
package app.model;

public class VisibleFlag {
    public final boolean visible;

    public VisibleFlag(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }
}
