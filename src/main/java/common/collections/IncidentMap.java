package common.collections;

import java.util.HashMap;

/**
 * Incidents of a route response by id.
 */
public class IncidentMap<T> extends HashMap<Long, T> {

    public T put(long id, T item) {
        return super.put(id, item);
    }

    public T get(long id) {
        return super.get(id);
    }
}
