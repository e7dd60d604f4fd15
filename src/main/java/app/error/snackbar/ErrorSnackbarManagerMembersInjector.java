/*
 * Assigns the event bus that ErrorSnackbarManager's constructor registers with and later posts
 * events to.
 */
package app.error.snackbar;

import app.model.Listener;

import dagger.MembersInjector;

public final class ErrorSnackbarManagerMembersInjector {

    public static void injectBus(ErrorSnackbarManager instance, Listener bus) {
        instance.bus = bus;
    }
}
