/*
 * Builds events whose event name is always "PDA", while the category and destination vary. The two
 * factories pair "places" with "Place" and "route" with "Route". The destination is appended to
 * toString and added to the JSON under "Destination". The class declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class PdaAnalyticsEvent extends AnalyticsEvent {
    public final String destination;

    /**
     * Unlike most subclasses, the category is passed in here, so the same event name can be
     * reported under different categories.
     */
    public PdaAnalyticsEvent(String category, String destination){
        super(category, "PDA");
        this.destination=destination;
    }

    public static PdaAnalyticsEvent forPlace(){
        return new PdaAnalyticsEvent("places", "Place");
    }

    public static PdaAnalyticsEvent forRoute(){
        return new PdaAnalyticsEvent("route", "Route");
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":Destination:" + this.destination;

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
            json.put("Destination", this.destination);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }
}
