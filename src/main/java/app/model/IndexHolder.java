/*
 * Immutable holder for an int index, with a final getter that subclasses cannot override.
 */
package app.model;

public class IndexHolder {
    public final int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }
}
