package app.view.injection;

import com.jalteren.android.app.ui.view.CameraInlineView;
import com.jalteren.sdk.CameraManager;

import app.model.Listener;
import app.util.CancellableRegistry;

public final class CameraInlineViewInjector {
    /**
     * Each method assigns one public field directly.
     */
    public static void injectCameraManager(final CameraInlineView instance,
        final CameraManager cameraManager) {
        instance.cameraManager = cameraManager;
    }

    public static void injectService(final CameraInlineView instance, final Listener service) {
        // The parameter named service is stored in the eventBus field.
        instance.eventBus = service;
    }

    public static void injectSettings(final CameraInlineView instance,
        final CancellableRegistry settings) {
        // The parameter named settings is stored in the tracker field.
        instance.tracker = settings;
    }
}
