/*
 * Runs the saved-places editing dialog. The user works on a list of places, and saving hands the
 * result to a separate sync worker fragment whose state then drives the dialog. The arguments
 * Bundle is the shared state. It holds the working saved and deleted lists, which are given to the
 * list adapter, plus copies taken at show time that hasChanges compares against. saveChanges
 * starts the worker only when the lists differ. The worker's state reaches handleWorkerState
 * through a StateChangedEvent on the bus, or in onViewCreated from the worker found in the
 * fragment manager. A reorder outcome closes the dialog, a delete failure offers a retry snackbar,
 * and a pending state shows the wait dialog.
 */
package app.ui.injection;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.sdk.model.SavedLocation;

import app.di.AppComponentHolder;
import app.places.edit.DragStartListener;
import app.places.edit.EditListAdapter;
import app.places.edit.LocationSyncFragment;
import app.places.edit.StateChangedEvent;
import app.places.edit.SwipeDeleteCallback;
import app.places.edit.SnackbarPresenter;
import app.places.edit.SyncState;
import app.places.edit.Toggle;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class PlacesEditDialogFragment extends AppDialogFragment implements DragStartListener {
    public static final String TAG = PlacesEditDialogFragment.class.getSimpleName();

    /**
     * Set in onViewCreated, so startDrag must not be called before the view exists.
     */
    public ItemTouchHelper itemTouchHelper;

    /**
     * The caller's list is cast to ArrayList, so it must be one or the cast throws
     * ClassCastException.
     */
    public static void show(FragmentActivity activity, List<SavedLocation> savedLocations) {
        Bundle argument = new Bundle();
        argument.putParcelableArrayList("_saved_locations", (ArrayList<SavedLocation>) savedLocations);
        argument.putParcelableArrayList("_deleted_locations", new ArrayList<>());
        // The originals are built with new ArrayList, so later additions, removals or moves in the
        // working lists do not change them. hasChanges relies on that difference.
        argument.putParcelableArrayList(
                "_saved_locations_original",
                new ArrayList<>(argument.getParcelableArrayList("_saved_locations"))
        );
        argument.putParcelableArrayList(
                "_deleted_locations_original",
                new ArrayList<>(argument.getParcelableArrayList("_deleted_locations"))
        );

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        // Any dialog under the same tag is dismissed first, so a second edit dialog is not stacked
        // on top of it.
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }

        FragmentTransaction transaction = fm.beginTransaction();
        PlacesEditDialogFragment dialog = (PlacesEditDialogFragment) Fragment
                .instantiate(activity, PlacesEditDialogFragment.class.getName(), argument);
        // show(transaction, TAG) adds the fragment and commits the transaction itself.
        dialog.show(transaction, TAG);
    }

    public static void onSaveClicked(PlacesEditDialogFragment fragment) {
        fragment.saveChanges();
    }

    @Override
    public int getDialogTheme() {
        return R.style.Place_Dialog_Edit;
    }

    /**
     * Updates the dialog to match the sync worker's state.
     */
    public final void handleWorkerState(SyncState state) {
        // REORDER_SKIPPED is treated like success. Any state not listed falls to default and
        // leaves the dialog as it is.
        switch (state) {
            case REORDER_SUCCESS:
            case REORDER_SKIPPED:
                notifyReorderDone();
                break;
            case REORDER_FAILED:
                notifyReorderFailed();
                break;
            case DELETE_FAILED:
                showServerError();
                break;
            case PENDING:
                showProgress();
                break;
            default:
                break;
        }
    }

    /**
     * List.equals compares size and then each element in order. For example, original saved [A, B]
     * against current [B, A] makes locationsChanged true, so a pure reorder counts as a change.
     * [A, B] against [A, B], with both deleted lists equal, returns false.
     */
    public final boolean hasChanges() {
        List<SavedLocation> savedLocations = getArguments().getParcelableArrayList("_saved_locations");
        List<SavedLocation> deletedLocations = getArguments().getParcelableArrayList("_deleted_locations");
        List<SavedLocation> savedLocationsOriginal = getArguments().getParcelableArrayList("_saved_locations_original");
        List<SavedLocation> deletedLocationsOriginal = getArguments().getParcelableArrayList("_deleted_locations_original");

        boolean locationsChanged = !savedLocations.equals(savedLocationsOriginal);
        boolean hasDeletedToSave = !deletedLocations.equals(deletedLocationsOriginal);
        return locationsChanged || hasDeletedToSave;
    }

    public final void showServerError() {
        hideWorkerDialog();
        dismissWaitDialog();
        // Retry calls onSaveClicked again, which checks hasChanges once more and, if a change
        // remains, shows the sync worker again.
        makeSnackbarWithListener(R.string.jalteren_error_server_error, R.string.retry, new com.nispok.snackbar.listeners.ActionClickListener() {
            @Override
            public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
                onSaveClicked(PlacesEditDialogFragment.this);
            }
        });
    }

    /**
     * Both reorder outcomes close the worker and wait dialogs, post a Toggle whose flag is true
     * only on failure, and then close this dialog.
     */
    public final void notifyReorderFailed() {
        hideWorkerDialog();
        dismissWaitDialog();
        eventBus.post(new Toggle(true));
        dismiss();
    }

    public final void notifyReorderDone() {
        hideWorkerDialog();
        dismissWaitDialog();
        eventBus.post(new Toggle(false));
        dismiss();
    }

    public final void showProgress() {
        reshowWaitDialog();
    }

    /**
     * When nothing has changed, the dialog just closes and no sync starts. Otherwise the working
     * lists go to LocationSyncFragment through the same fragment manager that hideWorkerDialog and
     * onViewCreated search later.
     */
    public final void saveChanges() {
        if (!hasChanges()) {
            dismiss();
            return;
        }
        ArrayList<SavedLocation> savedLocations = getArguments().getParcelableArrayList("_saved_locations");
        ArrayList<SavedLocation> deletedLocations = getArguments().getParcelableArrayList("_deleted_locations");
        LocationSyncFragment.show(getFragmentManager(), savedLocations, deletedLocations);
    }

    public final void hideWorkerDialog() {
        LocationSyncFragment fragment = LocationSyncFragment.findFragment(getFragmentManager());
        // No worker is found if a sync was never started or the worker is already gone.
        if (fragment == null) return;
        fragment.dismissExisting();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_places_edit;
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @com.squareup.otto.Subscribe
    public void onMaxDeletedPlacesEvent(EditListAdapter.LocationLimitEvent event) {
        makeSnackbar(R.string.places_edit_delete_limit_reached);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection runs every time the view is created, before the toolbar and list are set up.
        AppComponentHolder.INSTANCE.main().inject(this);

        // With no toolbar, the title, menu and both click handlers are skipped.
        if (toolbar != null) {
            toolbar.setTitle(R.string.places_edit_dialog_title);
            toolbar.setNavigationIcon(2131230964);
            toolbar.inflateMenu(R.menu.places_edit_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the save item is handled here. Other items fall through to the
                    // fragment's normal options handling.
                    if (item.getItemId() == R.id.save) {
                        onSaveClicked(PlacesEditDialogFragment.this);
                        return true;
                    } else {
                        return onOptionsItemSelected(item);
                    }
                }
            });
        }

        ArrayList<SavedLocation> savedLocations = getArguments().getParcelableArrayList("_saved_locations");
        ArrayList<SavedLocation> deletedLocations = getArguments().getParcelableArrayList("_deleted_locations");
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.items);
        // Each undo snackbar is attached to the list and shown on the dialog's decor view. The
        // listener the adapter passes in becomes its undo action.
        SnackbarPresenter snackbarPresenter = new SnackbarPresenter() {
            @Override
            public void showSnackbar(int duration, int moveUpBy, com.nispok.snackbar.listeners.ActionClickListener listener) {
                com.nispok.snackbar.Snackbar snackbar = com.nispok.snackbar.Snackbar.with(getActivity());
                snackbar.attachToRecyclerView(recyclerView);
                snackbar.text(R.string.places_snackbar_place_deleted);
                snackbar.actionColorResource(R.color.accent);
                snackbar.actionLabel(R.string.undo);
                snackbar.actionListener(listener);
                snackbar.show(getDecorView());
            }
        };
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The adapter receives the undo presenter, this fragment as its DragStartListener, and the
        // working lists from the arguments.
        EditListAdapter adapter = new EditListAdapter(snackbarPresenter, this,
                savedLocations, deletedLocations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The swipe callback works on the same adapter. itemTouchHelper must be set here before
        // any drag can start.
        SwipeDeleteCallback callback = new SwipeDeleteCallback(getContext(), adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // After recreation, a sync may already be running or finished. Applying the worker's
        // current state now brings the dialog up to date without waiting for the next
        // StateChangedEvent.
        LocationSyncFragment worker = LocationSyncFragment.findFragment(getFragmentManager());
        if (worker != null) {
            handleWorkerState(worker.getState());
        }
    }

    @com.squareup.otto.Subscribe
    public void onWorkerStateChanged(StateChangedEvent event) {
        handleWorkerState(event.state);
    }
}
