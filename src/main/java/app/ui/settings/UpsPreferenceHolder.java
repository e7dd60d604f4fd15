/*
 * Defines an empty class that holds no state and has no behaviour.
 */
package app.ui.settings;

public class UpsPreferenceHolder {
}
