/*
 * Holds a mutable selected flag; the constructor leaves it equal to its argument.
 */
package app.model;

public class SelectedFlag {
    public boolean selected;

    public SelectedFlag(boolean selected) {
        this.selected = false;
        this.selected = selected;
    }

    public boolean getSelected() {
        return this.selected;
    }
}
