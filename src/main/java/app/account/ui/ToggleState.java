/*
 * Mutable holder for one enabled flag, readable through the public field or through getEnabled.
 */
package app.account.ui;

public class ToggleState {

    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
