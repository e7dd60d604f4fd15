/*
 * Describes a leaderboard visit under category "Community" and event "Leaderboard", recording
 * whether the rules and legend panels were opened. It adds a Parcel round trip: writeToParcel
 * writes the base fields and then the two booleans, and the Parcel constructor, called through
 * CREATOR, reads them back in the same order.
 */
package com.jalteren.android.app.analytics.events;

import android.os.Parcel;

import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.sdk.utils.ParcelableUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardAnalyticsEvent extends AnalyticsEvent {
    public boolean rulesOpen = false;
    /**
     * No setter exists for this flag, so callers assign the public field directly.
     */
    public boolean legendOpen = false;

    public LeaderboardAnalyticsEvent(Parcel source){
        // The reads must follow the order writeToParcel uses: base fields first, then rulesOpen,
        // then legendOpen. Swapping any two reads would swap their values after a round trip.
        super(source);
        this.rulesOpen = ParcelableUtils.readBoolean(source);
        this.legendOpen = ParcelableUtils.readBoolean(source);
    }

    public LeaderboardAnalyticsEvent(){
        super("Community", "Leaderboard");
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":RulesOpen:" + this.rulesOpen;
        s += ":LegendOpen:" + this.legendOpen;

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
            json.put("RulesOpen", this.rulesOpen);
            json.put("LegendOpen", this.legendOpen);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }

    public void setRulesOpen(boolean rulesOpen) {
        this.rulesOpen = rulesOpen;
    }

    //region Parcelable
    public static final Creator<LeaderboardAnalyticsEvent> CREATOR = new Creator<LeaderboardAnalyticsEvent>() {
        public LeaderboardAnalyticsEvent createFromParcel(Parcel source) {
            return new LeaderboardAnalyticsEvent(source);
        }

        public LeaderboardAnalyticsEvent[] newArray(int size) {
            return new LeaderboardAnalyticsEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base fields go first so the layout matches the Parcel constructor, which calls
        // super(source) before reading its own two booleans.
        super.writeToParcel(parcel, i);
        ParcelableUtils.writeBoolean(parcel, this.rulesOpen);
        ParcelableUtils.writeBoolean(parcel, this.legendOpen);
    }
    //endregion parcelable

}
