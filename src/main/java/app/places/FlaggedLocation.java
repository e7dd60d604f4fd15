/*
 * Pairs a SavedLocation with a mutable boolean flag, which stays false when the one-argument
 * constructor is used.
 */
package app.places;

import com.jalteren.sdk.model.SavedLocation;

public class FlaggedLocation {

    public final SavedLocation location;
    /**
     * The only field that can change after construction; location is final.
     */
    public boolean flagged;

    public FlaggedLocation(SavedLocation location) {
        this.location = location;
    }

    public FlaggedLocation(SavedLocation location, boolean flagged) {
        this(location);
        this.flagged = flagged;
    }

    public final SavedLocation getLocation() {
        return location;
    }

    public final boolean isFlagged() {
        return flagged;
    }
}
