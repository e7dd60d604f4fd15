/*
 * Immutable holder for a single on/off flag, set when constructed.
 */
package app.places.edit;

public class Toggle {
    public final boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }
}
