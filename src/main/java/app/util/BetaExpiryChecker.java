package app.util;

/**
 * A beta build stops working once its expiry time has passed; a release build never expires.
 */
public final class BetaExpiryChecker {
    /**
     * Expiry time of a beta build, in milliseconds since the epoch.
     */
    public static final long BETA_EXPIRY_TIME = 0L;

    private BetaExpiryChecker() {
    }

    public static boolean isExpired() {
        return BuildTypes.isBeta() && System.currentTimeMillis() > BETA_EXPIRY_TIME;
    }
}
