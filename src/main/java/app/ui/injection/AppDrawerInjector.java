/*
 * Static setters that place an event bus and three lazily resolved dependencies into the matching
 * public fields of an AppDrawerFragment. The fragment can then obtain the login manager, user
 * manager and feedback helper when it first asks the Lazy wrapper for them.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.AppDrawerFragment;
import com.jalteren.sdk.UserManager;

import app.model.Listener;
import app.util.FacebookLoginManager;
import app.util.FeedbackHelper;

/**
 * Each method only sets one field. The three provider fields take dagger.Lazy values, not the instances
 * themselves.
 */
public final class AppDrawerInjector {

  public static void injectEventBus(AppDrawerFragment instance, Listener eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectLoginStateProvider(AppDrawerFragment instance,
      dagger.Lazy<FacebookLoginManager> loginStateProvider) {
    instance.loginStateProvider = loginStateProvider;
  }

  public static void injectUserManagerProvider(AppDrawerFragment instance,
      dagger.Lazy<UserManager> userManagerProvider) {
    instance.userManagerProvider = userManagerProvider;
  }

  public static void injectRatingPromptProvider(AppDrawerFragment instance,
      dagger.Lazy<FeedbackHelper> ratingPromptProvider) {
    instance.ratingPromptProvider = ratingPromptProvider;
  }
}
