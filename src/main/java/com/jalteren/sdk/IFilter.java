package com.jalteren.sdk;

import com.jalteren.sdk.model.Incident;

/**
 * Decides whether an item, or any item of an incident type, is kept.
 */
public interface IFilter<T> {
    boolean isItemAllowed(T item);

    boolean isTypeAllowed(Incident.IncidentType type);
}
