package app.di;

import android.app.Application;
import android.content.Context;

import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.CityInfoManager;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.GasStationManager;
import com.jalteren.sdk.ItineraryManager;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.TrafficManager;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.tools.leaderboard.AvatarService;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.metova.cappuccino.CappuccinoResourceWatcher;
import com.squareup.picasso.Picasso;

import app.billing.PremiumChecker;
import app.cache.CacheController;
import app.data.CachedGeocoder;
import app.data.PlacesSearchManager;
import app.data.Recyclable;
import app.feedback2.FeedbackManager;
import app.incidents.LocalIncidentsManager;
import app.leaderboard.LeaderboardManager;
import app.mock.MockLocationControl;
import app.mock.MockLocationTracker;
import app.model.Listener;
import app.parking.ParkingInfoCache;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteService;
import app.ui.settings.MapPreferences;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;
import app.util.FacebookLoginManager;
import app.util.FeedbackHelper;
import app.util.RefCounter;

import app.account.ui.AbstractAccountDialog;
import app.account.ui.AccountDetailsMembersInjector;
import app.account.ui.AccountDialogMembersInjector;
import app.account.ui.AccountSignInScreenMembersInjector;
import app.account.ui.AccountSignUpScreenMembersInjector;
import app.account.ui.ResetPasswordDialogMembersInjector;
import app.analytics.MixpanelTracker;
import app.analytics.MixpanelTrackerMembersInjector;
import app.analytics.settings.MapActiveLayersSetting;
import app.analytics.settings.MapActiveLayersSettingMembersInjector;
import app.analytics.settings.SoundSetting;
import app.analytics.settings.SoundSettingMembersInjector;
import app.base.activity.BaseActivity;
import app.base.activity.BaseActivityInjector;
import app.base.activity.FirstRunActivityInjector;
import app.base.activity.MainActivityMembersInjector;
import app.base.activity.NavigationActivityMembersInjector;
import app.base.activity.RouteOnMapActivityMembersInjector;
import app.base.activity.SearchActivityMembersInjector;
import app.data.RecentSearchManagerMembersInjector;
import app.error.snackbar.ErrorSnackbarManager;
import app.error.snackbar.ErrorSnackbarManagerMembersInjector;
import app.feedback2.FeedbackUploadTaskInjector;
import app.leaderboard.ShareContactFragment;
import app.leaderboard.ShareMembersInjector;
import app.map.navigation.RouteNavigator;
import app.map.navigation.RouteNavigatorInjector;
import app.permission.PermissionHelper.RequestFragment;
import app.permission.RequestFragmentInjector;
import app.places.edit.EditListAdapter;
import app.places.edit.EditListAdapter_MembersInjector;
import app.places.edit.LocationSyncFragment;
import app.places.edit.LocationSyncFragment_MembersInjector;
import app.places.list.PlaceItemInjector;
import app.places.list.RoutablePlaceItem;
import app.push.notify.PushTokenSyncTaskInjector;
import app.route.alert.RouteAlertController;
import app.route.alert.RouteAlertControllerInjector;
import app.sound.AlertSoundFragment;
import app.sound.AlertSoundInjector;
import app.speech.SpeechService;
import app.speech.SpeechServiceInjector;
import app.theme.DayNightFragment;
import app.ui.injection.AppDialogInjector;
import app.ui.injection.AppDrawerInjector;
import app.ui.injection.AutoParkDetailsFragment;
import app.ui.injection.AvatarPickerFragmentInjector;
import app.ui.injection.BaseFragment;
import app.ui.injection.BaseFragmentInjector;
import app.ui.injection.CameraDetailsFragment;
import app.ui.injection.CommunityProfileFragmentInjector;
import app.ui.injection.DangerousSlowdownDetailsFragment;
import app.ui.injection.ForecastBarFragmentInjector;
import app.ui.injection.GasStationDetailsFragment;
import app.ui.injection.IncidentDetailsFragment;
import app.ui.injection.LeaderboardFragmentInjector;
import app.ui.injection.LeaderboardFrueFragmentInjector;
import app.ui.injection.MapFiltersFragmentInjector;
import app.ui.injection.MapHostFragmentInjector;
import app.ui.injection.ParkingBlockDetailsFragment;
import app.ui.injection.ParkingDetailsFragment;
import app.ui.injection.ParkingLotDetailsFragment;
import app.ui.injection.ParkingMapFragment;
import app.ui.injection.ParkingSearchDialogFragment;
import app.ui.injection.ParkingSearchDialogInjector;
import app.ui.injection.ParkingSearchInjector;
import app.ui.injection.PlaceDetailsInjector;
import app.ui.injection.PlaceEditFragmentInjector;
import app.ui.injection.PlacesEditDialogFragment;
import app.ui.injection.PlacesFiltersFragmentInjector;
import app.ui.injection.PlacesFragmentInjector;
import app.ui.injection.ReportIncidentFragmentInjector;
import app.ui.injection.RouteForecastFragmentInjector;
import app.ui.injection.SearchFragmentInjector;
import app.ui.injection.SearchResultsFragmentInjector;
import app.ui.injection.SearchResultsMapFragmentInjector;
import app.ui.injection.ZenModeFragmentInjector;
import app.ui.results.SearchResultAdapter;
import app.ui.results.SearchResultAdapterInjector;
import app.ui.settings.RemotePreferenceInjector;
import app.ui.settings.UpsPreferences;
import app.ui.settings.UpsPreferencesInjector;
import app.ui.settings.UpsSyncTaskInjector;
import app.util.AppForegroundTracker;
import app.util.AppForegroundTrackerInjector;
import app.util.UserManagerInjector;
import app.view.injection.CameraDetailsViewInjector;
import app.view.injection.CameraInlineViewInjector;
import app.view.injection.DirectionsBarInjector;
import app.view.injection.GasStationDetailsViewInjector;
import app.view.injection.IncidentDetailsViewInjector;
import app.view.injection.IncidentOnRouteViewInjector;
import app.view.injection.LeaderboardAvatarInjector;
import app.view.injection.ParkingBlockDetailsViewInjector;
import app.view.injection.ParkingDetailsViewInjector;
import app.view.injection.ParkingLotDetailsViewInjector;
import app.view.injection.PlaceDetailsAlertViewInjector;
import app.view.injection.PlaceDetailsRouteInfoViewInjector;
import app.view.injection.PlaceDetailsViewInjector;
import app.view.injection.RouteDetailsViewInjector;
import app.view.injection.RouteIndicatorInjector;
import com.jalteren.android.app.App;
import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.account.screens.AccountDetailsScreen;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.android.app.account.screens.AccountSignUpScreen;
import com.jalteren.android.app.push.PushTokenSyncTask;
import com.jalteren.android.app.search.view.SearchMapResultDetailsView;
import com.jalteren.android.app.social.ShareContactPickerDialog;
import com.jalteren.android.app.ui.activities.FirstRunActivity;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.activities.NavigationActivity;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.activities.SearchActivity;
import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.android.app.ui.fragments.AppDrawerFragment;
import com.jalteren.android.app.ui.fragments.AvatarPickerFragment;
import com.jalteren.android.app.ui.fragments.CommunityProfileFragment;
import com.jalteren.android.app.ui.fragments.ForecastBarFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.android.app.ui.fragments.MapFiltersFragment;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.android.app.ui.fragments.PlaceDetailsFragment;
import com.jalteren.android.app.ui.fragments.PlaceEditFragment;
import com.jalteren.android.app.ui.fragments.PlacesFiltersFragment;
import com.jalteren.android.app.ui.fragments.PlacesFragment;
import com.jalteren.android.app.ui.fragments.ReportIncidentFragment;
import com.jalteren.android.app.ui.fragments.RouteForecastFragment;
import com.jalteren.android.app.ui.fragments.SearchFragment;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.android.app.ui.fragments.SearchResultsMapFragment;
import com.jalteren.android.app.ui.fragments.ZenModeFragment;
import com.jalteren.android.app.ui.preferences.PreferenceContainer;
import com.jalteren.android.app.ui.preferences.UpsPreferenceSyncTask;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenMapAlertSettings;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenMapAlertSettings_MembersInjector;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenNavigationSettings;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenNavigationSettings_MembersInjector;
import com.jalteren.android.app.ui.view.CameraDetailsView;
import com.jalteren.android.app.ui.view.CameraInlineView;
import com.jalteren.android.app.ui.view.DSlowdownDetailsView;
import com.jalteren.android.app.ui.view.DirectionsBar;
import com.jalteren.android.app.ui.view.GasStationDetailsView;
import com.jalteren.android.app.ui.view.IncidentDetailsView;
import com.jalteren.android.app.ui.view.IncidentOnRouteView;
import com.jalteren.android.app.ui.view.LeaderboardAvatar;
import com.jalteren.android.app.ui.view.ParkingBlockDetailsView;
import com.jalteren.android.app.ui.view.ParkingDetailsView;
import com.jalteren.android.app.ui.view.ParkingLotDetailsView;
import com.jalteren.android.app.ui.view.PlaceDetailsAlertView;
import com.jalteren.android.app.ui.view.PlaceDetailsRouteInfoView;
import com.jalteren.android.app.ui.view.PlaceDetailsView;
import com.jalteren.android.app.ui.view.RouteDetailsView;
import com.jalteren.android.app.ui.view.RouteIndicator;
import com.jalteren.android.app.zentatec.feedback.ZentatecFeedbackUploadTask;
import g.h.a.a.search.map.SearchMapResultDetailsMembersInjector;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Hand-written implementation of AppComponent, in the shape Dagger would generate: one provider
 * per binding, wrapped in DoubleCheck where the module or class is @Singleton, and one inject
 * overload per listed type that fills that type's injected fields through its members injector.
 */
public final class AppComponentImpl implements AppComponent {
  public final AppModule appModule;
  public final CoreModule coreModule = new CoreModule();
  public final PreferencesModule preferencesModule = new PreferencesModule();
  public final ManagersModule managersModule = new ManagersModule();
  public final CacheModule cacheModule = new CacheModule();
  public final ImageCacheModule imageCacheModule = new ImageCacheModule();
  public final IdlingResourceModule idlingResourceModule = new IdlingResourceModule();
  public final SettingsModule settingsModule = new SettingsModule();
  public final StorageModule storageModule = new StorageModule();
  public final ProfileModule profileModule = new ProfileModule();
  public final TrafficModule trafficModule = new TrafficModule();
  public final ParkingModule parkingModule = new ParkingModule();
  public final RoutingModule routingModule = new RoutingModule();
  public final RouteCacheModule routeCacheModule = new RouteCacheModule();
  public final SearchModule searchModule = new SearchModule();
  public final SocialModule socialModule = new SocialModule();
  public final LocalSourceModule localSourceModule = new LocalSourceModule();
  public final ItineraryModule itineraryModule = new ItineraryModule();
  public final GpsModule gpsModule = new GpsModule();

  public final Provider<Context> contextProvider;
  public final Provider<Listener> coreProvider;
  public final Provider<MapPreferences> remotePreferencesProvider;
  public final Provider<MapPreferences> localPreferencesProvider;
  public final Provider<CancellableRegistry> cancellableRegistryProvider;
  public final Provider<RefCounter> referencedIdlingResourceProvider;
  public final Provider<CappuccinoResourceWatcher> idlingResourceProvider;
  public final Provider<PremiumChecker> premiumCheckerProvider;
  public final Provider<FeedbackHelper> feedbackHelperProvider;
  public final Provider<UserManager> userManagerProvider;
  public final Provider<CameraManager> cameraManagerProvider;
  public final Provider<DangerousSlowdownsManager> dangerousSlowdownsManagerProvider;
  public final Provider<GasStationManager> gasStationManagerProvider;
  public final Provider<ItineraryManager> itineraryManagerProvider;
  public final Provider<RouteManager> routeManagerProvider;
  public final Provider<TrafficManager> trafficManagerProvider;
  public final Provider<UserCountFetcher> userCountFetcherProvider;
  public final Provider<ICacheManager> searchCacheProvider;
  public final Provider<ICacheManager> itineraryCacheProvider;
  public final Provider<ICacheManager> parkingCacheProvider;
  public final Provider<ICacheManager> communityCacheProvider;
  public final Provider<ICacheManager> incidentsCacheProvider;
  public final Provider<ICacheManager> routeIssueCacheProvider;
  public final Provider<Picasso> communityPicassoProvider;
  public final Provider<Picasso> tbtPicassoProvider;
  public final Provider<ParkingManager> parkingManagerProvider;
  public final Provider<ParkingInfoCache> parkingInfoCacheProvider;
  public final Provider<RouteService> routeServiceProvider;
  public final Provider<RouteCache> routeCacheProvider;
  public final Provider<FeedbackManager> feedbackManagerProvider;
  public final Provider<PlacesSearchManager> placesSearchManagerProvider;
  public final Provider<CachedGeocoder> cachedGeocoderProvider;
  public final Provider<CityInfoManager> cityInfoManagerProvider;
  public final Provider<Recyclable> contactsSearchProvider;
  public final Provider<Recyclable> citySearchProvider;
  public final Provider<Recyclable> nearbySearchProvider;
  public final Provider<Recyclable> autocompleteSearchProvider;
  public final Provider<AvatarService> avatarServiceProvider;
  public final Provider<LeaderboardService> leaderboardServiceProvider;
  public final Provider<LeaderboardManager> leaderboardManagerProvider;
  public final Provider<FacebookLoginManager> facebookLoginManagerProvider;
  public final Provider<CacheController> cacheControllerProvider;
  public final Provider<LocalIncidentsManager> localIncidentsManagerProvider;
  public final Provider<SavedLocationsManager> savedLocationsManagerProvider;
  public final Provider<RecentSearchManager> recentSearchManagerProvider;
  public final Provider<MockLocationControl> fakeGpsProvider;
  public final Provider<MockLocationTracker> mockLocationTrackerProvider;

  public AppComponentImpl(Application application) {
    this.appModule = new AppModule(application);
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
    this.coreProvider = DoubleCheck.provider(CoreFactory.create(coreModule));
    this.remotePreferencesProvider = DoubleCheck.provider(DataSourceFactory.create(preferencesModule, contextProvider, coreProvider));
    this.localPreferencesProvider = DoubleCheck.provider(() -> preferencesModule.provideLocalPreferences(contextProvider.get(), coreProvider.get()));
    // SettingsModule is unscoped: every injection site gets its own registry.
    this.cancellableRegistryProvider = SettingsFactory.create(settingsModule);
    this.referencedIdlingResourceProvider = DoubleCheck.provider(ReferencedIdlingResourceFactory.create(idlingResourceModule));
    this.idlingResourceProvider = DoubleCheck.provider(CappuccinoIdlingResourceFactory.create(idlingResourceModule));
    this.premiumCheckerProvider = DoubleCheck.provider(StorageFactory.create(storageModule, contextProvider, coreProvider));
    this.feedbackHelperProvider = DoubleCheck.provider(ProfileStoreFactory.create(profileModule, contextProvider));
    this.userManagerProvider = DoubleCheck.provider(UserManagerFactory.create(managersModule));
    this.cameraManagerProvider = DoubleCheck.provider(CameraManagerFactory.create(managersModule));
    this.dangerousSlowdownsManagerProvider = DoubleCheck.provider(DangerousSlowdownsManagerFactory.create(managersModule));
    this.gasStationManagerProvider = DoubleCheck.provider(GasStationManagerFactory.create(managersModule));
    this.itineraryManagerProvider = DoubleCheck.provider(ItineraryManagerFactory.create(managersModule));
    this.routeManagerProvider = DoubleCheck.provider(RouteManagerFactory.create(managersModule));
    this.trafficManagerProvider = DoubleCheck.provider(TrafficManagerFactory.create(trafficModule));
    this.userCountFetcherProvider = DoubleCheck.provider(CoreServiceFactory.create(trafficModule, coreProvider, cancellableRegistryProvider));
    this.searchCacheProvider = DoubleCheck.provider(LocalCacheManagerFactory.create(cacheModule, contextProvider));
    this.itineraryCacheProvider = DoubleCheck.provider(ContextCacheManagerFactory.create(cacheModule, contextProvider));
    this.parkingCacheProvider = DoubleCheck.provider(OfflineCacheManagerFactory.create(cacheModule, contextProvider));
    this.communityCacheProvider = DoubleCheck.provider(() -> CommunityCacheFactory.provideCommunityCache(cacheModule, contextProvider.get()));
    this.incidentsCacheProvider = DoubleCheck.provider(() -> IncidentsCacheFactory.provideIncidentsCache(cacheModule, contextProvider.get()));
    this.routeIssueCacheProvider = DoubleCheck.provider(RemoteCacheManagerFactory.create(cacheModule, contextProvider));
    this.communityPicassoProvider = DoubleCheck.provider(CommunityPicassoFactory.create(imageCacheModule, contextProvider));
    this.tbtPicassoProvider = DoubleCheck.provider(() -> TbtCacheFactory.provide(imageCacheModule, contextProvider.get()));
    this.parkingManagerProvider = DoubleCheck.provider(() -> ParkingManagerFactory.provide(parkingModule));
    this.parkingInfoCacheProvider = DoubleCheck.provider(() -> NavCacheFactory.provide(parkingModule, parkingCacheProvider.get(), parkingManagerProvider.get()));
    this.routeServiceProvider = DoubleCheck.provider(RouteCalculatorFactory.create(routingModule, routeManagerProvider));
    this.routeCacheProvider = DoubleCheck.provider(RouteServiceFactory.create(routingModule, contextProvider, coreProvider, remotePreferencesProvider, routeServiceProvider));
    this.feedbackManagerProvider = DoubleCheck.provider(RouteIssueCacheFactory.create(routeCacheModule, contextProvider, routeIssueCacheProvider));
    this.placesSearchManagerProvider = DoubleCheck.provider(ProfileFactory.create(searchModule, contextProvider));
    this.cachedGeocoderProvider = DoubleCheck.provider(StateServiceFactory.create(searchModule, coreProvider, searchCacheProvider, placesSearchManagerProvider));
    this.cityInfoManagerProvider = DoubleCheck.provider(CityInfoManagerFactory.create(searchModule));
    // The named search providers are unscoped: each injection site gets a new one.
    this.contactsSearchProvider = () -> ThirdServiceFactory.proxyProvideContactsSearch(searchModule, contextProvider.get(), coreProvider.get());
    this.citySearchProvider = () -> CityInfoServiceFactory.proxyProvideCitySearch(searchModule, contextProvider.get(), coreProvider.get(), cityInfoManagerProvider.get());
    this.nearbySearchProvider = () -> FourthServiceFactory.proxyProvideNearbySearch(searchModule, contextProvider.get(), coreProvider.get(), placesSearchManagerProvider.get());
    this.autocompleteSearchProvider = () -> SessionServiceFactory.proxyProvideAutocompleteSearch(searchModule, contextProvider.get(), coreProvider.get(), placesSearchManagerProvider.get());
    this.avatarServiceProvider = DoubleCheck.provider(AvatarServiceFactory.create(socialModule, contextProvider));
    this.leaderboardServiceProvider = DoubleCheck.provider(LeaderboardServiceFactory.create(socialModule, contextProvider));
    this.leaderboardManagerProvider = DoubleCheck.provider(LeaderboardCoreFactory.create(socialModule, userManagerProvider, leaderboardServiceProvider, communityCacheProvider, coreProvider, localPreferencesProvider));
    this.facebookLoginManagerProvider = DoubleCheck.provider(LocalSourceFactory.create(localSourceModule, contextProvider, coreProvider, userManagerProvider, localPreferencesProvider));
    this.cacheControllerProvider = DoubleCheck.provider(ItineraryServiceFactory.create(itineraryModule, itineraryManagerProvider, coreProvider, itineraryCacheProvider));
    this.localIncidentsManagerProvider = DoubleCheck.provider(() -> new LocalIncidentsManager(coreProvider.get(), incidentsCacheProvider.get()));
    this.savedLocationsManagerProvider = DoubleCheck.provider(() -> new SavedLocationsManager(coreProvider.get()));
    this.recentSearchManagerProvider = DoubleCheck.provider(RecentSearchManager::new);
    this.fakeGpsProvider = DoubleCheck.provider(FakeGpsFactory.create(gpsModule, contextProvider));
    this.mockLocationTrackerProvider = DoubleCheck.provider(GpsServiceFactory.create(gpsModule, coreProvider, remotePreferencesProvider, fakeGpsProvider));
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public MockLocationTracker mockLocationTracker() {
    return mockLocationTrackerProvider.get();
  }

  @Override
  public void inject(SearchActivity obj) {
    SearchActivityMembersInjector.injectLocalPreferences(obj, localPreferencesProvider.get());
    BaseActivityInjector.setEventBus(obj, coreProvider.get());
    BaseActivityInjector.setLeaderboardManagerProvider(obj, DoubleCheck.lazy(leaderboardManagerProvider));
  }

  @Override
  public void inject(MainActivity obj) {
    MainActivityMembersInjector.injectFactory(obj, premiumCheckerProvider.get());
    MainActivityMembersInjector.injectFeedbackHelperProvider(obj, DoubleCheck.lazy(feedbackHelperProvider));
    MainActivityMembersInjector.injectLocalPreferences(obj, localPreferencesProvider.get());
    MainActivityMembersInjector.injectRemotePreferences(obj, DoubleCheck.lazy(remotePreferencesProvider));
    MainActivityMembersInjector.injectIncidentReporterProvider(obj, DoubleCheck.lazy(localIncidentsManagerProvider));
    MainActivityMembersInjector.injectTrafficManagerProvider(obj, DoubleCheck.lazy(trafficManagerProvider));
    MainActivityMembersInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    MainActivityMembersInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    BaseActivityInjector.setEventBus(obj, coreProvider.get());
    BaseActivityInjector.setLeaderboardManagerProvider(obj, DoubleCheck.lazy(leaderboardManagerProvider));
  }

  @Override
  public void inject(FirstRunActivity obj) {
    FirstRunActivityInjector.setPreferences(obj, localPreferencesProvider.get());
    FirstRunActivityInjector.setLeaderboardManagerProvider(obj, DoubleCheck.lazy(leaderboardManagerProvider));
    FirstRunActivityInjector.setCancellableRegistry(obj, cancellableRegistryProvider.get());
    FirstRunActivityInjector.setEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(NavigationActivity obj) {
    NavigationActivityMembersInjector.injectRemotePreferences(obj, remotePreferencesProvider.get());
    NavigationActivityMembersInjector.injectRouteService(obj, routeCacheProvider.get());
    NavigationActivityMembersInjector.injectIncidentsManager(obj, DoubleCheck.lazy(localIncidentsManagerProvider));
    NavigationActivityMembersInjector.injectPendingTasks(obj, cancellableRegistryProvider.get());
    NavigationActivityMembersInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    NavigationActivityMembersInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    NavigationActivityMembersInjector.injectFeedbackManager(obj, feedbackManagerProvider.get());
    NavigationActivityMembersInjector.injectParkingService(obj, parkingInfoCacheProvider.get());
    BaseActivityInjector.setEventBus(obj, coreProvider.get());
    BaseActivityInjector.setLeaderboardManagerProvider(obj, DoubleCheck.lazy(leaderboardManagerProvider));
    BaseActivityInjector.setLocalPreferences(obj, localPreferencesProvider.get());
  }

  @Override
  public void inject(RouteOnMapActivity obj) {
    RouteOnMapActivityMembersInjector.injectGeocoder(obj, cachedGeocoderProvider.get());
    RouteOnMapActivityMembersInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    RouteOnMapActivityMembersInjector.injectUserPreferences(obj, remotePreferencesProvider.get());
    RouteOnMapActivityMembersInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    RouteOnMapActivityMembersInjector.injectIncidentReporter(obj, DoubleCheck.lazy(localIncidentsManagerProvider));
    RouteOnMapActivityMembersInjector.injectUserManager(obj, userManagerProvider.get());
    RouteOnMapActivityMembersInjector.injectRouteRepository(obj, routeCacheProvider.get());
    RouteOnMapActivityMembersInjector.injectPlacesRepository(obj, savedLocationsManagerProvider.get());
    BaseActivityInjector.setEventBus(obj, coreProvider.get());
    BaseActivityInjector.setLeaderboardManagerProvider(obj, DoubleCheck.lazy(leaderboardManagerProvider));
    BaseActivityInjector.setLocalPreferences(obj, localPreferencesProvider.get());
  }

  @Override
  public void inject(SpeechService obj) {
    SpeechServiceInjector.setPreferences(obj, remotePreferencesProvider.get());
  }

  @Override
  public void inject(SearchResultsFragment obj) {
    SearchResultsFragmentInjector.injectContactsSearch(obj, contactsSearchProvider.get());
    SearchResultsFragmentInjector.injectAutocompleteSearch(obj, autocompleteSearchProvider.get());
    SearchResultsFragmentInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    SearchResultsFragmentInjector.injectIdlingResource(obj, idlingResourceProvider.get());
    SearchResultsFragmentInjector.injectReferencedIdlingResource(obj, referencedIdlingResourceProvider.get());
    SearchResultsFragmentInjector.injectLocationsService(obj, savedLocationsManagerProvider.get());
    SearchResultsFragmentInjector.injectRecentSearchManager(obj, recentSearchManagerProvider.get());
    SearchResultsFragmentInjector.injectRouteCache(obj, routeCacheProvider.get());
    SearchResultsFragmentInjector.injectEventBus(obj, coreProvider.get());
    SearchResultsFragmentInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    SearchResultsFragmentInjector.injectGeocoder(obj, cachedGeocoderProvider.get());
    SearchResultsFragmentInjector.injectNearbySearch(obj, nearbySearchProvider.get());
  }

  @Override
  public void inject(SearchResultsMapFragment obj) {
    SearchResultsMapFragmentInjector.injectRemoteSettings(obj, remotePreferencesProvider.get());
    SearchResultsMapFragmentInjector.injectPlacesDataSource(obj, savedLocationsManagerProvider.get());
    SearchResultsMapFragmentInjector.injectEventBus(obj, coreProvider.get());
    SearchResultsMapFragmentInjector.injectPlacesSearchManager(obj, placesSearchManagerProvider.get());
  }

  @Override
  public void inject(SearchFragment obj) {
    SearchFragmentInjector.injectSavedLocationsManager(obj, savedLocationsManagerProvider.get());
    SearchFragmentInjector.injectSearchLocationSource(obj, cachedGeocoderProvider.get());
    SearchFragmentInjector.injectRequestManager(obj, cancellableRegistryProvider.get());
    SearchFragmentInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    SearchFragmentInjector.injectNearbyLoader(obj, nearbySearchProvider.get());
    SearchFragmentInjector.injectContactsLoader(obj, contactsSearchProvider.get());
    SearchFragmentInjector.injectAutocompleteLoader(obj, autocompleteSearchProvider.get());
    SearchFragmentInjector.injectCityLoader(obj, citySearchProvider.get());
    SearchFragmentInjector.injectRecentSearchManager(obj, recentSearchManagerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(AppDrawerFragment obj) {
    AppDrawerInjector.injectEventBus(obj, coreProvider.get());
    AppDrawerInjector.injectUserManagerProvider(obj, DoubleCheck.lazy(userManagerProvider));
    AppDrawerInjector.injectRatingPromptProvider(obj, DoubleCheck.lazy(feedbackHelperProvider));
    AppDrawerInjector.injectLoginStateProvider(obj, DoubleCheck.lazy(facebookLoginManagerProvider));
  }

  @Override
  public void inject(MapHostFragment obj) {
    MapHostFragmentInjector.injectIdlingResource(obj, idlingResourceProvider.get());
    MapHostFragmentInjector.injectPlacesSearchManager(obj, placesSearchManagerProvider.get());
    MapHostFragmentInjector.injectBus(obj, coreProvider.get());
    MapHostFragmentInjector.injectMapLayerSettings(obj, remotePreferencesProvider.get());
    MapHostFragmentInjector.injectIncidentsManager(obj, localIncidentsManagerProvider.get());
    MapHostFragmentInjector.injectPlacesManager(obj, savedLocationsManagerProvider.get());
    MapHostFragmentInjector.injectParkingManager(obj, parkingManagerProvider.get());
    MapHostFragmentInjector.injectCameraManager(obj, cameraManagerProvider.get());
    MapHostFragmentInjector.injectDangerousSlowdownsManager(obj, dangerousSlowdownsManagerProvider.get());
    MapHostFragmentInjector.injectParkingVisibilityRules(obj, parkingInfoCacheProvider.get());
    MapHostFragmentInjector.injectGasStationManager(obj, gasStationManagerProvider.get());
    MapHostFragmentInjector.injectSearchManager(obj, cachedGeocoderProvider.get());
    MapHostFragmentInjector.injectRequestRegistry(obj, cancellableRegistryProvider.get());
  }

  @Override
  public void inject(PlaceEditFragment obj) {
    PlaceEditFragmentInjector.injectPlacesRepository(obj, savedLocationsManagerProvider.get());
    PlaceEditFragmentInjector.injectSearchHelper(obj, cachedGeocoderProvider.get());
    PlaceEditFragmentInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    PlaceEditFragmentInjector.injectSubscriptions(obj, cancellableRegistryProvider.get());
    PlaceEditFragmentInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(LeaderboardFragment obj) {
    LeaderboardFragmentInjector.injectLeaderboardService(obj, leaderboardManagerProvider.get());
    LeaderboardFragmentInjector.injectUserCountFetcher(obj, userCountFetcherProvider.get());
    LeaderboardFragmentInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(DayNightFragment obj) {
  }

  @Override
  public void inject(PlaceDetailsFragment obj) {
    PlaceDetailsInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    PlaceDetailsInjector.injectRouteService(obj, routeCacheProvider.get());
    PlaceDetailsInjector.injectRouteRequests(obj, cancellableRegistryProvider.get());
    PlaceDetailsInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(CommunityProfileFragment obj) {
    CommunityProfileFragmentInjector.injectProfileRepository(obj, leaderboardManagerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(LeaderboardFrueFragment obj) {
    LeaderboardFrueFragmentInjector.injectLeaderboardManager(obj, leaderboardManagerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ForecastBarFragment obj) {
    ForecastBarFragmentInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(PlacesFragment obj) {
    PlacesFragmentInjector.injectPlacesManager(obj, savedLocationsManagerProvider.get());
    PlacesFragmentInjector.injectItineraryManager(obj, cacheControllerProvider.get());
    PlacesFragmentInjector.injectRoutesManager(obj, routeCacheProvider.get());
    PlacesFragmentInjector.injectUserManager(obj, userManagerProvider.get());
    PlacesFragmentInjector.injectRequestManager(obj, cancellableRegistryProvider.get());
    PlacesFragmentInjector.injectEventBus(obj, coreProvider.get());
    PlacesFragmentInjector.injectRemoteConfig(obj, remotePreferencesProvider.get());
    PlacesFragmentInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
  }

  @Override
  public void inject(RouteForecastFragment obj) {
    RouteForecastFragmentInjector.injectRouteService(obj, routeCacheProvider.get());
    RouteForecastFragmentInjector.injectRequestQueue(obj, cancellableRegistryProvider.get());
    RouteForecastFragmentInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(PlacesEditDialogFragment obj) {
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(CameraDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(DangerousSlowdownDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(IncidentDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(ParkingSearchDialogFragment obj) {
    ParkingSearchDialogInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    ParkingSearchDialogInjector.injectParkingInfoCache(obj, parkingInfoCacheProvider.get());
    ParkingSearchDialogInjector.injectSearchService(obj, cachedGeocoderProvider.get());
    ParkingSearchDialogInjector.injectRecentSearchManager(obj, recentSearchManagerProvider.get());
    ParkingSearchDialogInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    ParkingSearchDialogInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ParkingDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(ParkingLotDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(AutoParkDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(GasStationDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(ParkingMapFragment obj) {
    ParkingSearchInjector.injectParkingManager(obj, parkingManagerProvider.get());
    ParkingSearchInjector.injectParkingInfoCache(obj, parkingInfoCacheProvider.get());
    ParkingSearchInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    ParkingSearchInjector.injectPlacesSearchManager(obj, placesSearchManagerProvider.get());
    ParkingSearchInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ParkingBlockDetailsFragment obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(AvatarPickerFragment obj) {
    AvatarPickerFragmentInjector.injectAvatarService(obj, avatarServiceProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(BaseFragment obj) {
    BaseFragmentInjector.injectRemoteRepository(obj, remotePreferencesProvider.get());
    BaseFragmentInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(AppDialogFragment obj) {
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(MapFiltersFragment obj) {
    MapFiltersFragmentInjector.injectPreferences(obj, remotePreferencesProvider.get());
    MapFiltersFragmentInjector.injectFilterSettings(obj, premiumCheckerProvider.get());
    MapFiltersFragmentInjector.injectEventBus(obj, coreProvider.get());
    MapFiltersFragmentInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
  }

  @Override
  public void inject(PlacesFiltersFragment obj) {
    PlacesFiltersFragmentInjector.injectPreferences(obj, remotePreferencesProvider.get());
    PlacesFiltersFragmentInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ShareContactPickerDialog obj) {
  }

  @Override
  public void inject(SearchResultAdapter obj) {
    SearchResultAdapterInjector.injectSearchSettings(obj, cachedGeocoderProvider.get());
    SearchResultAdapterInjector.injectPlacesSearchManager(obj, placesSearchManagerProvider.get());
    SearchResultAdapterInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
  }

  @Override
  public void inject(CameraDetailsView obj) {
    CameraDetailsViewInjector.injectCameraManager(obj, cameraManagerProvider.get());
  }

  @Override
  public void inject(SearchMapResultDetailsView obj) {
    SearchMapResultDetailsMembersInjector.injectSearchService(obj, cachedGeocoderProvider.get());
    SearchMapResultDetailsMembersInjector.injectRequestManager(obj, cancellableRegistryProvider.get());
    SearchMapResultDetailsMembersInjector.injectBus(obj, coreProvider.get());
    SearchMapResultDetailsMembersInjector.injectRecentSearchManager(obj, recentSearchManagerProvider.get());
    SearchMapResultDetailsMembersInjector.injectParkingProvider(obj, parkingInfoCacheProvider.get());
    SearchMapResultDetailsMembersInjector.injectIdlingResource(obj, referencedIdlingResourceProvider.get());
  }

  @Override
  public void inject(PlaceDetailsView obj) {
    PlaceDetailsViewInjector.injectEventBus(obj, coreProvider.get());
    PlaceDetailsViewInjector.injectRouteFinder(obj, routeCacheProvider.get());
  }

  @Override
  public void inject(PlaceDetailsRouteInfoView obj) {
    PlaceDetailsRouteInfoViewInjector.injectBus(obj, coreProvider.get());
  }

  @Override
  public void inject(PlaceDetailsAlertView obj) {
    PlaceDetailsAlertViewInjector.injectSavedLocationsManager(obj, savedLocationsManagerProvider.get());
    PlaceDetailsAlertViewInjector.injectRouteCache(obj, routeCacheProvider.get());
    PlaceDetailsAlertViewInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
    PlaceDetailsAlertViewInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ParkingDetailsView obj) {
    ParkingDetailsViewInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(IncidentDetailsView obj) {
    IncidentDetailsViewInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    IncidentDetailsViewInjector.injectReviewManager(obj, localIncidentsManagerProvider.get());
    IncidentDetailsViewInjector.injectGeocoder(obj, cachedGeocoderProvider.get());
    IncidentDetailsViewInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
  }

  @Override
  public void inject(IncidentOnRouteView obj) {
    IncidentOnRouteViewInjector.injectReviewService(obj, localIncidentsManagerProvider.get());
    IncidentOnRouteViewInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
  }

  @Override
  public void inject(ParkingLotDetailsView obj) {
    ParkingLotDetailsViewInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ParkingBlockDetailsView obj) {
    ParkingBlockDetailsViewInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(GasStationDetailsView obj) {
    GasStationDetailsViewInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(DSlowdownDetailsView obj) {
  }

  @Override
  public void inject(CameraInlineView obj) {
    CameraInlineViewInjector.injectCameraManager(obj, cameraManagerProvider.get());
    CameraInlineViewInjector.injectEventBus(obj, coreProvider.get());
    CameraInlineViewInjector.injectCancellableRegistry(obj, cancellableRegistryProvider.get());
  }

  @Override
  public void inject(DirectionsBar obj) {
    DirectionsBarInjector.injectPicasso(obj, tbtPicassoProvider.get());
  }

  @Override
  public void inject(AccountNameInputView obj) {
    obj.eventBus = coreProvider.get();
    obj.remoteStorage = remotePreferencesProvider.get();
  }

  @Override
  public void inject(RouteIndicator obj) {
    RouteIndicatorInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(LeaderboardAvatar obj) {
    LeaderboardAvatarInjector.injectAvatarService(obj, avatarServiceProvider.get());
    LeaderboardAvatarInjector.injectPicasso(obj, communityPicassoProvider.get());
  }

  @Override
  public void inject(RouteDetailsView obj) {
    RouteDetailsViewInjector.injectRemoteRepository(obj, remotePreferencesProvider.get());
  }

  @Override
  public void inject(RequestFragment obj) {
    RequestFragmentInjector.injectDispatcher(obj, coreProvider.get());
  }

  @Override
  public void inject(UpsPreferences obj) {
    UpsPreferencesInjector.injectUserManager(obj, DoubleCheck.lazy(userManagerProvider));
  }

  @Override
  public void inject(SoundSetting obj) {
    SoundSettingMembersInjector.injectRemoteConfig(obj, remotePreferencesProvider.get());
  }

  @Override
  public void inject(MapActiveLayersSetting obj) {
    MapActiveLayersSettingMembersInjector.injectRemoteConfig(obj, remotePreferencesProvider.get());
  }

  @Override
  public void inject(AccountSignInScreen obj) {
    AccountSignInScreenMembersInjector.injectFacebookLoginManager(obj, facebookLoginManagerProvider.get());
    obj.eventBus = coreProvider.get();
    AccountDialogMembersInjector.injectUserManager(obj, userManagerProvider.get());
  }

  @Override
  public void inject(PreferenceScreenNavigationSettings obj) {
    PreferenceScreenNavigationSettings_MembersInjector.injectRemotePreferences(obj, remotePreferencesProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(PreferenceScreenMapAlertSettings obj) {
    PreferenceScreenMapAlertSettings_MembersInjector.injectPreferences(obj, remotePreferencesProvider.get());
    PreferenceScreenMapAlertSettings_MembersInjector.injectBillingApi(obj, premiumCheckerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(EditListAdapter obj) {
    EditListAdapter_MembersInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(PreferenceContainer obj) {
    RemotePreferenceInjector.injectAdapter(obj, remotePreferencesProvider.get());
  }

  @Override
  public void inject(RoutablePlaceItem obj) {
    PlaceItemInjector.setIdlingResource(obj, referencedIdlingResourceProvider.get());
    PlaceItemInjector.setRouteService(obj, routeCacheProvider.get());
  }

  @Override
  public void inject(AccountSignInScreen.AccountResetPasswordDialog obj) {
    ResetPasswordDialogMembersInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(AccountSignUpScreen obj) {
    AccountSignUpScreenMembersInjector.injectLeaderboardManager(obj, leaderboardManagerProvider.get());
    AccountDialogMembersInjector.injectUserManager(obj, userManagerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(AccountDetailsScreen obj) {
    AccountDetailsMembersInjector.injectLeaderboardManager(obj, leaderboardManagerProvider.get());
    AccountDetailsMembersInjector.injectFacebookSession(obj, facebookLoginManagerProvider.get());
    AccountDialogMembersInjector.injectUserManager(obj, userManagerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(UpsPreferenceSyncTask obj) {
    UpsSyncTaskInjector.injectUserManagerProvider(obj, DoubleCheck.lazy(userManagerProvider));
    UpsSyncTaskInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(PushTokenSyncTask obj) {
    PushTokenSyncTaskInjector.injectUserManager(obj, userManagerProvider.get());
  }

  @Override
  public void inject(ZentatecFeedbackUploadTask obj) {
    FeedbackUploadTaskInjector.injectFeedbackStore(obj, feedbackManagerProvider.get());
  }

  @Override
  public void inject(MixpanelTracker obj) {
    MixpanelTrackerMembersInjector.injectPremiumStatusProvider(obj, premiumCheckerProvider.get());
    MixpanelTrackerMembersInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(AlertSoundFragment obj) {
    AlertSoundInjector.injectRemotePreferences(obj, remotePreferencesProvider.get());
  }

  @Override
  public void inject(AbstractAccountDialog obj) {
    AccountDialogMembersInjector.injectUserManager(obj, userManagerProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ShareContactFragment obj) {
    ShareMembersInjector.setRemotePreferences(obj, remotePreferencesProvider.get());
    ShareMembersInjector.setLeaderboardServiceProvider(obj, DoubleCheck.lazy(leaderboardServiceProvider));
    ShareMembersInjector.setEventBus(obj, coreProvider.get());
    ShareMembersInjector.setContext(obj, contextProvider.get());
  }

  @Override
  public void inject(FeedbackHelper obj) {
    UserManagerInjector.injectUserManager(obj, userManagerProvider.get());
  }

  @Override
  public void inject(AppForegroundTracker obj) {
    AppForegroundTrackerInjector.injectContext(obj, contextProvider.get());
  }

  @Override
  public void inject(RouteNavigator obj) {
    RouteNavigatorInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(RouteAlertController obj) {
    RouteAlertControllerInjector.injectRemoteDataSource(obj, remotePreferencesProvider.get());
    RouteAlertControllerInjector.injectIncidentRepository(obj, localIncidentsManagerProvider.get());
    RouteAlertControllerInjector.injectDangerousSlowdownsManager(obj, dangerousSlowdownsManagerProvider.get());
  }

  @Override
  public void inject(ReportIncidentFragment obj) {
    ReportIncidentFragmentInjector.injectLeaderboardService(obj, leaderboardServiceProvider.get());
    AppDialogInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(LocationSyncFragment obj) {
    LocationSyncFragment_MembersInjector.injectSyncService(obj, savedLocationsManagerProvider.get());
    LocationSyncFragment_MembersInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(ZenModeFragment obj) {
    ZenModeFragmentInjector.injectEventBus(obj, coreProvider.get());
  }

  @Override
  public void inject(BaseActivity obj) {
    BaseActivityInjector.setEventBus(obj, coreProvider.get());
    BaseActivityInjector.setLeaderboardManagerProvider(obj, DoubleCheck.lazy(leaderboardManagerProvider));
    BaseActivityInjector.setLocalPreferences(obj, localPreferencesProvider.get());
  }

  @Override
  public void inject(App obj) {
    obj.eventBus = coreProvider.get();
  }

  @Override
  public void inject(ErrorSnackbarManager obj) {
    ErrorSnackbarManagerMembersInjector.injectBus(obj, coreProvider.get());
  }

  @Override
  public void inject(RecentSearchManager obj) {
    RecentSearchManagerMembersInjector.injectPreferences(obj, remotePreferencesProvider.get());
  }
}
