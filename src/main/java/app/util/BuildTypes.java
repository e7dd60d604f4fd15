package app.util;

/**
 * Build-type constants of the app.
 */
public final class BuildTypes {
    /**
     * True only for beta builds handed to testers; this build is a release build.
     */
    public static final boolean BETA = false;

    private BuildTypes() {
    }

    public static boolean isBeta() {
        return BETA;
    }
}
