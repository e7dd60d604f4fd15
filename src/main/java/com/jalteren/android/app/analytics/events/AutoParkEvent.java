/*
 * Records the user's answer to an auto-park offer under category "map" and event "AutoPark". The
 * offer string is appended to toString and added to the JSON under "Offer". No CREATOR is
 * declared, which is why the ParcelCreator lint check is suppressed.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class AutoParkEvent extends AnalyticsEvent {
    /**
     * These are shared instances: calling setEnabled on one changes it for every caller that uses
     * that constant.
     */
    public static final AutoParkEvent ACCEPTED = new AutoParkEvent("Accepted");
    public static final AutoParkEvent IGNORED = new AutoParkEvent("Ignored");
    public static final AutoParkEvent CANCELED = new AutoParkEvent("Canceled");

    public final String offer;

    public AutoParkEvent(String offer) {
        super("map", "AutoPark");
        this.offer = offer;
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s+=":Offer:"+ this.offer;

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
        if (json==null){
            return null;
        }

        try{
            json.put("Offer", this.offer);
        }
        catch (JSONException ex){
            return null;
        }

        return json;
    }
}
