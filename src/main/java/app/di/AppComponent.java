/*
 * Declares the entry points of a singleton-scoped dependency graph: one accessor for the
 * mock-location tracker, the methods inherited from AppContextProvider, and a long run of void
 * inject overloads. Each inject method takes an object created outside the graph and lets the
 * graph fill that object's injected members, so the object must be passed in before any of its
 * injected fields are read. Java picks the overload from the argument's compile-time type, and
 * only members known to that declared type are filled, so the parameter types listed here decide
 * what each caller receives. A type that needs injection but has no overload of its own either
 * fails to compile or falls back to a supertype overload.
 */
package app.di;

import com.jalteren.android.app.App;
import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.account.screens.AccountDetailsScreen;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.android.app.account.screens.AccountSignUpScreen;
import com.jalteren.android.app.push.PushTokenSyncTask;
import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.search.view.SearchMapResultDetailsView;
import com.jalteren.android.app.zentatec.feedback.ZentatecFeedbackUploadTask;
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
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenNavigationSettings;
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

import app.account.ui.AbstractAccountDialog;
import app.analytics.MixpanelTracker;
import app.analytics.settings.MapActiveLayersSetting;
import app.analytics.settings.SoundSetting;
import app.base.activity.BaseActivity;
import app.error.snackbar.ErrorSnackbarManager;
import app.leaderboard.ShareContactFragment;
import app.places.edit.EditListAdapter;
import app.places.edit.LocationSyncFragment;
import app.places.list.RoutablePlaceItem;
import app.route.alert.RouteAlertController;
import app.sound.AlertSoundFragment;
import app.speech.SpeechService;
import app.theme.DayNightFragment;
import app.ui.injection.AutoParkDetailsFragment;
import app.ui.injection.BaseFragment;
import app.ui.injection.CameraDetailsFragment;
import app.ui.injection.DangerousSlowdownDetailsFragment;
import app.ui.injection.GasStationDetailsFragment;
import app.ui.injection.IncidentDetailsFragment;
import app.ui.injection.ParkingBlockDetailsFragment;
import app.ui.injection.ParkingDetailsFragment;
import app.ui.injection.ParkingLotDetailsFragment;
import app.ui.injection.ParkingMapFragment;
import app.ui.injection.ParkingSearchDialogFragment;
import app.ui.injection.PlacesEditDialogFragment;
import app.map.navigation.RouteNavigator;
import app.mock.MockLocationTracker;
import app.permission.PermissionHelper.RequestFragment;
import app.ui.results.SearchResultAdapter;
import app.ui.settings.UpsPreferences;
import app.util.AppForegroundTracker;
import app.util.FeedbackHelper;

import javax.inject.Singleton;

@Singleton
public interface AppComponent extends AppContextProvider {
    /** The mock-location tracker (GpsModule), which the application registers for foreground changes. */
    MockLocationTracker mockLocationTracker();

    // activities
    void inject(SearchActivity obj);

    /**
     * Each concrete type listed has an exact overload, so inject(this) inside it resolves here and
     * fills fields declared in that class and in its superclasses.
     */
    void inject(MainActivity obj);

    void inject(FirstRunActivity obj);

    void inject(NavigationActivity obj);

    void inject(RouteOnMapActivity obj);

    // speech service
    void inject(SpeechService obj);

    // fragments
    void inject(SearchResultsFragment obj);

    void inject(SearchResultsMapFragment obj);

    void inject(SearchFragment obj);

    void inject(AppDrawerFragment obj);

    void inject(MapHostFragment obj);

    void inject(PlaceEditFragment obj);

    void inject(LeaderboardFragment obj);

    void inject(DayNightFragment obj);

    void inject(PlaceDetailsFragment obj);

    void inject(CommunityProfileFragment obj);

    void inject(LeaderboardFrueFragment obj);

    void inject(ForecastBarFragment obj);

    void inject(PlacesFragment obj);

    void inject(RouteForecastFragment obj);

    void inject(PlacesEditDialogFragment obj);

    void inject(CameraDetailsFragment obj);

    void inject(DangerousSlowdownDetailsFragment obj);

    void inject(IncidentDetailsFragment obj);

    void inject(ParkingSearchDialogFragment obj);

    void inject(ParkingDetailsFragment obj);

    void inject(ParkingLotDetailsFragment obj);

    void inject(AutoParkDetailsFragment obj);

    void inject(GasStationDetailsFragment obj);

    void inject(ParkingMapFragment obj);

    void inject(ParkingBlockDetailsFragment obj);

    void inject(AvatarPickerFragment avatarPickerFragment);

    /**
     * Fills only fields declared on BaseFragment and its superclasses. A subclass that reaches
     * this overload, for instance through inject(this) written inside BaseFragment where this has
     * static type BaseFragment, gets none of its own injected fields; the fragments listed above
     * need a call with their exact type for that.
     */
    void inject(BaseFragment baseFragment);

    void inject(AppDialogFragment appDialogFragment);

    void inject(MapFiltersFragment mapFiltersFragment);

    void inject(PlacesFiltersFragment placesFiltersFragment);

    // dialogs
    void inject(ShareContactPickerDialog obj);

    // views
    void inject(SearchResultAdapter obj);

    void inject(CameraDetailsView obj);

    void inject(SearchMapResultDetailsView obj);

    void inject(PlaceDetailsView obj);

    void inject(PlaceDetailsRouteInfoView obj);

    void inject(PlaceDetailsAlertView obj);

    void inject(ParkingDetailsView obj);

    void inject(IncidentDetailsView obj);

    void inject(IncidentOnRouteView obj);

    void inject(ParkingLotDetailsView obj);

    void inject(ParkingBlockDetailsView obj);

    void inject(GasStationDetailsView obj);

    void inject(DSlowdownDetailsView obj);

    void inject(CameraInlineView obj);

    void inject(DirectionsBar obj);

    void inject(AccountNameInputView obj);

    void inject(RouteIndicator obj);

    void inject(LeaderboardAvatar obj);

    void inject(RouteDetailsView obj);

    /**
     * RequestFragment is a nested type of PermissionHelper, so the nested instance is what gets
     * passed; the outer helper has no overload here.
     */
    void inject(RequestFragment obj);

    // settings
    void inject(UpsPreferences obj);

    void inject(SoundSetting obj);

    void inject(MapActiveLayersSetting obj);

    // screens
    void inject(AccountSignInScreen obj);


    // preferences
    void inject(PreferenceScreenNavigationSettings obj);

    void inject(PreferenceScreenMapAlertSettings obj);

    void inject(EditListAdapter obj);

    void inject(PreferenceContainer obj);

    void inject(RoutablePlaceItem obj);

    // screens
    void inject(AccountSignInScreen.AccountResetPasswordDialog obj);

    /**
     * Each screen class has its own overload; the reset-password dialog nested in
     * AccountSignInScreen is a separate type, so injecting the sign-in screen leaves the dialog's
     * members unset until the dialog is passed in itself.
     */
    void inject(AccountSignUpScreen obj);

    void inject(AccountDetailsScreen obj);

    // tasks
    void inject(UpsPreferenceSyncTask obj);

    /**
     * Task objects are filled in the same way as views: their injected reference fields stay null
     * until this call returns.
     */
    void inject(PushTokenSyncTask obj);

    void inject(ZentatecFeedbackUploadTask obj);

    // other
    void inject(MixpanelTracker obj);

    void inject(AlertSoundFragment obj);

    void inject(AbstractAccountDialog obj);

    void inject(ShareContactFragment obj);

    void inject(FeedbackHelper obj);

    void inject(AppForegroundTracker obj);

    void inject(RouteNavigator obj);

    void inject(RouteAlertController obj);

    void inject(ReportIncidentFragment obj);

    void inject(LocationSyncFragment obj);

    void inject(ZenModeFragment obj);

    /**
     * Same rule as BaseFragment: only BaseActivity's own and inherited fields are filled. The
     * activities near the top have exact overloads, which do reach their subclass fields.
     */
    void inject(BaseActivity obj);

    /**
     * Unlike mockLocationTracker(), which returns one binding on demand, this fills the
     * application object's fields in place.
     */
    void inject(App obj);

    /**
     * Calling an inject method again on the same object assigns its fields again; unscoped
     * bindings may then supply new instances, while singleton-scoped ones repeat the same one.
     */
    void inject(ErrorSnackbarManager obj);

    void inject(RecentSearchManager obj);
}
