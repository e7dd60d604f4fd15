/*
 * Static setters that write the premium checker and the event bus into a MixpanelTracker's public
 * fields; eventBus must be set before the constructor registers on it.
 */
package app.analytics;

public final class MixpanelTrackerMembersInjector {
  public static void injectPremiumStatusProvider(
      app.analytics.MixpanelTracker instance,
      app.billing.PremiumChecker premiumStatusProvider) {
    instance.premiumStatusProvider = premiumStatusProvider;
  }

  public static void injectEventBus(
      app.analytics.MixpanelTracker instance,
      app.model.Listener eventBus) {
    instance.eventBus = eventBus;
  }
}
