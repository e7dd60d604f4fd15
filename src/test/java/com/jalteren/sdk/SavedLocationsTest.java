package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SavedLocation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class SavedLocationsTest extends SdkTestBase {
    static List<String> savedNames(LocationsManager manager) {
        Outcome<List<SavedLocation>> out = new Outcome<>();
        manager.getSavedLocations(null, out.as(LocationsManager.IGetSavedLocationsResponseListener.class));
        List<String> names = new ArrayList<>();
        for (SavedLocation l : out.result()) names.add(l.getName());
        return names;
    }

    /** Save a place, see it listed, delete it, and it is gone. */
    @Test
    public void saveListDelete() {
        awaitToken();
        LocationsManager manager = new LocationsManager();
        Outcome<SavedLocation> saved = new Outcome<>();
        manager.saveLocation(new LocationsManager.SaveLocationOptions(
                new SavedLocation("Work", SavedLocation.LocationType.WORK, "600 Pine St", new GeoPoint(47.6130, -122.3355))),
                saved.as(LocationsManager.ISaveLocationResponseListener.class));
        SavedLocation work = saved.result();
        assertNotNull(work.getId());
        assertEquals(List.of("Work"), savedNames(manager));

        Outcome<List<SavedLocation>> deleted = new Outcome<>();
        manager.deleteLocation(new LocationsManager.DeleteLocationOptions(Collections.singletonList(work)),
                deleted.as(LocationsManager.IDeleteSavedLocationResponseListener.class));
        assertNotNull(deleted.result());
        assertEquals(List.of(), savedNames(manager));
    }
}
