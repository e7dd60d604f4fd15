package app.places.edit;

/**
 * Defines basic mutations for list items
 */
public interface ItemEditor {
    /**
     * Move item from fromPosition to toPosition
     *
     * @param fromPosition start position
     * @param toPosition   end position
     * @return true if moved, false otherwise
     */
    boolean moveItem(int fromPosition, int toPosition);

    /**
     * Delete an item
     *
     * @param position current position at on adapter
     */
    void deleteItem(int position);

    /**
     * Check if items can be moved currently
     *
     * @return boolean if moving currently allowed
     */
    boolean isReorderable();
}
