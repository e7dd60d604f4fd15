package com.jalteren.lib.util;

import com.jalteren.lib.debug.JalterenDebug;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                JalterenDebug.LogE("Unable to close stream: " + e.getMessage());
            }
        }
    }
}
