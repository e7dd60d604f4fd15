/*
 * Abstract base for an incident marker on the map, built either from an IncidentObject or from a
 * bare point and id. Static helpers measure the straight-line distance from the device position
 * held in Globals to a GeoPoint, and decide whether that point is beyond the confirmation limit.
 * Instance methods reuse them to build localized distance, bearing, too-far and delay strings in
 * miles or kilometres, as chosen by Utility.useMiles(). The anchor depends on the item's state,
 * and tapping an enabled item queues it with the map's popup manager.
 */
package com.jalteren.lib.mapitems.incidents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class IncidentMapItem extends MapItem {
    /**
     * Only a distance strictly greater than this counts as too far, so an incident exactly 3219 m
     * away can still be confirmed.
     */
    private static final int MAX_DISTANCE_TO_CONFIRM_INCIDENT_METERS = 3219;

    protected IncidentObject dataItem;
    protected int eventCode;

    protected boolean showDistanceToIncident;
    protected boolean showDelay;
    /**
     * Returned by getAnchor instead of the inherited anchor while the item is MINIMIZED; set in
     * init.
     */
    private float[] anchorMinimized;

    /**
     * Converts E6 microdegrees to degrees by dividing by 1e6, so 40712800 becomes 40.7128.
     * Location.distanceBetween puts the distance in meters into result[0]. The current coordinates
     * are not checked here, but isTooFar checks them for NaN before calling.
     */
    public static final double getDistanceFromCurrentLocation(GeoPoint point) {
        float[] result = new float[3];

        double startLat = (double) point.getLatitudeE6() / 1e6;
        double startLng = (double) point.getLongitudeE6() / 1e6;

        double endLat = Globals.getCurrentLatitude();
        double endLng = Globals.getCurrentLongitude();

        Location.distanceBetween(startLat, startLng, endLat, endLng, result);
        return result[0];
    }

    public static final boolean isTooFar(GeoPoint point) {
        // An unknown position (either coordinate NaN) counts as too far, so an incident cannot be
        // confirmed without a fix.
        if (Double.isNaN(Globals.getCurrentLatitude()) || Double.isNaN(Globals.getCurrentLongitude())) {
            return true;
        }

        return getDistanceFromCurrentLocation(point) > MAX_DISTANCE_TO_CONFIRM_INCIDENT_METERS;
    }

    @Override
    public float[] getAnchor() {
        if (getState() == MapItemState.MINIMIZED) {
            return anchorMinimized;
        }
        return anchor;
    }

    /**
     * Both constructors call this, so every instance has both anchors set before getAnchor can be
     * used.
     */
    private void init() {
        anchor = new float[]{0.5f, 0.88f};
        this.anchorMinimized = new float[]{0.5f, 0.5f};
    }

    public IncidentMapItem(GeoPoint location, int id) {
        super(location, id);
        init();
    }

    /**
     * eventCode keeps its default of 0 when eventCodeInt is null.
     */
    public IncidentMapItem(IncidentObject dataItem) {
        super(dataItem.getGeoPointLocation(), dataItem.id);
        init();

        if (dataItem.eventCodeInt != null) {
            eventCode = dataItem.eventCodeInt.intValue();
        }
        this.dataItem = dataItem;
    }

    public IncidentObject getDataItem() {
        return dataItem;
    }

    public final int getEventCode() {
        return eventCode;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append(getType());
        result.append(":");
        // The event code is appended only when a data item exists, so an item built from a point
        // and id prints just "type:".
        if (getDataItem() != null) {
            result.append(this.getEventCode());
        }

        return result.toString();
    }

    public final void setShowDistanceToIncident(boolean show) {
        this.showDistanceToIncident = show;
    }

    public final boolean getShowDistanceToIncident() {
        return this.showDistanceToIncident;
    }

    @SuppressLint("StringFormatMatches")
    public final String getFormattedDistance(Context context) {
        String label = null;

        if (!Double.isNaN(Globals.getCurrentLatitude()) && !Double.isNaN(Globals.getCurrentLongitude())) {
            try {
                double startLat = (double) getPoint().getLatitudeE6() / 1e6;
                double startLng = (double) getPoint().getLongitudeE6() / 1e6;

                double endLat = Globals.getCurrentLatitude();
                double endLng = Globals.getCurrentLongitude();

                double distance = getDistanceToIncident();

                // The user is the start point and the incident the end point, so the bearing names
                // the incident's direction from the user ("... of you").
                String bearingSting = GeoUtils.getBearingString(endLat, endLng, startLat, startLng);

                String miles, distanceStr;
                if (Utility.useMiles()) {
                    miles = context.getString(R.string.unit_miles);
                    distanceStr = Utility.returnFormattedMilesFromMeters(distance);
                } else {
                    miles = context.getString(R.string.unit_km);
                    distanceStr = Utility.returnFormattedKmFromMeters(distance);
                }

                String str = context.getString(R.string.map_incident_bearing_format);
                String of = context.getString(R.string.map_incident_bearing_of_you);

                label = String.format(str, distanceStr, miles, bearingSting, of);
            } catch (Exception ignore) {
                // ignore
            }
        }
        return label;
    }

    @SuppressLint("StringFormatMatches")
    public final String getTooFarMessage(Context context) {
        String message = null;

        if (!Double.isNaN(Globals.getCurrentLatitude()) && !Double.isNaN(Globals.getCurrentLongitude())) {
            double distance = getDistanceToIncident();
            String miles, distanceStr;
            if (Utility.useMiles()) {
                miles = context.getString(R.string.unit_miles);
                distanceStr = Utility.returnFormattedMilesFromMeters(distance);
            } else {
                miles = context.getString(R.string.unit_km);
                distanceStr = Utility.returnFormattedKmFromMeters(distance);
            }

            String str = context.getString(R.string.map_incident_to_far_to_confirm);
            message = String.format(str, distanceStr, miles);
        }
        return message;
    }

    public final double getDistanceToIncident() {
        return getDistanceFromCurrentLocation(getPoint());
    }

    /**
     * Returns only the formatted number, with no unit label appended.
     */
    public String getDistanceFromCurrentLocation(Context context) {
        double meters = getDistanceToIncident();
        String result;

        if (Utility.useMiles()) {
            result = Utility.returnFormattedMilesFromMeters(meters);
        } else {
            result = Utility.returnFormattedKmFromMeters(meters);
        }
        return result;
    }


    public String getTitle() {
        return dataItem.eventText;
    }

    public int getTitleResourceId() {
        return R.string.incident_unknown;
    }

    public String getDescription() {
        return dataItem.fullDesc;
    }

    /**
     * Passes a null end time when there is no data item, leaving LocalIncidentsManager to choose
     * the expiration.
     */
    public long getEndTimeInMilliseconds() {
        return LocalIncidentsManager.getIncidentExpirationTime(dataItem == null ? null : dataItem.endTime);
    }

    public final void setShowDelay(boolean show) {
        this.showDelay = show;
    }

    public final boolean getShowDelay() {
        return this.showDelay;
    }

    public final String getFormattedDelay(Context context) {
        if (this.dataItem == null) {
            return null;
        }

        String template = context.getString(R.string.map_incident_delay);
        String delayString = null;

        try {
            // The delay is rounded half-up to the formatter's maximum fraction digits before
            // formatting. With one fraction digit, 2.25 becomes 2.3. If BigDecimal rejects the
            // value, the error is logged and the raw value is formatted instead.
            BigDecimal bdDelay = new BigDecimal(dataItem.expectedDelay);
            bdDelay = bdDelay.setScale(Utility.congestionFormatter.getMaximumFractionDigits(), RoundingMode.HALF_UP);
            delayString = Utility.congestionFormatter.format(bdDelay);
        } catch (NumberFormatException ex) {
            JalterenDebug.LogError(ex);
            delayString = Utility.congestionFormatter.format(dataItem.expectedDelay);
        }

        return String.format(template, delayString);
    }

    @Override
    public MapItemPopupDialogView getPopupDialogView(Context context) {
        return new IncidentMapItemPopupDialogView(context);
    }

    @Override
    public boolean onTap(MapItemsOverlay overlay) {
        if (!isEnabled()) {
            return false;
        }
        overlay.getMapView().getPopupManager().enqueueHighExternal(this);
        return true;
    }

    @Override
    public MapItem getSelectedItem() {
        // Only an ACTIVE item reports itself as selected; in every other state this returns null.
        return getState() == MapItemState.ACTIVE ? this : null;
    }
}
