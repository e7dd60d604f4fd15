/*
 * Wraps one ErrorType as the payload posted when a callback error action runs.
 */
package app.error;

public class ErrorTypeHolder {
    public ErrorType errorType;

    public ErrorTypeHolder(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
