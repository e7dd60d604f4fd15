/*
 * Two save modes, SAVED and LEARNED, which both state holder classes use.
 */
package app.model;

public enum SaveMode {
    SAVED,
    LEARNED
}
