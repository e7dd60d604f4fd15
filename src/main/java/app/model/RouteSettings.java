/*
 * Takes a Setting in its constructor but keeps no reference to it.
 */
package app.model;

import app.analytics.settings.Setting;

public class RouteSettings {
    public RouteSettings(Setting setting) {
    }
}
