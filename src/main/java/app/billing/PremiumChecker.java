package app.billing;

/**
 * Tells whether the user holds a paid subscription.
 */
public interface PremiumChecker {
    boolean isSubscribed();
}
