/*
 * Holds a MapExpandMode in a public, mutable field that has no accessor.
 */
package app.model;

import com.jalteren.android.app.ui.map.MapState.MapExpandMode;

public class MapStateHolder {
    public MapExpandMode state;

    public MapStateHolder(MapExpandMode state) {
        this.state = state;
    }
}
