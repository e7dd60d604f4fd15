/*
 * Accepts a boolean in its constructor but stores nothing, so instances hold no state.
 */
package app.model;

public class FlagOption {
    public FlagOption(boolean value) {
    }
}
