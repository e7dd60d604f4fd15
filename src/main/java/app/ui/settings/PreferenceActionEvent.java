/*
 * Carries the DeepLink that MapPreferences.handleAction has just dispatched, posted on its event
 * bus.
 */
package app.ui.settings;

public class PreferenceActionEvent {

    public final MapPreferences.DeepLink link;

    public PreferenceActionEvent(MapPreferences.DeepLink link) {
        this.link = link;
    }

    public final MapPreferences.DeepLink getLink() {
        return link;
    }
}
