package com.jalteren.sdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Text helpers of the SDK.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
