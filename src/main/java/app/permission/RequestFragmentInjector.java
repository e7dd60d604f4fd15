/*
 * Sets the Listener in the public field that RequestFragment marks with @Inject.
 */
package app.permission;

import app.model.Listener;

public final class RequestFragmentInjector {
  public static void injectDispatcher(PermissionHelper.RequestFragment instance,
      Listener dispatcher) {
    instance.dispatcher = dispatcher;
  }
}
