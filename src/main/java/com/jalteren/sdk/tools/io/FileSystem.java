package com.jalteren.sdk.tools.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * File and stream helpers of the SDK.
 */
public final class FileSystem {

    private FileSystem() {
    }

    /** Closes the stream, ignoring null and any error while closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
