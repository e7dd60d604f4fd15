/*
 * Collects IIncidentListener instances in one static list shared across the whole process.
 */
package com.jalteren.lib.mapitems.incidents;

import java.util.ArrayList;

public class IncidentNotifcationsManager {
    private static ArrayList<IIncidentListener> listeners = new ArrayList<IIncidentListener>();

    public static void addIncidentListener (IIncidentListener l) {
        listeners.add(l);
    }
}
