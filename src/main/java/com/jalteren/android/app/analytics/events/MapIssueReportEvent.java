/*
 * Records a crowd-sourced map issue report under category "Report" and event "CrowdSource", with a
 * numeric issue category. The number goes into the JSON and is appended to toString. The class
 * declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class MapIssueReportEvent extends AnalyticsEvent {
    /**
     * Separate from the inherited String category. In the JSON it is stored under "Category",
     * which is a different key from the base "category" because JSON keys are case-sensitive.
     */
    public final int category2;

    public MapIssueReportEvent(int category) {
        super("Report", "CrowdSource");
        this.category2=category;
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        // Appended with no label, unlike the other fields, giving e.g.
        // "Report:CrowdSource:<flags>:3" for category 3.
        s+=":"+ this.category2;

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
            json.put("Category", this.category2);
        }
        catch (JSONException ex){
            return null;
        }

        return json;
    }
}
