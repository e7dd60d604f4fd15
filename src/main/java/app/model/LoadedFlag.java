/*
 * Immutable holder for a single boolean loaded value, set at construction.
 */
package app.model;

public class LoadedFlag {
    public final boolean loaded;

    public LoadedFlag(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean getLoaded() {
        return this.loaded;
    }
}
