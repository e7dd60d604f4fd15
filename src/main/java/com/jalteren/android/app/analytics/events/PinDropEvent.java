/*
 * Records a dropped map pin under category "map" and event "PinDrop", along with whether the user
 * routed to it. The flag is appended to toString and added to the JSON under "Route". The class
 * declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class PinDropEvent extends AnalyticsEvent {
    /**
     * Stays false unless setRoute is called before the event is sent.
     */
    public boolean route = false;

    public PinDropEvent() {
        super("map", "PinDrop");
    }

    public void setRoute(boolean route) {
        this.route = route;
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":Route:" + this.route;

        return s;
    }

    /**
     * Serializes this Object as JSON.
     *
     * @return json represenation
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        if (json == null) {
            return null;
        }

        try {
            json.put("Route", this.route);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }
}
