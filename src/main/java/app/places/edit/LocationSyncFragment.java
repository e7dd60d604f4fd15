/*
 * Runs a two-step sync of location edits in a retained fragment with no view. It first deletes the
 * locations stored under the delete key, then sends the new order of the locations stored under
 * the save key. The static show method copies both lists into the arguments, replaces any fragment
 * already registered under TAG, and commits; onCreate then injects dependencies and starts the
 * sync. Each step reports through setState, which stores the state and posts a StateChangedEvent.
 * The save step runs only after the delete step succeeds or is skipped, and the running request is
 * kept in pendingOperation so it can be cancelled.
 */
package app.places.edit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.di.AppComponentHolder;
import app.model.Listener;
import app.places.SavedLocationsManager;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public final class LocationSyncFragment extends Fragment {

    /**
     * The tag that show adds the fragment under and findFragment looks up.
     */
    public static final String TAG = LocationSyncFragment.class.getName();

    /**
     * Argument keys for the two lists. A missing key reads as null, and that step is skipped.
     */
    private static final String LOCATIONS_SAVE = "_locations_to_save";
    private static final String LOCATIONS_DELETE = "_locations_to_delete";

    @Inject
    public SavedLocationsManager syncService;
    @Inject
    public Listener eventBus;

    /**
     * Holds the delete request, then the save request once it starts. cancelPending cancels
     * whichever is current.
     */
    public ICancellable pendingOperation;

    public SyncState state = SyncState.PENDING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setRetainInstance(true) keeps this instance across configuration changes, so onCreate
        // and the sync are not run again for the same fragment.
        AppComponentHolder.INSTANCE.main().inject(this);

        // keep instance
        setRetainInstance(true);

        // Runs synchronously here. With both lists empty, PENDING, DELETE_SKIPPED and
        // REORDER_SKIPPED are all posted before onCreate returns.
        start();
    }

    public final void start() {
        setState(SyncState.PENDING);

        deleteLocations();
    }

    public final void deleteLocations() {
        // Needs arguments to be set. show always sets them, even when both lists are null.
        List<SavedLocation> locations = getArguments().getParcelableArrayList(LOCATIONS_DELETE);
        if (locations != null && locations.size() != 0) {
            pendingOperation = syncService.deleteLocations(locations, new LocationsManager.IDeleteSavedLocationResponseListener() {
                @Override
                public void onResult(List<SavedLocation> list) {
                    // With both lists non-empty and both calls succeeding, the events are PENDING,
                    // DELETE_SUCCESS, then REORDER_SUCCESS.
                    setState(SyncState.DELETE_SUCCESS);

                    // proceed to save operation
                    saveLocations();
                }

                @Override
                public void onError(com.jalteren.sdk.Error iftError) {
                    // A failed delete ends the sync here, and the save step is never started.
                    setState(SyncState.DELETE_FAILED);
                }
            });
        } else {
            setState(SyncState.DELETE_SKIPPED);
            // delete operation was skipped, proceed to save operation
            saveLocations();
        }
    }

    public final void saveLocations() {
        List<SavedLocation> locations = getArguments().getParcelableArrayList(LOCATIONS_SAVE);
        if (locations != null && locations.size() != 0) {
            pendingOperation = syncService.updateLocationsOrder(locations, new SavedLocationsManager.BooleanListener() {
                @Override
                public void onResult(Boolean result) {
                    // A false result counts as a failure, just like onError.
                    setState(!result ? SyncState.REORDER_FAILED : SyncState.REORDER_SUCCESS);
                }

                @Override
                public void onError(com.jalteren.sdk.Error iftError) {
                    setState(SyncState.REORDER_FAILED);
                }
            });
        } else {
            setState(SyncState.REORDER_SKIPPED);
        }
    }

    public SyncState getState() {
        return state;
    }

    public final void setState(SyncState state) {
        this.state = state;

        // Every state, PENDING included, is posted through eventBus.post.
        eventBus.post(new StateChangedEvent(this.state));
    }

    public final void cancelPending() {
        if (pendingOperation != null) {
            // Clearing the reference means a second call does nothing instead of cancelling the
            // same request again.
            pendingOperation.cancel();
            pendingOperation = null;
        }
    }

    /**
     * Removes the existing sync fragment, canceling any pending operation
     */
    public void dismissExisting() {
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();

        // Looks up by tag rather than using this, so it removes whichever sync fragment is
        // currently registered.
        LocationSyncFragment fragment = findFragment(fragmentManager);
        if (fragment != null) {
            fragment.cancelPending();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    public static LocationSyncFragment findFragment(androidx.fragment.app.FragmentManager fragmentManager) {
        return (LocationSyncFragment) fragmentManager.findFragmentByTag(TAG);
    }

    /**
     * Shows location sync fragment, sync will start immediately. {@link StateChangedEvent} will be
     * dispatched on sync state change.
     *
     * @param fragmentManager manager to attach sync fragment to
     * @param locationsToSave locations that should be saved
     * @param locationsToDelete locations that should be deleted
     * @return sync fragment instance
     */
    public static LocationSyncFragment show(androidx.fragment.app.FragmentManager fragmentManager,
                                             List<SavedLocation> locationsToSave,
                                             List<SavedLocation> locationsToDelete) {
        LocationSyncFragment locationSyncFragment = findFragment(fragmentManager);

        // The old fragment is cancelled and removed in its own transaction before the new one is
        // added.
        if (locationSyncFragment != null) {
            // remove the previous sync fragment
            locationSyncFragment.dismissExisting();
        }

        locationSyncFragment = new LocationSyncFragment();

        Bundle arguments = new Bundle();
        if (locationsToSave != null) {
            // The copy goes into a new ArrayList, which putParcelableArrayList requires. Later
            // changes to the caller's list do not reach the stored argument.
            arguments.putParcelableArrayList(LOCATIONS_SAVE, new ArrayList<SavedLocation>(locationsToSave));
        }
        if (locationsToDelete != null) {
            arguments.putParcelableArrayList(LOCATIONS_DELETE, new ArrayList<SavedLocation>(locationsToDelete));
        }
        locationSyncFragment.setArguments(arguments);

        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(locationSyncFragment, LocationSyncFragment.TAG);
        // The sync starts when the fragment manager carries out this commit and calls onCreate.
        fragmentTransaction.commit();

        return locationSyncFragment;
    }
}
