package app.places.edit;

/**
 * Indicates that sync state changed
 */
public class StateChangedEvent {
    /**
     * Holds the state that was set when the event was created.
     */
    public final SyncState state;

    public StateChangedEvent(SyncState state) {
        this.state = state;
    }
}
