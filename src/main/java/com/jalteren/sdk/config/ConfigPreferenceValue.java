package com.jalteren.sdk.config;

import android.text.TextUtils;

import com.jalteren.sdk.utils.ValueConverter;

/**
 * Binds one option key to its section and to the preferences it is stored in.
 */
public class ConfigPreferenceValue {

    /**
     * A parsed value of the configuration option.
     */
    public static final class ParsedValue {

        public final String rawValue;

        public ParsedValue(String rawValue) {
            this.rawValue = rawValue;
        }

        /**
         * Gets the raw string value or a substitute of the default value if there is no such option.
         *
         * @param def The default value
         * @return Option value as a string.
         */
        public String orDefault(final String def) {
            // Both null and empty strings fall back to def.
            if (TextUtils.isEmpty(rawValue)) {
                return def;
            }

            return rawValue;
        }

        /**
         * Tries to parse the option as integer.
         *
         * @param def The default value.
         * @return Option value as integer.
         */
        public int asInt(final int def) {
            return ValueConverter.tryParseInt(rawValue, def);
        }

        /**
         * Tries to parse the option as long type.
         *
         * @param def The default value.
         * @return Option value as long.
         */
        public long asLong(final long def) {
            return ValueConverter.tryParseLong(rawValue, def);
        }

        /**
         * Tries to parse the option as float type.
         *
         * @param def The default value.
         * @return Option value as float.
         */
        public float asFloat(final float def) {
            return ValueConverter.tryParseFloat(this.rawValue, def);
        }

        /**
         * Tries to parse the option as boolean.
         *
         * @param def The default value.
         * @return Option value as boolean.
         */
        public boolean asBoolean(final boolean def) {
            // A null result from tryParseBoolean means def is returned.
            Boolean parsed = ValueConverter.tryParseBoolean(this.rawValue);
            return parsed != null ? parsed : def;
        }
    }

    public final SdkConfigSection section;
    public final SdkConfigPreferences preferences;
    public final String key;

    public ConfigPreferenceValue(SdkConfigSection section, SdkConfigPreferences preferences, String key) {

        this.section = section;
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * Keys are namespaced by section name. For example, section UserLocation with key
     * MinDistanceMeters gives UserLocation_MinDistanceMeters.
     */
    public String buildPreferenceKey() {
        return String.format("%s_%s", section.getSectionName(), key);
    }

    /**
     * Reads the value from the configuration section.
     *
     * @return Wrapped parsed config value.
     */
    public ParsedValue readValue() {
        return new ParsedValue(preferences.getValue(buildPreferenceKey()));
    }

    /**
     * Saves the value of the option.
     *
     * @param value The option value.
     */
    public void writeValue(String value) {
        // Stored under the same composed key that readValue looks up.
        preferences.putValue(buildPreferenceKey(), value);
    }
}
