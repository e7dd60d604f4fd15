package app.di;

import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.GasStationManager;
import com.jalteren.sdk.ItineraryManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.UserManager;

import javax.inject.Singleton;

/**
 * Hands out the SDK's managers as JalterenCore holds them; nothing is built here.
 */
public class ManagersModule {
    @Singleton
    public CameraManager provideCameraManager() {
        return JalterenCore.getCameraManager();
    }

    @Singleton
    public DangerousSlowdownsManager provideDangerousSlowdownsManager() {
        return JalterenCore.getDangerousSlowdownsManager();
    }

    @Singleton
    public GasStationManager provideGasStationManager() {
        return JalterenCore.getGasStationManager();
    }

    @Singleton
    public ItineraryManager provideItineraryManager() {
        return JalterenCore.getItineraryManager();
    }

    @Singleton
    public RouteManager provideRouteManager() {
        return JalterenCore.getRouteManager();
    }

    @Singleton
    public UserManager provideUserManager() {
        return JalterenCore.getUserManager();
    }
}
