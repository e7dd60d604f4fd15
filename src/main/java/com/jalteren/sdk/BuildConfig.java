package com.jalteren.sdk;

/**
 * The SDK's build constants (the Android build generates this class; this build has no debug flavour).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
