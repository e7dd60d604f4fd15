/*
 * Assigns the sync service and the event bus to LocationSyncFragment's public injected fields, one
 * field per method, directly on the given instance.
 */
package app.places.edit;

import app.model.Listener;
import app.places.SavedLocationsManager;

public final class LocationSyncFragment_MembersInjector {

    public static void injectSyncService(LocationSyncFragment instance, SavedLocationsManager syncService) {
        instance.syncService = syncService;
    }

    public static void injectEventBus(LocationSyncFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
