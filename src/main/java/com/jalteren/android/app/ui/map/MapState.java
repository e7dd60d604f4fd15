/*
 * Holds one snapshot of map display settings (camera mode, center, zoom, tilt, bearing, padding,
 * expand mode and a set of overlay, click and search flags), where a null field means "not
 * specified". Chained setters build a state, and createDefault fills in the camera basics. merge
 * lays a partial state over a fuller one by copying only its non-null fields. equals, hashCode and
 * toString cover the same seventeen fields, while validityFlag is left out of all three and out of
 * the parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * each nullable value preceded by a 1/0 presence marker.
 */
package com.jalteren.android.app.ui.map;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ui.map.MapFragmentBase;

public class MapState implements Parcelable {

    /**
     * North Up camera view mode
     */
    public static final MapFragmentBase.MapMode defaultMapMode = MapFragmentBase.MapMode.NORTH_UP;

    /**
     * Default map padding
     */
    public static final Rect emptyPadding = new Rect(0, 0, 0, 0);

    /**
     * Default map expand mode
     */
    public static final MapExpandMode defaultExpandMode = MapExpandMode.COLLAPSED;

    /**
     * Padding
     */
    public Rect padding = new Rect(emptyPadding);

    /**
     * Map view mode
     */
    public MapFragmentBase.MapMode mapMode;

    /**
     * Map center coordinates
     */
    public LatLng mapCenter;

    /**
     * Map zoom
     */
    public Float zoom;

    /**
     * Map tilt
     */
    public Float tilt;

    /**
     * Map bearing
     */
    public Float bearing;

    /**
     * Map expand mode
     */
    public MapExpandMode expandMode;

    /**
     * Map click listener state
     */
    public Boolean mapClickEnabled;

    /**
     * Incidents overlay
     */
    public Boolean incidentsOverlayEnabled;

    /**
     * Cameras overlay
     */
    public Boolean camerasOverlayEnabled;

    /**
     * Dangerous slowdown overlay
     */
    public Boolean dangerousSlowdownOverlayEnabled;

    /**
     * Gas stations overlay
     */
    public Boolean gasStationsOverlayEnabled;

    /**
     * Parking lot overlay
     */
    public Boolean parkingLotOverlayEnabled;

    /**
     * On-street parking overlay
     */
    public Boolean onStreetParkingOverlayEnabled;

    /**
     * Places overlay
     */
    public Boolean placesOverlayEnabled;

    /**
     * Is Places overlay clickable
     */
    public Boolean placesOverlayClickable;

    /**
     * Map point search state
     */
    public Boolean mapPointSearchEnabled;

    /**
     * Creates new Default Map State.
     *
     * North up mode, 0 bearing and tilt, 11 zoom, default expand mode
     *
     * @return New default map state
     */
    public static MapState createDefault() {
        // Only the camera basics are set here. Padding stays the empty copy from the field
        // initializer, and every overlay, click and search flag stays null, so merging this state
        // into another leaves those flags of the other untouched.
        MapState state = new MapState().setMapMode(defaultMapMode)
                .setZoom(11f)
                .setTilt(0f)
                .setBearing(0f)
                .setExpandMode(defaultExpandMode);

        return state;
    }

    /**
     * Flag indicating the parcelable object is valid
     */
    public int validityFlag = 106;

    /**
     * Map State
     */
    public MapState() {
    }

    /**
     * Each setter stores the value as given, null included, and returns this so calls can be
     * chained as in createDefault.
     */
    public MapState setExpandMode(MapExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public MapState setMapMode(MapFragmentBase.MapMode mapMode) {
        this.mapMode = mapMode;
        return this;
    }

    /**
     * Stores the caller's Rect itself rather than a copy, so later changes to that Rect by the
     * caller alter this state's padding and its equals and hashCode results. Passing null makes
     * writeToParcel write the 0 marker and makes merge skip the field.
     */
    public MapState setPadding(Rect padding) {
        this.padding = padding;
        return this;
    }

    public MapState setMapPointSearchEnabled(Boolean mapPointSearchEnabled) {
        this.mapPointSearchEnabled = mapPointSearchEnabled;
        return this;
    }

    public MapState setParkingLotOverlayEnabled(Boolean parkingLotOverlayEnabled) {
        this.parkingLotOverlayEnabled = parkingLotOverlayEnabled;
        return this;
    }

    public MapState setPlacesOverlayEnabled(Boolean placesOverlayEnabled) {
        this.placesOverlayEnabled = placesOverlayEnabled;
        return this;
    }

    public MapState setTilt(Float tilt) {
        this.tilt = tilt;
        return this;
    }

    public MapState setZoom(Float zoom) {
        this.zoom = zoom;
        return this;
    }

    public Float getBearing() {
        return bearing;
    }

    public Boolean getCamerasOverlayEnabled() {
        return camerasOverlayEnabled;
    }

    public Boolean getDangerousSlowdownOverlayEnabled() {
        return dangerousSlowdownOverlayEnabled;
    }

    public Boolean getGasStationsOverlayEnabled() {
        return gasStationsOverlayEnabled;
    }

    /**
     * Compares the same seventeen fields that hashCode uses, so equal states always hash alike,
     * and validityFlag is ignored. A nullable field matches when both sides are null or equals
     * holds. Enums are compared by identity, which is exact for enum constants.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapState)) return false;

        MapState mapState = (MapState) o;

        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ,
        // unlike the == operator.
        if (bearing != null ? !bearing.equals(mapState.bearing) : mapState.bearing != null)
            return false;
        if (expandMode != mapState.expandMode) return false;
        if (mapCenter != null ? !mapCenter.equals(mapState.mapCenter) : mapState.mapCenter != null)
            return false;
        // Rect.equals compares the four edges, so two distinct Rect objects with the same bounds
        // count as equal.
        if (padding != null ? !padding.equals(mapState.padding) : mapState.padding != null)
            return false;
        if (mapMode != mapState.mapMode) return false;
        if (tilt != null ? !tilt.equals(mapState.tilt) : mapState.tilt != null) return false;
        if (zoom != null ? !zoom.equals(mapState.zoom) : mapState.zoom != null) return false;
        if (mapClickEnabled != null ? !mapClickEnabled.equals(mapState.mapClickEnabled)
                : mapState.mapClickEnabled != null)
            return false;
        if (incidentsOverlayEnabled != null ? !incidentsOverlayEnabled.equals(
                mapState.incidentsOverlayEnabled) : mapState.incidentsOverlayEnabled != null)
            return false;
        if (camerasOverlayEnabled != null
                ? !camerasOverlayEnabled.equals(mapState.camerasOverlayEnabled)
                : mapState.camerasOverlayEnabled != null)
            return false;
        if (dangerousSlowdownOverlayEnabled != null ? !dangerousSlowdownOverlayEnabled.equals(
                mapState.dangerousSlowdownOverlayEnabled)
                : mapState.dangerousSlowdownOverlayEnabled != null)
            return false;
        if (gasStationsOverlayEnabled != null ? !gasStationsOverlayEnabled.equals(
                mapState.gasStationsOverlayEnabled) : mapState.gasStationsOverlayEnabled != null)
            return false;
        if (parkingLotOverlayEnabled != null ? !parkingLotOverlayEnabled.equals(
                mapState.parkingLotOverlayEnabled) : mapState.parkingLotOverlayEnabled != null)
            return false;
        if (onStreetParkingOverlayEnabled != null ? !onStreetParkingOverlayEnabled.equals(
                mapState.onStreetParkingOverlayEnabled) : mapState.onStreetParkingOverlayEnabled != null)
            return false;
        if (placesOverlayEnabled != null ? !placesOverlayEnabled.equals(
                mapState.placesOverlayEnabled) : mapState.placesOverlayEnabled != null)
            return false;
        if (placesOverlayClickable != null
                ? !placesOverlayClickable.equals(mapState.placesOverlayClickable)
                : mapState.placesOverlayClickable != null)
            return false;
        // The last field returns its comparison directly instead of using another early return.
        return mapPointSearchEnabled != null
                ? mapPointSearchEnabled.equals(mapState.mapPointSearchEnabled)
                : mapState.mapPointSearchEnabled == null;
    }

    public Boolean getIncidentsOverlayEnabled() {
        return incidentsOverlayEnabled;
    }

    public Boolean getMapClickEnabled() {
        return mapClickEnabled;
    }

    public Boolean getMapPointSearchEnabled() {
        return mapPointSearchEnabled;
    }

    /**
     * Folds each field in as result = 31 * result + h, with null counting as 0. For example, a
     * state with only mapMode set hashes to that enum's hashCode times 31 to the sixteenth power
     * in wrapping int arithmetic, because each of the sixteen later fields multiplies by 31 and
     * adds 0. Enum hash codes are identity hashes, so the result can differ between processes.
     */
    @Override
    public int hashCode() {
        int result = mapMode != null ? mapMode.hashCode() : 0;
        result = 31 * result + (mapCenter != null ? mapCenter.hashCode() : 0);
        result = 31 * result + (zoom != null ? zoom.hashCode() : 0);
        result = 31 * result + (tilt != null ? tilt.hashCode() : 0);
        result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
        result = 31 * result + (expandMode != null ? expandMode.hashCode() : 0);
        result = 31 * result + (padding != null ? padding.hashCode() : 0);
        result = 31 * result + (mapClickEnabled != null ? mapClickEnabled.hashCode() : 0);
        result = 31 * result + (incidentsOverlayEnabled != null ? incidentsOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (camerasOverlayEnabled != null ? camerasOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (dangerousSlowdownOverlayEnabled != null
                ? dangerousSlowdownOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (gasStationsOverlayEnabled != null ? gasStationsOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (parkingLotOverlayEnabled != null ? parkingLotOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (onStreetParkingOverlayEnabled != null
                ? onStreetParkingOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (placesOverlayEnabled != null ? placesOverlayEnabled.hashCode()
                : 0);
        result = 31 * result + (placesOverlayClickable != null ? placesOverlayClickable.hashCode()
                : 0);
        result =
                31 * result + (mapPointSearchEnabled != null ? mapPointSearchEnabled.hashCode() : 0);
        return result;
    }

    public Boolean getOnStreetParkingOverlayEnabled() {
        return onStreetParkingOverlayEnabled;
    }

    public Boolean getParkingLotOverlayEnabled() {
        return parkingLotOverlayEnabled;
    }

    public Boolean getPlacesOverlayClickable() {
        return placesOverlayClickable;
    }

    public LatLng getMapCenter() {
        return mapCenter;
    }

    public MapExpandMode getExpandMode() {
        return expandMode;
    }

    public MapFragmentBase.MapMode getMapMode() {
        return mapMode;
    }

    public Rect getPadding() {
        return padding;
    }

    public Boolean getPlacesOverlayEnabled() {
        return placesOverlayEnabled;
    }

    public Float getTilt() {
        return tilt;
    }

    public Float getZoom() {
        return zoom;
    }

    /**
     * Check if map state is valid
     *
     * @return {@code true} if the map state is valid or {@code false} if it's not
     */
    public boolean isValid() {
        // Compares against the same 106 the field initializer sets. Neither constructor changes
        // validityFlag and writeToParcel does not store it, so a state reads as invalid only after
        // code assigns a different number to the public field.
        return validityFlag == 106;
    }

    /**
     * Overlays the argument on this state in place and returns this. Each non-null field of state
     * replaces the one here and each null one leaves it alone, so merge cannot clear a field back
     * to null. Example: a default state (zoom 11, tilt 0) merged with a state holding only zoom 15
     * and center C ends with zoom 15, center C, tilt 0 and the rest unchanged. A null argument
     * returns this unchanged.
     */
    public MapState merge(MapState state) {

        if (state == null) {
            return this;
        }

        /**
         * Extracts the value from the state and puts it into this state if the property is not null
         */
        if (state.mapMode != null) {
            this.mapMode = state.mapMode;
        }

        if (state.mapCenter != null) {
            this.mapCenter = state.mapCenter;
        }

        if (state.zoom != null) {
            this.zoom = state.zoom;
        }

        if (state.tilt != null) {
            this.tilt = state.tilt;
        }

        if (state.bearing != null) {
            this.bearing = state.bearing;
        }

        if (state.padding != null) {
            // The Rect reference is shared, not copied, so both states then point to the same
            // padding object.
            this.padding = state.padding;
        }

        if (state.expandMode != null) {
            this.expandMode = state.expandMode;
        }

        if (state.mapClickEnabled != null) {
            this.mapClickEnabled = state.mapClickEnabled;
        }

        if (state.incidentsOverlayEnabled != null) {
            this.incidentsOverlayEnabled = state.incidentsOverlayEnabled;
        }

        if (state.gasStationsOverlayEnabled != null) {
            this.gasStationsOverlayEnabled = state.gasStationsOverlayEnabled;
        }

        if (state.parkingLotOverlayEnabled != null) {
            this.parkingLotOverlayEnabled = state.parkingLotOverlayEnabled;
        }

        if (state.onStreetParkingOverlayEnabled != null) {
            this.onStreetParkingOverlayEnabled = state.onStreetParkingOverlayEnabled;
        }

        if (state.placesOverlayEnabled != null) {
            this.placesOverlayEnabled = state.placesOverlayEnabled;
        }

        if (state.placesOverlayClickable != null) {
            this.placesOverlayClickable = state.placesOverlayClickable;
        }

        if (state.camerasOverlayEnabled != null) {
            this.camerasOverlayEnabled = state.camerasOverlayEnabled;
        }

        if (state.dangerousSlowdownOverlayEnabled != null) {
            this.dangerousSlowdownOverlayEnabled = state.dangerousSlowdownOverlayEnabled;
        }

        if (state.mapPointSearchEnabled != null) {
            this.mapPointSearchEnabled = state.mapPointSearchEnabled;
        }

        return this;
    }

    @Override
    public String toString() {
        // Lists all seventeen fields, printing nulls as "null", with padding labelled mapPadding
        // and the flags prefixed with "is". validityFlag is omitted.
        return MapState.class.getSimpleName()
                + "{ mapMode="
                + mapMode
                + ", mapCenter="
                + mapCenter
                + ", zoom="
                + zoom
                + ", tilt="
                + tilt
                + ", bearing="
                + bearing
                + ", mapPadding="
                + padding +
                ", mapExpandMode="
                + expandMode
                + ", isMapClickEnabled="
                + mapClickEnabled
                + ", isIncidentsOverlayEnabled="
                + incidentsOverlayEnabled
                + ", isPlacesOverlayEnabled="
                + placesOverlayEnabled
                + ", isCamerasOverlayEnabled="
                + camerasOverlayEnabled
                + ", isDangerousSlowdownOverlayEnabled="
                + dangerousSlowdownOverlayEnabled
                + ", isGasStationsOverlayEnabled="
                + gasStationsOverlayEnabled
                + ", isParkingLotOverlayEnabled="
                + parkingLotOverlayEnabled
                + ", isOnStreetParkingOverlayEnabled="
                + onStreetParkingOverlayEnabled
                + ", isPlacesOverlayClickable="
                + placesOverlayClickable
                + ", isMapPointSearchEnabled="
                + mapPointSearchEnabled
                + "}";
    }

    public MapState setBearing(Float bearing) {
        this.bearing = bearing;
        return this;
    }

    public MapState setCamerasOverlayEnabled(Boolean camerasOverlayEnabled) {
        this.camerasOverlayEnabled = camerasOverlayEnabled;
        return this;
    }

    public MapState setDangerousSlowdownOverlayEnabled(Boolean dangerousSlowdownOverlayEnabled) {
        this.dangerousSlowdownOverlayEnabled = dangerousSlowdownOverlayEnabled;
        return this;
    }

    public MapState setGasStationsOverlayEnabled(Boolean gasStationsOverlayEnabled) {
        this.gasStationsOverlayEnabled = gasStationsOverlayEnabled;
        return this;
    }

    public MapState setIncidentsOverlayEnabled(Boolean incidentsOverlayEnabled) {
        this.incidentsOverlayEnabled = incidentsOverlayEnabled;
        return this;
    }

    public MapState setMapCenter(LatLng mapCenter) {
        this.mapCenter = mapCenter;
        return this;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    /**
     * For each field, in the order the Parcel constructor reads them, writes an int 1 followed by
     * the value, or an int 0 alone when the field is null. Only mapCenter relies instead on
     * writeParcelable's own null handling. Reordering or adding a field needs the same change in
     * both methods, since the reader has no field tags to resynchronise on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        if (mapMode != null) {
            parcel.writeInt(1);
            // Enums travel as their ordinal, so reordering or inserting MapMode constants changes
            // what an existing parcel decodes to.
            parcel.writeInt(mapMode.ordinal());
        } else {
            parcel.writeInt(0);
        }

        if (padding != null) {
            parcel.writeInt(1);
            // Written as a length-prefixed four-int array of left, top, right, bottom. The reader
            // supplies an int[4], and readIntArray rejects a stored length that differs.
            parcel.writeIntArray(
                    new int[] {
                            padding.left, padding.top, padding.right, padding.bottom
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        // writeParcelable stores the class name and then the LatLng, or a null marker when
        // mapCenter is null, so no separate 1/0 flag is written here.
        parcel.writeParcelable(mapCenter, 0);

        if (zoom != null) {
            parcel.writeInt(1);
            parcel.writeFloat(zoom);
        } else {
            parcel.writeInt(0);
        }

        if (tilt != null) {
            parcel.writeInt(1);
            parcel.writeFloat(tilt);
        } else {
            parcel.writeInt(0);
        }

        if (bearing != null) {
            parcel.writeInt(1);
            parcel.writeFloat(bearing);
        } else {
            parcel.writeInt(0);
        }

        if (expandMode != null) {
            parcel.writeInt(1);
            // Same ordinal encoding as mapMode, so the order of the MapExpandMode constants is
            // part of the parcel format.
            parcel.writeInt(expandMode.ordinal());
        } else {
            parcel.writeInt(0);
        }

        if (mapClickEnabled != null) {
            parcel.writeInt(1);
            // Each Boolean is unboxed into a one-element boolean array, and the reader's array
            // must also have length 1 for readBooleanArray to accept it.
            parcel.writeBooleanArray(
                    new boolean[] {
                            mapClickEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (incidentsOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            incidentsOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (camerasOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            camerasOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (dangerousSlowdownOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            dangerousSlowdownOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (gasStationsOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            gasStationsOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (parkingLotOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            parkingLotOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (onStreetParkingOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            onStreetParkingOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (placesOverlayEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            placesOverlayEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (placesOverlayClickable != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            placesOverlayClickable
                    }
            );
        } else {
            parcel.writeInt(0);
        }

        if (mapPointSearchEnabled != null) {
            parcel.writeInt(1);
            parcel.writeBooleanArray(
                    new boolean[] {
                            mapPointSearchEnabled
                    }
            );
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Reads fields in exactly the writer's order: a 1 marker means a value follows, and any other
     * int leaves the field null. validityFlag is not read, so it keeps its initializer value 106.
     */
    public MapState(Parcel p) {

        if (p.readInt() == 1) {
            // An ordinal outside MapMode.values() throws ArrayIndexOutOfBoundsException, for
            // instance when the parcel was written with more constants than this enum has.
            mapMode = MapFragmentBase.MapMode.values()[p.readInt()];
        }

        if (p.readInt() == 1) {

            int[] rect = new int[4];

            p.readIntArray(rect);

            // The order left, top, right, bottom matches the array the writer built.
            padding = new Rect(rect[0], rect[1], rect[2], rect[3]);
        }

        // Passing LatLng's class loader lets the unparceling resolve the LatLng class, and the
        // call returns null when the writer stored a null marker.
        mapCenter = p.readParcelable(LatLng.class.getClassLoader());

        if (p.readInt() == 1) {
            zoom = p.readFloat();
        }

        if (p.readInt() == 1) {
            tilt = p.readFloat();
        }

        if (p.readInt() == 1) {
            bearing = p.readFloat();
        }

        if (p.readInt() == 1) {
            expandMode = MapExpandMode.values()[p.readInt()];
        }

        // One buffer serves all ten flags, because each value is copied out of b[0] into a Boolean
        // before the next read overwrites it.
        boolean[] b = new boolean[1];

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            mapClickEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            incidentsOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            camerasOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            dangerousSlowdownOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            gasStationsOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            parkingLotOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            onStreetParkingOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            placesOverlayEnabled = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            placesOverlayClickable = b[0];
        }

        if (p.readInt() == 1) {
            p.readBooleanArray(b);
            mapPointSearchEnabled = b[0];
        }
    }

    /**
     * Creates map states from a Parcel
     */
    public static final Creator<MapState> CREATOR = new Creator<MapState>() {

        @Override
        public MapState createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must consume exactly what writeToParcel
            // wrote so that parcels holding several states stay aligned.
            return new MapState(in);
        }

        @Override
        public MapState[] newArray(int size) {
            return new MapState[size];
        }
    };

    /**
     * Stored by ordinal in parcels, so the constant order is part of the parcel format. COLLAPSED
     * is the default expand mode.
     */
    public enum MapExpandMode {
        FULL,
        PARTIAL,
        COLLAPSED
    }
}
