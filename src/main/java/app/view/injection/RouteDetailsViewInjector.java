/*
 * Assigns a MapPreferences instance to a RouteDetailsView's public remoteRepository field; the
 * setter carries the @Named qualifier "remote".
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.RouteDetailsView;

import app.ui.settings.MapPreferences;

import javax.inject.Named;

public final class RouteDetailsViewInjector {
    @Named("remote")
    public static void injectRemoteRepository(final RouteDetailsView instance,
        final MapPreferences remoteRepository) {
        instance.remoteRepository = remoteRepository;
    }
}
