package com.jalteren.android.app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.ParcelableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics event identified by a category and an event name
 */
public class AnalyticsEvent implements Parcelable {
    /**
     * Bit flags held in flags. Combine them with bitwise OR: FLAG_EXT | FLAG_BASIC gives 0x3.
     */
    protected static final int FLAG_BASIC = 0x1;
    protected static final int FLAG_EXT = 0x2;

    /**
     * These are shared instances, so calling setEnabled on one changes it for every caller using
     * that constant.
     */
    public static final AnalyticsEvent APPLICATION_FOREGROUND = new AnalyticsEvent("application", "Foreground");
    public static final AnalyticsEvent MAP_INCIDENT_SELECTED = new AnalyticsEvent("map", "MapIncidentSelected");

    public static final AnalyticsEvent MAP_LAYERS_ACTIVE = new AnalyticsEvent("map", "LayersActive");

    public static final AnalyticsEvent ADD_PLACE = new AnalyticsEvent("places", "AddPlace");
    public static final AnalyticsEvent MODIFIED_PLACE = new AnalyticsEvent("places", "ModifiedPlace");
    public static final AnalyticsEvent PLACES_FILTER = new AnalyticsEvent("places", "PlacesFilter");

    public static final AnalyticsEvent LAUNCH_TBT = new AnalyticsEvent("route", "LaunchTBT", FLAG_EXT | FLAG_BASIC);
    public static final AnalyticsEvent LAUNCH_ZEN = new AnalyticsEvent("route", "LaunchZen", FLAG_EXT | FLAG_BASIC);

    public static final AnalyticsEvent EXTERNAL_SEARCH = new AnalyticsEvent("Search", "ExternalSearch");
    public static final AnalyticsEvent EXTERNAL_LOCATION = new AnalyticsEvent("Search", "ExternalLocation");

    public final String category;
    public final String event;
    public final Flags flags;
    /**
     * Unlike the other fields this is public and mutable. It is parcelled after the flags.
     */
    public boolean enabled = true;

    /**
     * Creates an AnalyticsEvent instance
     *
     * @param category Basic analytics param, that want to send
     * @param evt      Basic analytics param, that want to send
     */
    public AnalyticsEvent(String category, String evt) {
        // Plain events get only FLAG_BASIC, so isFlagSet() returns true for them.
        this(category, evt, FLAG_BASIC);
    }

    /**
     * Creates an AnalyticsEvent instance
     *
     * @param category Basic analytics param, that want to send
     * @param evt      Basic analytics param, that want to send
     * @param flags    event flags
     */
    public AnalyticsEvent(String category, String evt, final int flags) {
        this.category = category;
        this.event = evt;
        this.flags = new Flags(flags);
    }

    //region Accessors
    public final String getEvent() {
        return this.event;
    }

    /**
     * Checks FLAG_BASIC only, so an event built with FLAG_EXT alone reports false.
     */
    public boolean isFlagSet() {
        return this.flags.isOn(FLAG_BASIC);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    //endregion accessors

    /**
     * Serializes this Object as JSON.
     *
     * @return json representation
     */
    public JSONObject toJson() {
        // Returns null if the JSON cannot be built. Every subclass checks for null before adding
        // its own keys.
        JSONObject json = null;
        try {
            json = new JSONObject().put("category", this.category).put("event", this.event);
        } catch (JSONException ex) {
        }

        return json;
    }

    //region Object

    @Override
    public String toString() {
        // The format is category:event:flags. Subclasses append ":Name:value" pairs to it.
        StringBuilder result  = new StringBuilder();

        result.append(this.category).append(':');
        result.append(this.event).append(':');
        result.append(this.flags.get());

        return result.toString();
    }
    //endregion Object

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // This order must match the Parcel constructor. Subclasses append their own fields after
        // these four.
        dest.writeString(this.category);
        dest.writeString(this.event);
        dest.writeInt(this.flags.get());
        ParcelableUtils.writeBoolean(dest, this.enabled);
    }

    public AnalyticsEvent(Parcel source) {
        // Reads in the order writeToParcel wrote: category, event, flags as an int, then enabled.
        this.category = source.readString();
        this.event = source.readString();
        this.flags = new Flags(source.readInt());
        this.enabled = ParcelableUtils.readBoolean(source);
    }
    //endregion Parcelable
}
