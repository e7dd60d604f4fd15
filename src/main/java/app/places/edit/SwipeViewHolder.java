package app.places.edit;

/**
 * Helper view animations and transformations on swipe actions
 */
public interface SwipeViewHolder {
    /**
     * Item is being selected, for example was long clicked and not released
     */
    void onItemSelected();

    /**
     * Item selection was cleared, for example it was selected and released
     */
    void onItemClear();

    /**
     * Action is being performed, progress is updating
     *
     * @param dX how much it's moved horizontally
     * @param dY how much it's moved vertically
     * @param actionState current action state, 1 while swiping
     * @param isCurrentlyActive true if this view is currently being controlled by the user or false it is selected but animating to its final position.
     */
    void onSwipeProgress(float dX, float dY, int actionState, boolean isCurrentlyActive);
}
