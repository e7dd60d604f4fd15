/*
 * Dagger members injector that fills the controller's three public dependency fields, each from
 * its own Provider. injectMembers calls get on every provider at each invocation, so a controller
 * receives whatever each provider yields at that moment. The static methods assign fields directly
 * and need no injector instance.
 */
package app.route.alert;

import com.jalteren.sdk.DangerousSlowdownsManager;

import app.incidents.LocalIncidentsManager;
import app.ui.settings.MapPreferences;

import javax.inject.Named;
import javax.inject.Provider;

import dagger.MembersInjector;

public final class RouteAlertControllerInjector implements MembersInjector<RouteAlertController> {
  @Override public void injectMembers(RouteAlertController instance) {
    // The three assignments are independent of one another. The controller needs remoteDataSource
    // set before its constructor reads preferences.
    injectRemoteDataSource(instance, remoteDataSourceProvider.get());
    injectIncidentRepository(instance, incidentRepositoryProvider.get());
    injectDangerousSlowdownsManager(instance, dangerousSlowdownsManagerProvider.get());
  }

  private final Provider<MapPreferences> remoteDataSourceProvider;

  private final Provider<LocalIncidentsManager> incidentRepositoryProvider;

  private final Provider<DangerousSlowdownsManager> dangerousSlowdownsManagerProvider;

  public RouteAlertControllerInjector(
      Provider<MapPreferences> remoteDataSourceProvider,
      Provider<LocalIncidentsManager> incidentRepositoryProvider,
      Provider<DangerousSlowdownsManager> dangerousSlowdownsManagerProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.incidentRepositoryProvider = incidentRepositoryProvider;
    this.dangerousSlowdownsManagerProvider = dangerousSlowdownsManagerProvider;
  }

  public static void injectDangerousSlowdownsManager(
      RouteAlertController instance, DangerousSlowdownsManager dangerousSlowdownsManager) {
    instance.dangerousSlowdownsManager = dangerousSlowdownsManager;
  }

  public static void injectIncidentRepository(
      RouteAlertController instance, LocalIncidentsManager incidentRepository) {
    instance.incidentRepository = incidentRepository;
  }

  /**
   * The qualifier matches the name on the controller's remoteDataSource field.
   */
  @Named("remote")
  public static void injectRemoteDataSource(
      RouteAlertController instance, MapPreferences remoteDataSource) {
    instance.remoteDataSource = remoteDataSource;
  }
}
