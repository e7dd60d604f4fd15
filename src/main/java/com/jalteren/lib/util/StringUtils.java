package com.jalteren.lib.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Cleans a comma separated line: parts that are empty or the text "null" are dropped and the
     * rest are trimmed and joined with ", ". Example: "1 Main St, null, WA, " gives "1 Main St, WA".
     */
    public static String beautifyString(String line) {
        if (line == null) {
            return "";
        }
        List<String> parts = new ArrayList<String>();
        for (String part : line.split(",")) {
            String trimmed = part.trim();
            if (trimmed.length() > 0 && !"null".equalsIgnoreCase(trimmed)) {
                parts.add(trimmed);
            }
        }
        return TextUtils.join(", ", parts);
    }
}
