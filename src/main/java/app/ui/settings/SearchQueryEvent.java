/*
 * Carries a search query string, posted by MapPreferences.postSearchQuery on its bus.
 */
package app.ui.settings;

public class SearchQueryEvent {

    public final String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }

    public final String getQuery() {
        return query;
    }
}
