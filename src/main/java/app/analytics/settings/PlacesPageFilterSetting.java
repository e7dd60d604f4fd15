/*
 * Setting named PlacesPageFilter that collects filter ids in insertion order, keeping duplicates;
 * nothing here sets a value from the list.
 */
package app.analytics.settings;

import java.util.LinkedList;
import java.util.List;

public class PlacesPageFilterSetting extends Setting {
    public final List<String> filters = new LinkedList<String>();

    public PlacesPageFilterSetting() {
        super("PlacesPageFilter");
    }

    public void addFilter(String id) {
        filters.add(id);
    }
}
