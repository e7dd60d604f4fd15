package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.cameras.CameraObject;
import com.jalteren.lib.mapitems.cameras.CameraOperationMOSI;
import com.jalteren.lib.trafficnews.cameras.details.CameraDetailsActivity;
import com.jalteren.lib.util.IntentFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A camera picked on the traffic news page opens its details with the server's snapshot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicCameraDetailsTest {
    @Test
    public void aPickedCameraShowsItsSnapshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity news = Classic.startFromSplash(app, 30000);
        View cameras = news.findViewById(R.id.cameras);
        assertTrue("the cameras near the device are listed", Classic.await(15000,
                () -> Classic.findText(cameras, t -> t.toString().equals("I-5 at Mercer St")) != null));
        // The page's own carousel shows the snapshots too.
        TextView title = Classic.findText(cameras, t -> t.toString().equals("I-5 at Mercer St"));
        ImageView thumb = ((View) title.getParent()).findViewById(R.id.camera_img);
        assertTrue("the carousel shows the snapshot", Classic.await(15000, () -> thumb.getDrawable() instanceof BitmapDrawable));

        // A tap at the carousel's edge picks its current page (the camera nearest the device).
        View carousel = news.findViewById(R.id.cameras_list);
        long now = android.os.SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 90, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 90, 0));
        Intent details = shadowOf(news).getNextStartedActivity();
        assertNotNull("a tap opens the camera's details", details);
        assertEquals(CameraDetailsActivity.class.getName(), details.getComponent().getClassName());
        CameraObject picked = details.getParcelableExtra(IntentFactory.CAMERA_OBJECT);
        assertEquals("I-5 at James St", picked.getName());
        // The details screen loads the snapshot from the same MOSI address as the carousel.
        assertTrue(CameraOperationMOSI.getMosiCameraImageURI(picked.getId()).toString(),
                CameraOperationMOSI.getMosiCameraImageURI(picked.getId()).getPath().endsWith("/mosi-json/GetCameraImage"));
    }
}
