/*
 * Builds screen-level events under category "application", with a caller-chosen event name and an
 * AnalyticsScreen. forExit uses the name "PageExit". toString appends the screen's own string
 * form, while toJson stores the screen's getName() under "screen". The class declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import app.analytics.AnalyticsScreen;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ScreenAnalyticsEvent extends AnalyticsEvent {
    public AnalyticsScreen screen;

    /**
     * Any event name is accepted; only the category is fixed.
     */
    public ScreenAnalyticsEvent(String event, AnalyticsScreen screen) {
        super("application", event);
        this.screen = screen;
    }

    public static ScreenAnalyticsEvent forExit(AnalyticsScreen screen){
        return new ScreenAnalyticsEvent("PageExit", screen);
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s+=":screen:"+ this.screen;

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
            // The screen must be non-null here because getName is called on it. toString has no
            // such requirement, since string concatenation renders null as "null".
            json.put("screen", this.screen.getName());
        }
        catch (JSONException ex){
            return null;
        }

        return json;
    }

}
