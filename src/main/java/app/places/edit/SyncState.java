package app.places.edit;

/**
 * Synchronization state
 */
public enum SyncState {
    /**
     * Default state, waiting for something
     */
    PENDING,
    /**
     * Delete operation was skipped
     */
    DELETE_SKIPPED,
    /**
     * Delete operation was successful
     */
    DELETE_SUCCESS,
    /**
     * Delete operation failed
     */
    DELETE_FAILED,
    /**
     * Locations sort operation was skipped
     */
    REORDER_SKIPPED,
    /**
     * Sort operation successful
     */
    REORDER_SUCCESS,
    /**
     * Sort operation failed
     */
    REORDER_FAILED
}
