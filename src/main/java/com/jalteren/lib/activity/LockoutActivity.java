/*
 * Shows a lockout screen and passes head-unit connection state to a HeadUnitActivityMonitor
 * created in onCreate. On each resume, if no head unit is connected, the monitor is told of the
 * disconnect at once. Otherwise it is registered as a connection listener. Apptentive is started
 * and stopped alongside the activity.
 */
package com.jalteren.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.apptentive.android.sdk.Apptentive;
import com.jalteren.autolink.AutolinkController;
import com.jalteren.lib.R;
import com.jalteren.lib.core.HeadUnitActivityMonitor;

public class LockoutActivity extends Activity {

    private HeadUnitActivityMonitor huActivityMonitor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockout);
        huActivityMonitor = new HeadUnitActivityMonitor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing connection is reported to the monitor immediately rather than waiting for a
        // listener event.
        if (!AutolinkController.getInstance().isHeadunitConnected()) {
            huActivityMonitor.onHeadunitDisconnected(AutolinkController.getInstance().getActiveHeadunit());
        }
        else{
            AutolinkController.getInstance().addConnectionStateChangeListener(huActivityMonitor);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        huActivityMonitor.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);

    }

    @Override
    protected void onStop() {
        // Apptentive stops before super.onStop, the reverse of onStart, where it starts after
        // super.
        Apptentive.onStop(this);
        super.onStop();
    }
}
