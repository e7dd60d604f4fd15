/*
 * Shows a dialog for adding or editing one saved place: a name field, an address field that opens
 * a search dialog instead of taking typed input, three radio buttons for the place type, and a
 * small display-only map. onCreate takes the original location from the arguments and keeps a
 * separate edited copy. The handlers change that copy, renderState redraws the screen from it, and
 * unsaved changes are found by comparing the copy with the original. Address picks arrive as
 * SearchHit events, are resolved first when needed, and then update the copy. Saving validates the
 * fields, creates or updates through the places repository, and closes on success, while a
 * reference counter tracks the wait dialog and map loading.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.map.routes.RouteMapFragment;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.SearchHit;
import app.places.SavedLocationsManager;
import app.places.edit.Toggle;
import app.data.CachedGeocoder;
import app.data.SearchResultResolver;
import app.ui.injection.ConfirmationDialogFragment;
import app.validators.NotEmptyValidator;
import app.util.LocationIcons;
import app.util.RefCounter;
import app.util.CancellableRegistry;

import jalteren.android.ui.R;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlaceEditFragment extends AppDialogFragment
    implements OnMapReadyCallback {

  /**
   * Package-visible tag, also used as the key for the wait-dialog count in idlingResource.
   */
  static final String FRAGMENT_TAG = "_place_edit_fragment";
  /**
   * Child fragment tag for the map, so onCreateView finds an existing map fragment again instead
   * of adding a second one; also the key for the map-loading count.
   */
  private static final String MAP_FRAGMENT_TAG = "_place_edit_map_fragment";
  /**
   * Argument keys. The original location and the location type are set once by
   * newInstanceWithType. The edited copy and the UI state are written back into the arguments so
   * onCreate can read them again after recreation.
   */
  private static final String KEY_ORIGINAL_LOCATION = "_place_edit_fragment_location_original";
  private static final String KEY_EDITED_LOCATION = "_place_edit_fragment_location";
  private static final String KEY_LOCATION_TYPE = "_location_type";

  private static final String KEY_UI_STATE = "_place_edit_fragment_ui_state";

  /** Places repository. */
  @Inject public SavedLocationsManager placesRepository;

  /** Search Manager. */
  @Inject public CachedGeocoder searchHelper;

  @Inject public LeaderboardService leaderboardService;

  /** Subscription cancellation helper. */
  @Inject public CancellableRegistry subscriptions;

  /**
   * Counter keyed by tag: it goes up while the wait dialog is showing or the map is loading, and
   * down when each ends, so the calls below must stay paired.
   */
  @Inject
  @Named("ReferencedCappuccinoIdlingResource")
  public RefCounter idlingResource;

  /**
   * Found or created in onCreateView, so renderState and onTypeClicked can only run once the view
   * exists.
   */
  public RouteMapFragment routeMapFragment;

  @BindView(R.id.save_btn)
  public TextView saveButton;

  @BindView(R.id.name)
  public MaterialEditText nameText;

  @BindView(R.id.address)
  public MaterialEditText addressText;

  @BindViews({R.id.place_type_home, R.id.place_type_work, R.id.place_type_other})
  public RadioButton[] placeTypes;

  public static final Logger logger = LoggerFactory.getLogger(PlaceEditFragment.class);

  /** Location we are adding to / or editing. */
  public SavedLocation editedLocation;

  /** Location we started with. */
  public SavedLocation originalLocation;

  /** Indicates if we are editing saved places or adding new place. */
  public UiState uiState;

  /**
   * Lowers the count after the base class hides the dialog; each reshowWaitDialog needs exactly
   * one matching call here, which both save listener branches and both resolve callbacks provide.
   */
  @Override
  public void dismissWaitDialog() {
    super.dismissWaitDialog();
    idlingResource.decrement(FRAGMENT_TAG);
  }

  @Override
  public void reshowWaitDialog() {
    idlingResource.increment(FRAGMENT_TAG);
    super.reshowWaitDialog();
  }

  /**
   * Asks before closing only when hasUnsavedChanges finds a difference; the _unsaved_changes flag
   * is what onConfirmationDialogPositiveClick looks for to close this dialog.
   */
  public final void confirmDismiss() {
    if (hasUnsavedChanges()) {
      // We have unsaved changes -> confirm dismiss
      final Bundle dialogParameters = new Bundle();
      dialogParameters.putBoolean("_unsaved_changes", true);
      showConfirmationDialog(
          R.string.unsaved_dialog_title,
          R.string.unsaved_dialog_text,
          R.string.unsaved_dialog_negative_action,
          R.string.unsaved_dialog_positive_action,
          dialogParameters);
    } else {
      dismiss();
    }
  }

  /**
   * Copies the current name and address text into editedLocation before comparing, so typed text
   * counts as well as a changed type or address; the copy keeps those values afterwards.
   */
  public final boolean hasUnsavedChanges() {
    editedLocation.setName(nameText.getText().toString());
    editedLocation.setAddress(addressText.getText().toString());

    return !editedLocation.equals(originalLocation);
  }

  @Override
  public int getDialogTheme() {
    return R.style.Place_Dialog_Edit;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_place_edit;
  }

  /** Shows address search screen. */
  public void showAddressSearch(@StringRes final int title, int searchType) {
    // Removes any search dialog already shown under the same tag in the same transaction, so only
    // one is shown at a time.
    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    final Fragment dialog = fragmentManager.findFragmentByTag(SearchFragment.DIALOG_TAG);

    if (dialog != null) {
      fragmentTransaction.remove(dialog);
    }

    // show the dialog; the search type (also its result tag) chooses the dialog's search
    final SearchFragment search = SearchFragment.newInstanceForSearch(getString(title), searchType, true, true, true);
    // onSearchResultReceived handles only hits whose position is 100, the value the address field
    // passes here.
    search.getArguments().putInt(SearchFragment.searchTypeArgKey, searchType);
    search.show(fragmentTransaction, SearchFragment.DIALOG_TAG);
  }

  /**
   * renderState calls this on every redraw, so clearing first keeps validators from piling up. The
   * second validator rejects text that placesRepository.isNameTaken reports as taken for
   * editedLocation.
   */
  public final void setupNameValidators() {
    nameText.clearValidators();

    nameText
        .addValidator(new NotEmptyValidator(getString(R.string.places_edit_validation_name_required)))
        .addValidator(
            new METValidator(getString(R.string.places_edit_validation_name_in_use)) {
              @Override
              public boolean isValid(@NonNull CharSequence s, boolean isEmpty) {
                String value = s.toString();

                return !placesRepository.isNameTaken(value, editedLocation);
              }
            });
  }

  /**
   * Redraws from editedLocation: validators, address, checked type, map marker and camera, title
   * and button label. The name field is filled only in onCreateView, so typed text survives the
   * redraw after a search result.
   */
  public final void renderState(UiState uiState) {
    setupNameValidators();

    SavedLocation.LocationType locationType = editedLocation.getType();

    // make sure we don't show keyboard
    CompatUtils.changeKeyboardVisibility(getActivity(), nameText, false);

    // we don't need the menu anymore
    toolbar.getMenu().clear();
    toolbar.setNavigationIcon(2131230964);

    addressText.setText(editedLocation.getAddress());

    // HOME checks index 0, WORK index 1, and any other type index 2, matching the home, work,
    // other order of the bound buttons.
    switch (locationType) {
      case HOME:
        placeTypes[0].setChecked(true);
        break;
      case WORK:
        placeTypes[1].setChecked(true);
        break;
      default:
        placeTypes[2].setChecked(true);
        break;
    }

    LatLng pos = GeoUtils.geoPointToLatLng(editedLocation.getGeoPoint());
    routeMapFragment.setDestination(pos, LocationIcons.locationIcon(editedLocation));
    // Zoom 15 matches the first camera move in onMapReady.
    routeMapFragment.animateToLocation(pos, 15.0f, null, null);

    // Add mode shows the search title and an Add label; Edit shows the place's own name and Save.
    switch (uiState) {
      case Add:
        toolbar.setTitle(R.string.places_search_title);
        saveButton.setText(R.string.add);
        break;
      default:
        toolbar.setTitle(editedLocation.getName());
        saveButton.setText(R.string.save);
        break;
    }
  }

  /**
   * Both fields must pass; && skips the address check when the name fails.
   */
  public final boolean isValid() {
    boolean result = nameText.validate();

    result = result && addressText.validate();

    return result;
  }

  @Override
  public void onConfirmationDialogPositiveClick(ConfirmationDialogFragment dialog) {
    super.onConfirmationDialogPositiveClick(dialog);

    // Only the dialog built in confirmDismiss carries this key; other confirmations stop after the
    // base handling.
    if( dialog.getArguments().containsKey("_unsaved_changes")) {
      dismiss();
    }
  }

  @Override
  public final void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before anything that uses the injected repository, geocoder or counter.
    AppComponentHolder.INSTANCE.main().inject(this);

    final Bundle args = getArguments();
    if (args != null) {
      originalLocation = args.getParcelable(KEY_ORIGINAL_LOCATION);

      // Restored place
      editedLocation = args.getParcelable(KEY_EDITED_LOCATION);
      // With no stored edited copy, the original is cloned and the clone stored, so edits never
      // touch originalLocation and hasUnsavedChanges has something to compare against.
      if (editedLocation == null) {
        editedLocation = (SavedLocation) originalLocation.clone();

        getArguments().putParcelable(KEY_EDITED_LOCATION, editedLocation);
      }

      // The state is kept as an enum ordinal and defaults to Edit, so reordering UiState changes
      // what stored values mean. An empty id forces Add, so a place without an id always opens in
      // add mode.
      uiState = UiState.values()[
          getArguments().getInt(KEY_UI_STATE, UiState.Edit.ordinal())];

      if( TextUtils.isEmpty(editedLocation.getId() )) {
        uiState = UiState.Add;
      }
    }
  }


  @Override
  @Nullable
  public final View onCreateView(
      final LayoutInflater cloneInContext,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {

    final View v = super.onCreateView(cloneInContext, container, savedInstanceState);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In Edit mode back navigation goes through confirmDismiss; in Add mode it closes without
        // asking.
        if( uiState == UiState.Edit ) {
          confirmDismiss();
        }
        else {
          dismiss();
        }
      }
    });
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
      }
    });

    // The only place the name field is filled from the model.
    nameText.setText(editedLocation.getName());
    addressText.setText(editedLocation.getAddress());

    // Disable text input
    addressText.setKeyListener(null);
    addressText.setInputType(InputType.TYPE_NULL);
    addressText.setFocusable(false);
    addressText.setFocusableInTouchMode(false);
    addressText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Address search
            showAddressSearch(R.string.places_edit_address, 100);
          }
        });

    final FragmentManager fragmentManager = getChildFragmentManager();

    // Route Map Fragment
    routeMapFragment = (RouteMapFragment) fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);
    // Reuses a map fragment kept by the child fragment manager, so recreation does not add a
    // duplicate.
    if (routeMapFragment == null) {
      // create new
      routeMapFragment = new RouteMapFragment();

      final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.map_container, routeMapFragment, MAP_FRAGMENT_TAG);
      // commit is asynchronous; the settings below are applied to the fragment object right away.
      fragmentTransaction.commit();
    }

    // Display-only map: no gestures, no location tracking, no traffic layer and no click handler.
    routeMapFragment.setGesturesEnabled(false);
    routeMapFragment.addOnMapReadyListener(this);
    routeMapFragment.enableCurrentLocationTracking(false);
    routeMapFragment.setTrafficOverlayVisible(false);
    routeMapFragment.setOnMapClickListener(null);

    // Counts the map as loading until onMapReady lowers the count; onDestroyView calls remove for
    // this key rather than decrement.
    idlingResource.increment(MAP_FRAGMENT_TAG);

    renderState(uiState);

    return v;
  }

  @Override
  public void onDestroyView() {
    // Cancel pending subscriptions
    subscriptions.cancelAll();

    // Called after subscriptions.cancelAll, which cancels the requests that onSaveClick and the
    // resolver registered.
    idlingResource.remove(MAP_FRAGMENT_TAG);

    super.onDestroyView();
  }

  @Override
  public void onMapReady(final GoogleMap googleMap) {
    logger.trace("Map initialized.");

    // Move the camera to the selected place
    if (editedLocation != null) {
      googleMap.moveCamera(
          CameraUpdateFactory.newLatLngZoom(
              GeoUtils.geoPointToLatLng(editedLocation.getGeoPoint()), 15.0f));
    }

    idlingResource.decrement(MAP_FRAGMENT_TAG);
  }

  /**
   * Invalid fields stop the save and show their errors. Name and address are copied in, then Add
   * always creates, while Edit updates only when a difference is found and otherwise just closes.
   * Both requests share one listener: on success it posts Toggle(false), hides the wait dialog and
   * closes; on failure it shows a network error and keeps the dialog open.
   */
  @OnClick(R.id.save_btn)
  public void onSaveClick() {
    // Validate data
    if( !isValid() ) {
      return;
    }

    editedLocation.setName(nameText.getText().toString());
    editedLocation.setAddress(addressText.getText().toString());

    final LocationsManager.ISaveLocationResponseListener responseListener =
        new LocationsManager.ISaveLocationResponseListener() {
          @Override
          public void onResult(SavedLocation savedLocation) {
            // Notify that the places have changed
            eventBus.post( new Toggle(false));

            // Hide the progress
            dismissWaitDialog();

            // dismiss the dialog
            dismiss();
          }

          @Override
          public void onError( com.jalteren.sdk.Error error) {
            // Hide the progress
            dismissWaitDialog();

            // Show the error
            makeSnackbar(R.string.jalteren_network_error);
          }
        };

    if (uiState == UiState.Add) {
      reshowWaitDialog();

      // Add a new place
      subscriptions.add(placesRepository.createLocation(editedLocation, responseListener));

      CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.ADD_PLACE);

      // newInstance passes 700. Here 700 reports leaderboard event 7 and 701 reports event 10; any
      // other value, including 0 when the key is missing, reports nothing.
      switch( getArguments().getInt( KEY_LOCATION_TYPE )) {
        case 700:
          leaderboardService.reportEvent( 7 );
          break;
        case 701:
          leaderboardService.reportEvent( 10 );
          break;
      }
    } else {
      // We are editing the location

      // Check if we have changed it
      if (hasUnsavedChanges()) {
        reshowWaitDialog();

        subscriptions.add(placesRepository.updateLocation(editedLocation, responseListener));

        CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.MODIFIED_PLACE);
      } else {
        dismiss();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Written into the arguments rather than outState, because onCreate reads the edited copy and
    // UI state back from the arguments.
    getArguments().putParcelable(KEY_EDITED_LOCATION, editedLocation);
    getArguments().putInt(KEY_UI_STATE, uiState.ordinal());
  }

  @com.squareup.otto.Subscribe
  public void onSearchResultReceived(final SearchHit hit) {
    if (hit == null || hit.result == null) {
      return;
    }

    // Only hits with position 100, the value the address field passes, are handled; others are
    // ignored.
    if (hit.position == 100) {
      // An unsaved result is resolved first. On success the same hit is handled again from the
      // top, and the wait-dialog count goes up once here and down once in either callback.
      if (!hit.result.isSaved()) {
        // Resolve before using the result
        reshowWaitDialog();

        SearchResultResolver.resolve(
            hit.result,
            searchHelper,
            subscriptions,
            null,
            new SearchResultResolver.ResolveCallback() {
              @Override
              public void onSuccess() {
                dismissWaitDialog();
                onSearchResultReceived(hit);
              }

              @Override
              public void onError(final com.jalteren.sdk.Error error) {
                // Hide the progress
                dismissWaitDialog();

                // Show the error
                makeSnackbar(R.string.jalteren_network_error);
              }
            });
        return;
      }

      GeoPoint geoPoint = GeoUtils.latLngToGeoPoint(hit.result.getRoutePoint());
      // A result without a valid route point leaves the place unchanged and shows a snackbar.
      if (!GeoPoint.isValid(geoPoint)) {
        makeSnackbar(R.string.search_result_no_location);
        return;
      }

      editedLocation.setAddress(hit.result.getAddress());
      editedLocation.setGeoPoint(geoPoint);

      renderState(uiState);
    }
  }

  @OnClick({R.id.place_type_home, R.id.place_type_work, R.id.place_type_other})
  public void onTypeClicked(final RadioButton radioButton) {
    // Any id other than home or work maps to OTHER. Only the type and map marker change; the title
    // and the other fields stay as they are.
    radioButton.setChecked(true);

    SavedLocation.LocationType type = SavedLocation.LocationType.OTHER;
    switch (radioButton.getId()) {
      case R.id.place_type_home:
        type = SavedLocation.LocationType.HOME;
        break;
      case R.id.place_type_work:
        type = SavedLocation.LocationType.WORK;
        break;
    }

    editedLocation.setType(type);
    routeMapFragment.setDestination(
        GeoUtils.geoPointToLatLng(editedLocation.getGeoPoint()),
        LocationIcons.locationIcon(editedLocation));
  }

  public enum UiState {
    Add,
    Edit
  }

  public static PlaceEditFragment newInstance(final SavedLocation location) {
    // Uses 700 as the location type.
    return newInstanceWithType(location, 700 );
  }

  /**
   * The location is stored as the original; onCreate makes the edited copy.
   */
  public static PlaceEditFragment newInstanceWithType(final SavedLocation location, int locationType) {
    final PlaceEditFragment f = new PlaceEditFragment();
    final Bundle bundle = new Bundle();
    bundle.putInt(KEY_LOCATION_TYPE, locationType);
    bundle.putParcelable(KEY_ORIGINAL_LOCATION, location);
    f.setArguments(bundle);
    return f;
  }
}
