package com.jalteren.lib.drivetimewarnings;

import com.google.android.maps.GeoPoint;

import java.util.Vector;

/**
 * Source of the points a drive is followed on (drivingPoints) and of the points that raise a
 * drive time warning when approached (monitoredPoints). The points already warned about are kept
 * here so that a source does not offer them again.
 */
public abstract class MonitoredPointsDataSource {

    /** Told when the source has new points. */
    public interface MonitoredPointsDataSourceChangedListener {
        void onMonitoredPointsDataSourceChanged();
    }

    protected MonitoredPointsDataSourceChangedListener monitoredPointsDataSourceChangedListener;

    private final Vector<MonitoredPoint> monitoredPointsNotified = new Vector<MonitoredPoint>();

    public abstract Vector<GeoPoint> drivingPoints();

    public abstract Vector<MonitoredPoint> monitoredPoints();

    /** Stops the source's background work. */
    public abstract void cleanup();

    public void setMonitoredPointsDataSourceChangedListener(MonitoredPointsDataSourceChangedListener listener) {
        this.monitoredPointsDataSourceChangedListener = listener;
    }

    public Vector<MonitoredPoint> getMonitoredPointsNotified() {
        return monitoredPointsNotified;
    }

    /** Records that the warning for the point was given. */
    public void addMonitoredPointNotified(MonitoredPoint point) {
        monitoredPointsNotified.add(point);
    }
}
