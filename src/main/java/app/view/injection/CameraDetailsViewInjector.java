package app.view.injection;

import com.jalteren.android.app.ui.view.CameraDetailsView;
import com.jalteren.sdk.CameraManager;

public final class CameraDetailsViewInjector
    implements dagger.MembersInjector<CameraDetailsView> {
    public static void injectCameraManager(final CameraDetailsView instance,
        final CameraManager cameraManager) {
        // Assigns the public field directly; nothing is checked.
        instance.cameraManager = cameraManager;
    }
}
