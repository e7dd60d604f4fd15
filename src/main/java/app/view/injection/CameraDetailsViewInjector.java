/*
 * Assigns the given CameraManager to the public cameraManager field of a CameraDetailsView, with
 * no check.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.CameraDetailsView;
import com.jalteren.sdk.CameraManager;

public final class CameraDetailsViewInjector {
    public static void injectCameraManager(final CameraDetailsView instance,
        final CameraManager cameraManager) {
        instance.cameraManager = cameraManager;
    }
}
