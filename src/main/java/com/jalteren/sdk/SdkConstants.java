package com.jalteren.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants shared across the SDK.
 */
public final class SdkConstants {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    /** Charset used for every text encoded by the SDK. */
    public static final Charset CHARSET = UTF_8;

    private SdkConstants() {
    }
}
