/*
 * Backs a RecyclerView of saved locations that the user can reorder and delete, and acts as the
 * ItemEditor that touch callbacks drive. The locations list passed in is changed in place:
 * moveItem swaps its entries, and deleteItem moves an entry into the shared deletedLocations list
 * and offers undo through the SnackbarPresenter. Each row's handle starts a drag through
 * DragStartListener and its delete button calls deleteItem. The view holder tints itself while
 * selected and slides its delete button during a swipe. Once the deleted list is full, a
 * LocationLimitEvent is posted on the injected event bus and the row is not removed.
 */
package app.places.edit;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.AppComponentHolder;
import app.model.Listener;

import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;

import jalteren.android.ui.R;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public final class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.LocationViewHolder>
        implements ItemEditor {

    @Inject
    public Listener eventBus;

    public final DragStartListener dragStartListener;

    /**
     * This is the list the caller passed in, not a copy, so the caller's list always shows the
     * current order and removals. getItemCount and onBindViewHolder read it directly.
     */
    public List<SavedLocation> locations;

    /**
     * Every removed location goes here. Its size caps deletions at 30, and undo takes an entry
     * back out of it.
     */
    public List<SavedLocation> deletedLocations;

    /**
     * May be null, in which case rows are still deleted but no undo snackbar is shown.
     */
    public SnackbarPresenter snackbarPresenter;

    public EditListAdapter(SnackbarPresenter snackbarPresenter, DragStartListener dragStartListener,
                            List<SavedLocation> locations, List<SavedLocation> deletedLocations) {
        this.snackbarPresenter = snackbarPresenter;
        this.locations = locations;
        this.deletedLocations = deletedLocations;
        this.dragStartListener = dragStartListener;

        // Injection runs last, so eventBus is null until this line. deleteItem uses it only when
        // the limit is hit.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    /**
     * Special action that is emitted when the deleted locations limit is reached
     */
    public static class LocationLimitEvent {}

    /**
     * Item view holder with touch processing and click processing
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder
            implements SwipeViewHolder {
        public final TextView nameText;
        public final ImageView handleView;
        public final ImageButton deleteButton;
        public final int selectedBackgroundColor;

        public LocationViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(butterknife.R.id.text);
            handleView = (ImageView) view.findViewById(R.id.handle);
            deleteButton = (ImageButton) view.findViewById(R.id.delete);

            // The colour is resolved once per holder, so onItemSelected does no resource lookup on
            // each selection.
            selectedBackgroundColor = CompatUtils.getColor(view.getContext(), R.color.places_edit_selected_item_background);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(selectedBackgroundColor);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onSwipeProgress(float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // only the swipe action state is handled
            if (actionState != 1) {
                return;
            }

            itemView.setTranslationX(dX);

            float deleteTranslation = 0f;
            // When the swipe gets past this point, the delete button returns to its resting place.
            // For example, a 1000 px row with a 16 px margin gives a limit of 984.
            float maxTranslationX = itemView.getWidth()
                    - itemView.getResources().getDimensionPixelSize(R.dimen.horizontal_keyline_margin);

            if (dX > 0 && dX < maxTranslationX) {
                // The button moves left as far as the row moves right, but no further than its own
                // width. With a 48 px button, dX 30 gives -30 and dX 100 gives -48.
                deleteTranslation = -Math.min(dX, deleteButton.getWidth());
            }

            deleteButton.setTranslationX(deleteTranslation);
        }
    }


    /**
     * Moves values within range [fromPosition, toPosition]
     * @param fromPosition start position
     * @param toPosition end position
     * @return true if moved successfully
     */
    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between by one. On [A,B,C,D], moving from 1 to 3 swaps
        // (1,2) to give A,C,B,D, then (2,3) to give A,C,D,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(locations, i, i + 1);
            }
        } else {
            // Moving toward the front bubbles the item down. When from equals to, neither loop
            // runs and only the notification fires.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(locations, i, i - 1);
            }
        }
        // A single move notification after all the swaps lets RecyclerView animate one row instead
        // of rebinding the whole range.
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public boolean isReorderable() {
        // With one item or a null list, onBindViewHolder hides the drag handle.
        return locations != null && locations.size() > 1;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.view_places_edit_list_item, parent, false);

        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder viewHolder, final int position) {
        viewHolder.nameText.setText(locations.get(position).getName());

        if (isReorderable()) {
            viewHolder.handleView.setVisibility(View.VISIBLE);
            viewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on the first touch of the handle, with no long press.
                    // Returning false leaves the event unconsumed.
                    if (androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragStartListener.startDrag(viewHolder);
                    }
                    return false;
                }
            });
        } else {
            viewHolder.handleView.setVisibility(View.GONE);
        }

        viewHolder.deleteButton.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at click time, because the bound position goes stale
                // after moves or earlier removals.
                deleteItem(viewHolder.getAdapterPosition());
            }
        }));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void deleteItem(final int position) {
        // at most 30 deleted locations are kept
        if (deletedLocations.size() < 30) {
            // The same position index is captured for undo.
            final SavedLocation removed = this.locations.remove(position);
            deletedLocations.add(removed);
            notifyItemRemoved(position);

            if (snackbarPresenter != null) {
                // undo puts the location back to its position
                snackbarPresenter.showSnackbar(R.string.places_snackbar_place_deleted, R.string.undo,
                        new com.nispok.snackbar.listeners.ActionClickListener() {
                            @Override
                            public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
                                // Undo reinserts at the index captured at deletion time, not at
                                // wherever the item was last shown.
                                locations.add(position, removed);
                                deletedLocations.remove(removed);

                                notifyItemInserted(position);
                            }
                        });
            }
        } else {
            this.eventBus.post(new LocationLimitEvent());
            // Rebinds the row, so a row that was swiped out is drawn back in place.
            notifyItemChanged(position);
        }
    }
}
