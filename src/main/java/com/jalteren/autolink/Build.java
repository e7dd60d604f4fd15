package com.jalteren.autolink;

/**
 * Build version.
 */
final class Build {
    /**
     * Build Major/Minor Version.
     */
    final static String Version = "1.0";

    /**
     * Source Code Revision.
     */
    final static String Revision = "0.0";
}
