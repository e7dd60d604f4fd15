package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;

import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.GeoPoint;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class CamerasTest extends SdkTestBase {
    /** Cameras in a box over central Seattle, out-of-service ones left out. */
    @Test
    public void camerasInBoxWithoutOutOfService() {
        Outcome<List<Camera>> out = new Outcome<>();
        JalterenCore.getCameraManager().getCamerasInBox(
                new CameraManager.CamerasInBoxOptions(new GeoPoint(47.65, -122.35), new GeoPoint(47.60, -122.30))
                        .setOutOfServiceCamerasExcluded(true),
                out.as(CameraManager.IGetCamerasResponseListener.class));
        Set<Long> ids = new TreeSet<>();
        for (Camera c : out.result()) ids.add(c.getId());
        assertEquals(Set.of(1001L, 1002L), ids);
    }
}
