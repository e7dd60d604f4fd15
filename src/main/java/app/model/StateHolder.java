/*
 * Behaves the same as SaveModeHolder: the state defaults to SAVED, and null updates, including one
 * from the constructor, are ignored.
 */
package app.model;

public class StateHolder {
    public SaveMode state = SaveMode.SAVED;

    public StateHolder(SaveMode state) {
        setState(state);
    }

    public SaveMode getState() {
        return this.state;
    }

    public void setState(SaveMode mode) {
        if (mode == null) {
            return;
        }
        this.state = mode;
    }
}
