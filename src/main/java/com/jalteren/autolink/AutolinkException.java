package com.jalteren.autolink;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalteren.sdk.JalterenException;

/**
 * Auto-link exception
 */
public class AutolinkException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Network and Server come only from fromSdkError. Every other path uses SDK.
     */
    public static enum ErrorType {Network, SDK, Server}

    /**
     * fromErrorCode builds a message only for this code and the two below.
     */
    public static final int ERROR_CODE_REQUIRED_PARAMETER_MISSING = -100;
    private static final String ERROR_MESSAGE_REQUIRED_PARAMETER_MISSING = "Required parameter missing: %s";

    public static final int ERROR_CODE_INVALID_PARAMETER_VALUE = -200;
    private static final String ERROR_MESSAGE_INVALID_PARAMETER_VALUE = "Invalid parameter value: %s";

    public static final int ERROR_CODE_PARAMETER_OUT_OF_RANGE = -201;
    private static final String ERROR_MESSAGE_PARAMETER_OUT_OF_RANGE = "Parameter value is out of range: %s";

    /**
     * Used by the message-only constructor and by fromSdkError for non-server errors.
     */
    public static final int ERROR_CODE_GENERIC_ERROR = -1; // unspecified error

    private final int errorCode;
    private final ErrorType errorType;

    /**
     * Auto-link exception
     *
     * @param errorMessage the error message
     */
    public AutolinkException(String errorMessage) {
        // A bare message gets code -1 and type SDK.
        this(AutolinkException.ERROR_CODE_GENERIC_ERROR, errorMessage);
    }

    /***
     * Auto-link exception
     *
     * @param errorCode    the error code (parameter missing etc.)
     * @param errorMessage the error message
     */
    public AutolinkException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, ErrorType.SDK);
    }

    /***
     * Auto-link exception
     *
     * @param errorCode    the error code (parameter missing etc.)
     * @param errorMessage the error message
     * @param errorType    the error type (SDK, Server, Network)
     */
    public AutolinkException(int errorCode, String errorMessage, ErrorType errorType) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    /**
     * Auto-link exception
     *
     * @param ex the jalteren exception to translate
     */
    public AutolinkException(JalterenException ex) {
        // Keeps the SDK exception's code and message, but the type is always SDK here.
        this(ex.getErrorCode(), ex.getMessage(), ErrorType.SDK);
    }

    /**
     * Gets the error code.
     *
     * @return the error code.
     */
    public final int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Gets the error type.
     *
     * @return the error type
     */
    public final ErrorType getErrorType() {
        return this.errorType;
    }

    /**
     * Creates an instance of AutolinkException from an error code.
     *
     * @param errorCode the error code.
     * @return the auto-link exception.
     */
    public static AutolinkException fromErrorCode(int errorCode, Object... args) {
        // Any other code leaves the message null. Each template has one %s, so fromErrorCode(-100,
        // "uid") gives "Required parameter missing: uid". Extra args are ignored, and no args
        // throws MissingFormatArgumentException.
        String message = null;

        switch (errorCode) {
            case AutolinkException.ERROR_CODE_REQUIRED_PARAMETER_MISSING:
                message = String.format(AutolinkException.ERROR_MESSAGE_REQUIRED_PARAMETER_MISSING, args);
                break;

            case ERROR_CODE_INVALID_PARAMETER_VALUE:
                message = String.format(AutolinkException.ERROR_MESSAGE_INVALID_PARAMETER_VALUE, args);
                break;

            case ERROR_CODE_PARAMETER_OUT_OF_RANGE:
                message = String.format(AutolinkException.ERROR_MESSAGE_PARAMETER_OUT_OF_RANGE, args);
                break;
        }

        return new AutolinkException(errorCode, message);
    }

    /**
     * Creates an instance of the AutolinkException from an SDK error.
     *
     * @param error the SDK error.
     * @return the auto-link exception.
     */
    public static final AutolinkException fromSdkError(com.jalteren.sdk.Error error) {
        String message = error.getErrorMessage();
        int errorCode = AutolinkException.ERROR_CODE_GENERIC_ERROR;
        ErrorType errorType = ErrorType.SDK;

        // Only server errors keep their error id. Network and other SDK errors report -1.
        if (error.getErrorType() == com.jalteren.sdk.Error.Type.SERVER_ERROR) {
            errorCode = error.getErrorId();
        }

        switch (error.getErrorType()) {
            case NETWORK_ERROR:
                errorType = ErrorType.Network;
                break;

            case SERVER_ERROR:
                errorType = ErrorType.Server;
                break;

            default:
                errorType = ErrorType.SDK;
                break;
        }

        return new AutolinkException(errorCode, message, errorType);
    }

    /**
     * Converts the auto-link exception to a JSON string
     *
     * @return the JSON string object
     */
    public final String toJson() {
        // Gson writes the fields errorCode, errorMessage and errorType, with the enum written by
        // name. An example is {"errorCode":-1,"errorMessage":"Context is
        // null.","errorType":"SDK"}. A null message is omitted by Gson's default settings.
        AutolinkExceptionInfo errorInfo = new AutolinkExceptionInfo()
                .setErrorCode(this.getErrorCode())
                .setMessage(this.getMessage())
                .setErrorType(this.getErrorType());

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        return gson.toJson(errorInfo, AutolinkExceptionInfo.class);
    }

    /**
     * API error class (used for plain-old-java JSON object generation)
     */
    public class AutolinkExceptionInfo {
        /**
         * The setters are package-private, so instances are only filled in inside this package, as
         * toJson does.
         */
        private int errorCode;
        private String errorMessage;
        private AutolinkException.ErrorType errorType;

        final AutolinkExceptionInfo setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public final int getErrorCode() {
            return this.errorCode;
        }

        final AutolinkExceptionInfo setMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public final String getMessage() {
            return this.errorMessage;
        }

        final AutolinkExceptionInfo setErrorType(AutolinkException.ErrorType errorType) {
            this.errorType = errorType;
            return this;
        }

        public final AutolinkException.ErrorType getErrorType() {
            return this.errorType;
        }
    }
}
