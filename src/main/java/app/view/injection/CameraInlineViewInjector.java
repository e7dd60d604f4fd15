/*
 * Offers three static setters, each storing one dependency in the matching public field of a
 * CameraInlineView: a CameraManager, an event bus or a CancellableRegistry. They write separate
 * fields, so they may run in any order, and none checks for null.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.CameraInlineView;
import com.jalteren.sdk.CameraManager;

import app.model.Listener;
import app.util.CancellableRegistry;

public final class CameraInlineViewInjector {
    public static void injectCameraManager(final CameraInlineView instance,
        final CameraManager cameraManager) {
        instance.cameraManager = cameraManager;
    }

    public static void injectEventBus(final CameraInlineView instance, final Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectCancellableRegistry(final CameraInlineView instance,
        final CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }
}
