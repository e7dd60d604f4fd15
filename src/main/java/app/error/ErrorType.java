/*
 * Error kinds the snackbar factory maps to a message and an action.
 */
package app.error;

public enum ErrorType {
    NETWORK_ERROR, LBS_OFF, NETWORK_OFF, SERVER_ERROR
}
