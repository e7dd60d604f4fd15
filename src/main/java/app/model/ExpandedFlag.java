/*
 * Holds a mutable expanded flag; after construction it always equals the argument that was passed
 * in.
 */
package app.model;

public class ExpandedFlag {
    public boolean expanded;

    public ExpandedFlag(boolean flag) {
        this.expanded = false;
        this.expanded = flag;
    }

    public boolean getExpanded() {
        return this.expanded;
    }
}
