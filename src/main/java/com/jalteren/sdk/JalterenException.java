/*
 * Runtime exceptions that carry an integer error code. The default message is looked up in a
 * static code-to-text table, which subclasses can extend from their own static initializers.
 * Factory methods build the common cases, and as() copies the code and message into a subclass
 * through that subclass's (String, int) constructor.
 */
package com.jalteren.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;

import java.lang.reflect.Constructor;
import java.util.Locale;

/**
 * Base class for all JALTEREN exceptions.
 * Contains error code and string representation of this value.
 */
public class JalterenException extends RuntimeException {
    public static final SparseArray<String> messages;
    public static final long serialVersionUID = 1L;
    public final int errorCode;

    static {
        messages = new SparseArray<>();
        messages.put(1000, "SDK is not initialized.");
        messages.put(1002, "Callback / listener parameter is required.");
        messages.put(1001, "Options parameter is required.");
        messages.put(1003, "Parameter is null or empty.");
        messages.put(1004, "Invalid geopoint value.");
        messages.put(1005, "This API is not currently supported.");
        messages.put(1006, "Received invalid response.");
        messages.put(12000, "RequestExecutor is not initialised!");
    }

    /**
     * Initializes new instance of {@link JalterenException}
     *
     * @param errorCode Error code associated exception.
     */
    public JalterenException(int errorCode) {
        super(getErrorMessage(errorCode));
        this.errorCode = errorCode;
    }

    public static String getErrorMessage(int errorCode) {
        String message = messages.get(errorCode, null);
        // A code that was never registered yields null here, and TextUtils.isEmpty treats an empty
        // registered text the same way; for example, code 5 gives "Unknown error code: 5."
        if (TextUtils.isEmpty(message)) {
            return String.format(Locale.getDefault(), "Unknown error code: %d.", errorCode);
        }
        return message;
    }

    public static JalterenException getCallbackRequiredException() {
        return new JalterenException(1002);
    }

    public static JalterenException getOptionsRequiredException() {
        return new JalterenException(1001);
    }

    public static JalterenException getParameterNullException(final String parameterName) {
        // The anonymous subclass appends the parameter name after the table message; for example,
        // the name "id" gives "Parameter is null or empty. Parameter: 'id'."
        return new JalterenException(1003) {
            @Override
            public String getMessage() {
                return String.format("%s Parameter: '%s'.", super.getMessage(), parameterName);
            }
        };
    }

    public static VolleyError getVolleyError(int errorCode) {
        return new VolleyError(getErrorMessage(errorCode));
    }

    /**
     * Initializes new instance of {@link JalterenException}
     *
     * @param message Custom exception message.
     * @param errorCode Error code associated exception.
     */
    public JalterenException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public final <T extends JalterenException> T as(Class<T> type) {
        try {
            // The target type must declare a (String, int) constructor, and setAccessible lets a
            // private one be used. Any reflection failure, including a missing constructor, is
            // swallowed and the method returns null.
            Constructor<T> constructor = type.getDeclaredConstructor(String.class, int.class);
            constructor.setAccessible(true);
            // getMessage() is used rather than the table text, so an overridden message, such as
            // the one from getParameterNullException, carries over into the new instance.
            return constructor.newInstance(getMessage(), getErrorCode());
        } catch (Exception ignored) {
        }
        return null;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
