/*
 * Event that wraps incidents for posting. The set drops duplicates by equality, and each getter
 * call returns a new list in set order.
 */
package app.route.alert;

import com.jalteren.sdk.model.Incident;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains a list of {@link com.jalteren.sdk.model.Incident} objects.
 */
public final class IncidentList {

    public final Set<Incident> incidents = new HashSet<>();

    public IncidentList(Collection<? extends Incident> incidentList) {
        this.incidents.addAll(incidentList);
    }

    public List<Incident> getIncidents() {
        if(incidents != null) {
          return new ArrayList<>(incidents);
        }
        return null;
    }
}
