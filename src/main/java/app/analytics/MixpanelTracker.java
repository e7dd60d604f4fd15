/*
 * Sends analytics to Mixpanel once initialize has created the client from the manifest key; before
 * that, every tracking method returns early. A profile of super properties is registered only when
 * the SDK core is initialized, so each tracking path retries it while profileSent is false. Screen
 * tracking starts Mixpanel's timer under a screen's exit event name on entry and tracks that exit
 * event on leaving, so the event carries the time spent. Bus subscriptions resend the profile on
 * sign-in and route settings changes, and on sign-out clear the flag and reset the client.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import app.billing.PremiumChecker;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.model.RouteSettings;

import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.android.app.analytics.events.ScreenAnalyticsEvent;
import com.jalteren.sdk.JalterenCore;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelTracker implements AnalyticsTracker {
  public static final Logger LOG = LoggerFactory.getLogger(MixpanelTracker.class);

  public MixpanelAPI mixpanel;

  /**
   * Set once the super properties are registered; reset to false on sign-out so the next tracking
   * call sends them again.
   */
  public boolean profileSent;

  /**
   * Screen whose exit event is being timed, or null when no screen is being timed.
   */
  public AnalyticsScreen currentScreen;

  @Inject public PremiumChecker premiumStatusProvider;
  @Inject public Listener eventBus;

  /**
   * Injection must come before eventBus.register, which would otherwise be called on a null field.
   */
  public MixpanelTracker() {
    AppComponentHolder.INSTANCE.main().inject(this);
    eventBus.register(this);
  }

  @Override
  public void initialize(Context context) {
    // Only the first call creates the client; later calls are ignored, even with a different
    // context. The application context is used so the client does not hold on to an activity.
    if (mixpanel == null) {
      context = context.getApplicationContext();
      mixpanel = MixpanelAPI.getInstance(context, readApiKey(context));
      // Registers properties right away only if the SDK core is already initialized; otherwise
      // later tracking calls retry.
      sendProfile();
    }
  }

  @Override
  public void onActivity(Activity activity) {
    if (mixpanel == null) {
      return;
    }
    if (!this.profileSent) {
      sendProfile();
    }
  }

  @Override
  public void track(AnalyticsEvent event) {
    if (mixpanel == null) {
      return;
    }
    // The profile is retried here because sendProfile does nothing until JalterenCore is initialized.
    if (!this.profileSent) {
      sendProfile();
    }

    // The profile retry runs before this check, so even a disabled event can trigger it; an event
    // is sent only if it is both enabled and flagged.
    if (!event.isEnabled()) {
      return;
    }

    final String eventName = event.getEvent();

    if (event.isFlagSet()) {
      mixpanel.track(eventName, event.toJson());
    }
  }

  @Override
  public void trackScreen(final AnalyticsScreen screen) {
    if (mixpanel == null) {
      return;
    }
    if (!this.profileSent) {
      sendProfile();
    }

    // Reporting the current screen again does nothing, so its timer is not restarted.
    if (screen == this.currentScreen) {
      return;
    }

    // Example: MAP then SEARCH tracks MAP's exit event, timed from MAP's entry, and then starts
    // timing SEARCH's exit event.
    if (this.currentScreen != null) {
      final ScreenAnalyticsEvent e = ScreenAnalyticsEvent.forExit(this.currentScreen);
      mixpanel.track(e.getEvent(), e.toJson());
      this.currentScreen = null;
    }

    // Passing null ends the current screen without starting a new timer.
    if (screen != null) {
      final ScreenAnalyticsEvent e = ScreenAnalyticsEvent.forExit(screen);
      mixpanel.timeEvent(e.getEvent());
      this.currentScreen = screen;
    }
  }

  /**
   * Reads the key from the application's manifest meta-data. Returns null if the package lookup
   * fails, if there is no meta-data bundle (the NullPointerException path), or if the key is
   * absent.
   */
  public final String readApiKey(Context context) {
    String apiKey = null;
    try {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      Bundle bundle = applicationInfo.metaData;
      apiKey = bundle.getString("com.mixpanel.ApiKey");
    } catch (PackageManager.NameNotFoundException e) {
      LOG.warn("PackageManager issue", e);
    } catch (NullPointerException e) {
      LOG.error("Context issue", e);
    }
    return apiKey;
  }

  /**
   * Synchronized so concurrent callers cannot register properties or set profileSent at the same
   * time.
   */
  public final synchronized void sendProfile() {
    if (JalterenCore.isInitialized() && mixpanel != null) {
      // Send Properties
      String accountId = JalterenCore.getAuthenticator().getUserId();
      String supportId = JalterenCore.getSupportId();
      String premiumStatus = String.valueOf(premiumStatusProvider.isSubscribed());

      // With no user id, identify is skipped but the super properties are still registered.
      if (accountId != null) {
        mixpanel.identify(accountId);
      }

      final JSONObject profile = new JSONObject();
      try {
        profile.put("SupportID", supportId);
        profile.put("PushToken", "PushToken");
        profile.put("PremiumStatus", premiumStatus);
        profile.put("InAppPurchase", "InAppPurchase");

        mixpanel.registerSuperProperties(profile);
        // profileSent turns true only after registration succeeds; a JSONException leaves it
        // false, so the next call tries again.
        profileSent = true;
      } catch (JSONException e) {
        LOG.error("Json issue", e);
      }
    }
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    if (eventBus != null) {
      eventBus.unregister(this);
    }
  }

  @Override
  public void flush() {
    if (mixpanel != null) {
      mixpanel.flush();
    }
  }

  /**
   * Sign-in resends the profile unconditionally, so the new user id is identified even if a
   * profile was already sent.
   */
  @Subscribe public void onAccountSignInEvent(AccountSignInEvent accountSignInEvent) {
    if (mixpanel == null) {
      return;
    }

    sendProfile();
  }

  @Subscribe public void onAccountSignOutEvent(SignOutEvent accountSignOutEvent) {
    if (mixpanel == null) {
      return;
    }

    // Clearing the flag before reset makes the next tracking call register the properties again on
    // the cleared client.
    profileSent = false;
    mixpanel.reset();
  }

  /**
   * A route settings event triggers the profile send only if no profile has been sent yet.
   */
  @Subscribe public void onProfilePropertyEvent(RouteSettings profilePropertyEvent) {
    if (mixpanel == null) {
      return;
    }

    if (!this.profileSent) {
      sendProfile();
    }
  }
}
