/*
 * Records a tap on search, with the screen it came from, under category "Search" and event
 * "SearchTap". The factories cover the map and places screens. toString appends the screen's
 * string form, and toJson stores its getName() under "Screen". The class declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import app.analytics.AnalyticsScreen;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class SearchAnalyticsEvent extends AnalyticsEvent {
    public AnalyticsScreen screen;

    public SearchAnalyticsEvent(AnalyticsScreen screen) {
        super("Search", "SearchTap");
        this.screen = screen;
    }

    /**
     * Both factories pass a constant screen, so events built through them always have a non-null
     * screen for toJson.
     */
    public static SearchAnalyticsEvent forMap(){
        return new SearchAnalyticsEvent(AnalyticsScreen.MAP);
    }

    public static SearchAnalyticsEvent forPlaces(){
        return new SearchAnalyticsEvent(AnalyticsScreen.PLACES);
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s+=":Screen:"+ this.screen;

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
            // Calls getName on the screen, so any screen passed to the public constructor must be
            // non-null before toJson runs.
            json.put("Screen", this.screen.getName());
        }
        catch (JSONException ex){
            return null;
        }

        return json;
    }
}
