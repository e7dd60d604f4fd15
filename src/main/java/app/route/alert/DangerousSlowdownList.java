/*
 * Event that wraps the slowdowns reported for the tracked route so they can be posted to the event
 * sink.
 */
package app.route.alert;

import com.jalteren.sdk.model.DangerousSlowdown;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains a list of {@link DangerousSlowdown} objects.
 */
public final class DangerousSlowdownList {

    public final Set<DangerousSlowdown> dangerousSlowdowns = new HashSet<>();

    public DangerousSlowdownList(Collection<? extends DangerousSlowdown> slowdowns) {
        // Copying into a HashSet drops any entry equal to one already added, and a null collection
        // makes addAll throw.
        dangerousSlowdowns.addAll(slowdowns);
    }

    /**
     * Each call returns a new ArrayList in the set's iteration order, not in the order the
     * slowdowns were given.
     */
    public List<DangerousSlowdown> getDangerousSlowdowns() {
        if(dangerousSlowdowns != null) {
            return new ArrayList<>(dangerousSlowdowns);
        }
        return null;
    }
}
