/*
 * Tracks how a user engages with the best-time view under category "map" and event "BestTime":
 * whether it was tapped, and the furthest scroll point reached. Both values are added to toString
 * and to the JSON under "Tap" and "ScrollPoint". The class declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class BestTimeToLeaveAnalyticsEvent extends AnalyticsEvent {
    public boolean tapped = false;
    public int scrollPoint = 0;

    public BestTimeToLeaveAnalyticsEvent() {
        super("map", "BestTime");
    }

    public void setTapped(boolean tapped) {
        this.tapped = tapped;
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":Tap:" + this.tapped;
        s += ":ScrollPoint:" + this.scrollPoint;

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
            json.put("Tap", this.tapped);
            json.put("ScrollPoint", this.scrollPoint);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }

    /**
     * Keeps only the largest point seen. For example, calls with 3, 7 and then 5 leave 7. A point
     * at or below 0 never replaces the starting 0.
     */
    public void updateScrollPoint(int point) {
        if(point>this.scrollPoint){
            this.scrollPoint = point;
        }
    }
}
