/*
 * Immutable holder for one int code, taken from the constructor's error argument.
 */
package app.model;

public class CodeHolder {
    public final int code;

    public CodeHolder(int error) {
        this.code = error;
    }

    public int getCode() {
        return this.code;
    }
}
