/*
 * Writes the supplied event bus into the adapter's public eventBus field.
 */
package app.places.edit;

import app.model.Listener;

public final class EditListAdapter_MembersInjector {

    public static void injectEventBus(EditListAdapter instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
