package com.jalteren.sdk;

import java.nio.charset.Charset;

/**
 * Constants shared across the SDK.
 */
public final class SdkConstants {
    public static final String UTF_8_CHARSET_NAME = "UTF-8";
    public static final Charset UTF_8 = Charset.forName(UTF_8_CHARSET_NAME);
    /** Charset used for every text encoded by the SDK. */
    public static final Charset CHARSET = UTF_8;

    private SdkConstants() {
    }
}
