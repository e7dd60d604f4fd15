/*
 * Orders clustered incidents by passing their wrapped Incident models to the comparator from
 * IncidentUtils.getDefaultComparator, which is fetched once per instance and reused for every
 * comparison.
 */
package com.jalteren.sdk.ui.map.incidents;

import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.model.Incident;

import java.util.Comparator;

public class ClusteredIncidentComparator implements Comparator<ClusteredIncident> {

    public final Comparator<Incident> defaultComparator;

    public ClusteredIncidentComparator() {
        this.defaultComparator = IncidentUtils.getDefaultComparator();
    }

    @Override
    public int compare(ClusteredIncident o1, ClusteredIncident o2) {
        return defaultComparator.compare(o1.getModel(), o2.getModel());
    }
}
