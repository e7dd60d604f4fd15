/*
 * Assigns the given event bus to the eventBus field of an AppDialogFragment instance.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.AppDialogFragment;

import app.model.Listener;

public final class AppDialogInjector {

  public static void injectEventBus(AppDialogFragment instance, Listener eventBus) {
    instance.eventBus = eventBus;
  }
}
