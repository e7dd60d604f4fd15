/*
 * Maps a saved location's type to a drawable resource, choosing from a three-entry array ordered
 * home, work, other. Two fixed icon sets are offered. Any location that is null or not a
 * SavedLocation falls back to the third entry, and so does a null or other type.
 */
package app.util;

import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.SavedLocation;

import jalteren.android.ui.R;

public class LocationIcons {

    /**
     * icons must hold at least three entries, and a null type is treated as OTHER.
     */
    public static int selectIcon(SavedLocation.LocationType type, int[] icons) {
        if (type == null) {
            type = SavedLocation.LocationType.OTHER;
        }
        switch (type) {
            case HOME:
                return icons[0];
            case WORK:
                return icons[1];
            case OTHER:
            default:
                return icons[2];
        }
    }

    public static int typeIcon(SavedLocation.LocationType locationType) {
        return selectIcon(locationType, new int[]{
                R.drawable.ic_location_home,
                R.drawable.ic_location_work,
                R.drawable.ic_location_savedmarker,
        });
    }

    public static int locationIcon(Location location) {
        return locationIconFrom(location, new int[]{
                R.drawable.ic_location_home_slim,
                R.drawable.ic_location_work_slim,
                R.drawable.ic_location_default,
        });
    }

    public static int locationIconFrom(Location location, int[] icons) {
        SavedLocation.LocationType type = (location != null && (location instanceof SavedLocation)) ?
                ((SavedLocation) location).getType() : SavedLocation.LocationType.OTHER;

        return selectIcon(type, icons);
    }
}
