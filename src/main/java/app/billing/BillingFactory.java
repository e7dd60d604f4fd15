package app.billing;

import android.content.Context;

import app.model.Listener;

/**
 * Builds the app's PremiumChecker. No store billing service is available to this build, so the
 * checker it returns always answers not subscribed.
 */
public final class BillingFactory {
    private BillingFactory() {
    }

    public static PremiumChecker create(Context context, Listener core) {
        final PremiumChecker checker = new PremiumChecker() {
            @Override
            public boolean isSubscribed() {
                return false;
            }
        };
        // the billing state is known at once: not subscribed
        core.post(new RefreshRequest());
        return checker;
    }
}
