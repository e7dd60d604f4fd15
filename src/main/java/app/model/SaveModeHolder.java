/*
 * Holds a SaveMode that starts as SAVED. setState ignores null, so a null constructor argument
 * leaves SAVED in place.
 */
package app.model;

public class SaveModeHolder {
    public SaveMode state = SaveMode.SAVED;

    public SaveModeHolder(SaveMode state) {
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
