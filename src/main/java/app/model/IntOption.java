/*
 * Accepts an int in its constructor but keeps no field, so the value is dropped.
 */
package app.model;

public class IntOption {
    public IntOption(int value) {
    }
}
